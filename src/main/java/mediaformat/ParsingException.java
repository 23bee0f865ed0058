/*
 * Checked IOException for unparseable media; malformed builds one with its arguments in
 * cause-then-message order, the reverse of the constructor's.
 */
package mediaformat;

import java.io.IOException;

/** Media data that cannot be parsed. */
public final class ParsingException extends IOException {
    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParsingException malformed(Throwable cause, String message) {
        return new ParsingException(message, cause);
    }
}
