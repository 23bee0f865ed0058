/*
 * Read contract: fills buffer from offset with up to length bytes and returns -1 at the end of
 * input.
 */
package extraction;

import java.io.IOException;

/** The caller's input: reads up to length bytes, or returns -1 at its end. */
public interface InputReader {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
