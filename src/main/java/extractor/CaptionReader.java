/*
 * Scans SEI payload bytes for registered user data carrying cc_data and copies each caption block
 * to every output as a key-frame sample at timeUs. consume splits the buffer into messages using
 * readSeiValue for type and size, filters on country, provider, user id and data type, and passes
 * matches to consumeCcData, which reads cc_count and writes the triplets.
 */
package extractor;

import extraction.TrackSink;

import util.ParsableBytes;

/** Reads closed captions (ATSC A/53 cc_data, CTA-608/708) out of H.264/H.265 SEI messages. */
public final class CaptionReader {
    private static final int PAYLOAD_TYPE_USER_DATA_REGISTERED = 4;
    private static final int COUNTRY_CODE_USA = 0xB5;
    private static final int PROVIDER_ATSC = 0x31;
    private static final int PROVIDER_DIRECTV = 0x2F;
    private static final int USER_ID_GA94 = 0x47413934;
    private static final int USER_DATA_TYPE_CC_DATA = 3;

    private CaptionReader() {
    }

    /** Walks the SEI messages in buffer and hands each supported caption message to consumeCcData. */
    public static void consume(long timeUs, ParsableBytes buffer, TrackSink[] outputs) {
        // A message needs at least a type byte and a size byte, so a single trailing byte ends the
        // loop.
        while (buffer.bytesLeft() > 1) {
            int payloadType = readSeiValue(buffer);
            int payloadSize = readSeiValue(buffer);
            int next = buffer.getPosition() + payloadSize;
            // A size that ran past the data, or exceeds what is left, jumps to the limit and ends
            // the scan.
            if (payloadSize < 0 || payloadSize > buffer.bytesLeft()) {
                next = buffer.limit();
            } else if (payloadType == PAYLOAD_TYPE_USER_DATA_REGISTERED && payloadSize >= 8) {
                int countryCode = buffer.readUnsignedByte();
                int providerCode = buffer.readUnsignedShort();
                // Only the ATSC provider carries a 4-byte user id; with it the header is 1+2+4+1 =
                // 8 bytes, the minimum size accepted above.
                int userId = providerCode == PROVIDER_ATSC ? buffer.readInt() : 0;
                int userDataType = buffer.readUnsignedByte();
                if (providerCode == PROVIDER_DIRECTV) {
                    // The other accepted provider has one extra byte after the user data type,
                    // which is skipped.
                    buffer.skipBytes(1);
                }
                if (countryCode == COUNTRY_CODE_USA && userDataType == USER_DATA_TYPE_CC_DATA
                        && (providerCode == PROVIDER_DIRECTV || (providerCode == PROVIDER_ATSC && userId == USER_ID_GA94))) {
                    consumeCcData(timeUs, buffer, outputs);
                }
            }
            // Jumping to next resumes at the message boundary however many bytes were read.
            buffer.setPosition(next);
        }
    }

    /** Writes the cc_count triplets of a cc_data() structure to every output as one key frame. */
    public static void consumeCcData(long timeUs, ParsableBytes buffer, TrackSink[] outputs) {
        int flags = buffer.readUnsignedByte();
        // When process_cc_data_flag is clear, the block is ignored.
        if ((flags & 0x40) == 0) {
            return;
        }
        buffer.skipBytes(1); // em_data
        // cc_count sits in the low five bits, with three bytes per triplet: flags 0x43 gives 3 × 3
        // = 9 bytes.
        int length = (flags & 0x1F) * 3;
        int start = buffer.getPosition();
        for (TrackSink output : outputs) {
            // Each output re-reads the same bytes from start.
            buffer.setPosition(start);
            output.sampleData(buffer, length);
            // Flag 1 marks a key frame; size equal to length and offset 0 make the appended bytes
            // exactly one sample.
            output.sampleMetadata(timeUs, 1, length, 0, null);
        }
    }

    // A value coded as 0xFF bytes, each adding 255, then a final byte; -1 when the data ends first.
    private static int readSeiValue(ParsableBytes buffer) {
        int value = 0;
        int b;
        do {
            if (buffer.bytesLeft() == 0) {
                return -1;
            }
            b = buffer.readUnsignedByte();
            // Bytes FF FF 05 give 255 + 255 + 5 = 515.
            value += b;
        } while (b == 0xFF);
        return value;
    }
}
