/*
 * A multipart entity whose writeTo reports through a ProgressListener how many bytes have been
 * written so far. CountingOutputStream sits between the entity and the real stream and adds each
 * write's length to a running total. It passes that total, not the increment, to the listener.
 */
package com.minonix.aisdk.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressRequestBody extends org.apache.http.entity.mime.MultipartEntity {
    private final ProgressListener listener;

    public ProgressRequestBody(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Each writeTo wraps a new counting stream, so every write-out counts from zero again.
        super.writeTo(new CountingOutputStream(out, listener));
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }

    /**
     * The total lives in this stream, so counting never carries over between writes of the entity.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long bytesWritten;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Bytes are counted only when a listener is present; with null the stream just
            // forwards them.
            out.write(oneByte);
            if (listener != null) {
                bytesWritten++;
                listener.onProgress(bytesWritten);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            if (listener != null) {
                // Example: writes of 4096 and then 100 bytes report 4096 and then 4196.
                bytesWritten += length;
                listener.onProgress(bytesWritten);
            }
        }
    }
}
