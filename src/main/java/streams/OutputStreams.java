/*
 * Output stream helpers: writing a whole string in a charset.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class OutputStreams {
    private OutputStreams() {
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }
}
