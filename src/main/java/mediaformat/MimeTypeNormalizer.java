/*
 * Normalises MIME type strings so that equal types compare equal as plain strings.
 */
package mediaformat;

import java.util.Locale;

public final class MimeTypeNormalizer {
    private MimeTypeNormalizer() {
    }

    /** Lower case, with the common aliases mapped to their standard names. */
    public static String normalize(String mimeType) {
        // Null passes through as null instead of throwing.
        if (mimeType == null) {
            return null;
        }
        // Locale.ROOT keeps the lowering independent of the device locale, where rules such as
        // Turkish dotted and dotless i would change letters.
        String lower = mimeType.toLowerCase(Locale.ROOT);
        // Only the three listed aliases are rewritten, so Audio/X-WAV becomes audio/wav; every
        // other value comes back lower-cased and otherwise unchanged.
        switch (lower) {
            case "audio/x-wav":
                return "audio/wav";
            case "audio/mp3":
                return "audio/mpeg";
            case "audio/x-flac":
                return "audio/flac";
            default:
                return lower;
        }
    }
}
