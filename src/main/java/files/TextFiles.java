/*
 * Reads a whole file into memory and decodes it with the given charset; malformed bytes become
 * replacement characters rather than errors.
 */
package files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public final class TextFiles {
    private TextFiles() {
    }

    public static String readText(File file, Charset charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }
}
