/*
 * A cursor over a byte array: each read advances the position, and limit stays fixed at the array
 * length.
 */
package util;

/** Reads big-endian values from a byte array, from a position up to a limit. */
public final class ParsableBytes {
    public final byte[] data;
    /**
     * Starts at 0, and nothing checks it against limit, so reading past the end throws
     * ArrayIndexOutOfBoundsException from the array.
     */
    private int position;
    private final int limit;

    public ParsableBytes(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int limit() {
        return limit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readUnsignedByte() {
        // Masking with 0xFF turns a signed byte such as -1 into 255.
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        // Operands are evaluated left to right, so the bytes 0x12 0x34 read as 0x1234.
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readInt() {
        // Four bytes, big-endian, as a signed int: FF FF FF FF gives -1.
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
