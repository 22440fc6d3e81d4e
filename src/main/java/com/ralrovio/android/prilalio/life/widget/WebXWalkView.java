/*
 * Extends Crosswalk's XWalkView with a launcher overlay showing a name and icon while a page
 * loads, plus script hooks at page events. Both constructors call setupClients, which sets the
 * user agent, adds the overlay as a child and installs the resource and UI clients. Once progress
 * passes 60%, the overlay slides off screen a single time. Each finished load runs the script set
 * by setWindowMoveJsCode, each page start injects a readiness poll, and load errors switch to a
 * bundled asset page.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.util.AppUtils;
import com.ralrovio.android.prilalio.life.util.DisplayUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class WebXWalkView extends XWalkView {

    /**
     * Script run after every finished load; set it before loading, since onLoadFinished passes it
     * on as it is.
     */
    private String windowMoveJs;
    /**
     * Guards the launcher slide. Nothing in this class sets it back to false, so the overlay
     * leaves once per view.
     */
    private boolean pageShown = false;

    View launcherView;
    ImageView iconView;
    TextView nameView;

    public WebXWalkView(Context context, Activity activity) {
        super(context, activity);
        setupClients(context);
    }

    public WebXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClients(context);
    }

    /**
     * The user agent ends with the app's version name read through AppUtils.
     */
    private void setupClients(Context context) {
        setUserAgentString("Mozilla/5.0 (Linux; Android 4.2.2; R833T Build/JDQ39) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Mobile CloudG/" + AppUtils.getVersionName(context)
                + " Mobile Safari/537.36");
        inflateLauncher(context);
        setResourceClient(new WebResourceClient(this));
        setUIClient(new WebUiClient(this));
    }

    /**
     * Inflated without a root, so the layout root's own layout attributes are not applied; addView
     * attaches it with default parameters.
     */
    private void inflateLauncher(Context context) {
        launcherView = LayoutInflater.from(context).inflate(R.layout.view_web_launcher, null);
        iconView = (ImageView) launcherView.findViewById(R.id.web_launcher_icon);
        nameView = (TextView) launcherView.findViewById(R.id.web_launcher_name);
        addView(launcherView);
    }

    /**
     * Moves the overlay up by the screen height over 1500 ms, so it leaves through the top of the
     * view.
     */
    private void slideOutLauncher() {
        if (launcherView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(launcherView, "translationY", new float[]{-DisplayUtils.getScreenHeight(getContext())}).setDuration(1500L);
            animator.addListener(new LauncherSlideListener(this));
            animator.start();
        }
    }

    /**
     * Both overlay setters do nothing if the views were not found in the inflated layout.
     */
    public void setName(CharSequence name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * Loads through the Universal Image Loader singleton, which has to be initialised before this
     * is called.
     */
    public void loadIcon(String url, DisplayImageOptions options) {
        if (iconView != null) {
            ImageLoader.getInstance().displayImage(url, iconView, options);
        }
    }

    public void setWindowMoveJsCode(String windowMoveJs) {
        this.windowMoveJs = windowMoveJs;
    }

    public void reloadPage() {
        reload(RELOAD_NORMAL);
    }

    public boolean canGoBack2() {
        return getNavigationHistory().canGoBack();
    }

    public void goBack() {
        getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
    }

    /**
     * An inner class, so it reads windowMoveJs and pageShown from the enclosing view directly.
     */
    private final class WebResourceClient extends XWalkResourceClient {
        public WebResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        /**
         * Runs the window-move script on every finished load, the bundled error pages included.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            evaluateJavascript(windowMoveJs, null);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            super.onProgressChanged(view, progressInPercent);
            // The first report above 60% starts the slide, and pageShown stops any later report or
            // page from repeating it. For example, reports of 55 then 70 slide the overlay out at
            // 70.
            if (progressInPercent > 60 && !pageShown) {
                pageShown = true;
                slideOutLauncher();
            }
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            // Error code -2 loads the bundled offline page and any other code the bundled 404
            // page; either one replaces the failing page in this view.
            if (errorCode == -2) {
                load("file:///android_asset/offline.html", null);
            } else {
                load("file:///android_asset/404.html", null);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // Returning true marks the URL as handled, so any URL that StringUtils.isWebUrl
            // rejects is not loaded at all.
            if (!StringUtils.isWebUrl(url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
            super.onReceivedSslError(view, callback, error);
        }
    }

    /**
     * Injects scripts on page start and on fullscreen changes; its other overrides only defer to
     * the defaults.
     */
    private class WebUiClient extends XWalkUIClient {
        public WebUiClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            // The injected script polls document.readyState every 100 ms. At interactive or
            // complete it stops polling and calls
            // window.documentReadyCallback.documentReadyCallback(), which the page context must
            // provide.
            super.onPageLoadStarted(view, url);
            // page navigate start js
            String documentReadyJs = ";(function(){var documentReadyIntervalId = window.setInterval(function(){console.log(document.readyState);if (document.readyState == 'complete' || document.readyState == 'interactive') {window.clearInterval(documentReadyIntervalId);window.documentReadyCallback.documentReadyCallback();};},100)})();";
            evaluateJavascript(documentReadyJs, null);
        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
        }

        @Override
        public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
            super.onReceivedIcon(view, url, icon);
        }

        @Override
        public void onIconAvailable(XWalkView view, String url, Message startDownload) {
            super.onIconAvailable(view, url, startDownload);
        }

        @Override
        public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            super.openFileChooser(view, uploadFile, acceptType, capture);
        }

        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            super.onFullscreenToggled(view, enterFullscreen);
            // Only entering fullscreen injects a script. That script calls
            // window.fullScreenChange.videoFullScreen() when the fullscreen element is a VIDEO.
            if (enterFullscreen) {
                String videoFullscreenJs = ";(function(){if (document.webkitFullscreenElement.tagName == 'VIDEO') {window.fullScreenChange.videoFullScreen();}})();";
                evaluateJavascript(videoFullscreenJs, null);
            }
        }

        @Override
        public void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
