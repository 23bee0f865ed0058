/*
 * Serialises cues with DataOutputStream: an 8-byte big-endian duration, a 4-byte count, then each
 * cue's String.valueOf text in modified UTF-8 behind a 2-byte length. The store's iteration order
 * decides the cue order.
 */
package encoding;

import items.ItemStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Encodes cues as the duration, the cue count and the text of each cue. */
public final class CueEncoder {
    private CueEncoder() {
    }

    public static byte[] encode(long durationUs, ItemStore cues) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(durationUs);
            out.writeInt(cues.size());
            for (Object cue : cues) {
                // Text that encodes to more than 65535 bytes makes writeUTF throw, and the caller
                // receives that as an UncheckedIOException.
                out.writeUTF(String.valueOf(cue));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
