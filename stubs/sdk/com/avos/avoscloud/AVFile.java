/* Stand-in for the LeanCloud SDK: a file to upload (the upload answers "not reachable" on the main looper). */
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;

public class AVFile {
    private final String name;

    private AVFile(String name) {
        this.name = name;
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new AVFile(name);
    }

    /** No URL: the file was never uploaded. */
    public String getUrl() {
        return null;
    }

    /**
     * The progress callback is never called in this stub, unlike LeanCloud.
     */
    public void saveInBackground(final SaveCallback callback, ProgressCallback progressCallback) {
        AVObject.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVException.unreachable());
            }
        });
    }
}
