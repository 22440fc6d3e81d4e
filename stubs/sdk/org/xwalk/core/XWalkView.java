/* Stand-in for the Crosswalk web view: a renderer, a plain layout that runs no page. */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

/**
 * load() remembers the URL and reports the load to the view's clients on the main looper.
 */
public class XWalkView extends FrameLayout {
    public static final int RELOAD_NORMAL = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private String userAgent;

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    /** The URL last loaded (null before any load). */
    public String getUrl() {
        return history.current >= 0 ? history.urls.get(history.current) : null;
    }

    public void load(String url, String content) {
        while (history.urls.size() > history.current + 1) {
            history.urls.remove(history.urls.size() - 1);
        }
        history.urls.add(url);
        history.current++;
        show(url);
    }

    public void reload(int mode) {
        if (getUrl() != null) {
            show(getUrl());
        }
    }

    /**
     * Every load succeeds: the clients hear start, progress 100, finish and FINISHED in one posted
     * task, and no error or SSL callback ever fires, unlike Crosswalk, which reports these as a
     * real page loads.
     */
    void show(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uiClient.onPageLoadStarted(XWalkView.this, url);
                resourceClient.onLoadStarted(XWalkView.this, url);
                resourceClient.onProgressChanged(XWalkView.this, 100);
                resourceClient.onLoadFinished(XWalkView.this, url);
                uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }
        });
    }

    /** No script engine runs here: the callback gets no value. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
