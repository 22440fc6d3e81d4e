/* Stand-in for the Crosswalk web view: hears a view's page events. */
package org.xwalk.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;

public class XWalkUIClient {
    public enum LoadStatus {
        FINISHED, FAILED, CANCELLED
    }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
    }

    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
    }

    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // Answers null at once, as if the user cancelled; Crosswalk's own client opens a file
        // picker.
        uploadFile.onReceiveValue(null);
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }
}
