/*
 * Output stream helpers: writing a whole string in a charset, and closing a stream after a failure
 * without losing that failure (a failure to close is attached to it as suppressed).
 */
package streams;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

public final class OutputStreams {
    private OutputStreams() {
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }

    /**
     * Closes the stream. When cause is the failure that ended its use, an exception from close is
     * added to cause as suppressed instead of being thrown, so the caller can rethrow cause.
     */
    public static void closeFinally(Closeable stream, Throwable cause) {
        if (stream == null) return;
        if (cause == null) {
            try {
                stream.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        try {
            stream.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
