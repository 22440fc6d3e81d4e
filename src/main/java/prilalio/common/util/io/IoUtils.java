/*
 * Closes Closeables while swallowing IOException and RuntimeException, so cleanup code does not
 * throw. closeQuietly, closeResponse, closeOutput and closeInput all go through close, which skips
 * null.
 */
package prilalio.common.util.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, cursors and responses, ignoring nulls and the errors a close may throw.
 */
public final class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        // An explicit null array is ignored, and so is each null element inside the array.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            close(closeable);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static void closeResponse(Closeable response) {
        close(response);
    }

    public static void closeOutput(Closeable output) {
        close(output);
    }

    public static void closeInput(Closeable input) {
        close(input);
    }
}
