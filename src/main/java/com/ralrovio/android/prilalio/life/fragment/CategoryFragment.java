/*
 * Hosts a web page in a WebView that is created at runtime and covered by a progress overlay until
 * the first load completes. The URL comes from the fragment arguments set by newInstance(). Native
 * results are passed to the page by running JavaScript: activity results for request codes 9 and
 * 10, and login events from EventBus. Back presses walk the page history first. The view-creation
 * and view-destruction callbacks pair the EventBus registration and the WebView's creation with
 * their removal.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.BackHandledFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ResourceUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.ralrovio.android.prilalio.life.web.JsInterface;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fm_category)
public class CategoryFragment extends BackHandledFragment {
    WebView mWebView;
    @ViewById(R.id.web_container)
    FrameLayout webContainer;
    ProgressWheel mProgressWheel;

    View webProgressLayout;
    private String mWindowMoveJsCode;

    /**
     * Stores the URL under "web_url", the key afterViews() reads back.
     */
    public static CategoryFragment newInstance(String url) {
        CategoryFragment fragment = new CategoryFragment_();
        Bundle args = new Bundle();
        args.putString("web_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("JavascriptInterface")
    @AfterViews
    void afterViews() {
        Activity act = getActivity();
        mWebView = new WebView(act);
        // The WebView is added before the progress layout, so the overlay is drawn on top of it.
        webContainer.addView(mWebView);

        webProgressLayout = LayoutInflater.from(act).inflate(R.layout.layout_web_progress,
                webContainer,
                false);
        mProgressWheel = (ProgressWheel) webProgressLayout.findViewById(R.id.web_progress_wheel);

        webContainer.addView(webProgressLayout, new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        String mUrl = getArguments().getString("web_url");
        // Script text supplied by the app context is preferred, with the bundled asset file as the
        // fallback when it is null.
        mWindowMoveJsCode = AppContext_.getInstance().getWindowMoveJsCode();
        if (mWindowMoveJsCode == null) {
            mWindowMoveJsCode = ResourceUtils.geFileFromAssets(act, "window_remover.js");
        }
        UIHelper.initWebView(mWebView);
        // Pages can reach the JsInterface object through the global name "prilalio".
        mWebView.addJavascriptInterface(new JsInterface(act, this, mWebView, mUrl), "prilalio");
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomChromeClient());
        mWebView.loadUrl(mUrl);

        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroyView() {

        // Undoes the registration from afterViews(), then detaches and destroys the WebView and
        // clears the field.
        EventBus.getDefault().unregister(this);

        webContainer.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }


    @Override
    public boolean onBackPressed() {

        // Returning true consumes the back press while the page has history; false lets the host
        // handle it.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On request 9 the "transfer_data" extra is run as script. evaluateJavascript only exists
        // from KitKat on, so older versions run it as a javascript: URL.
        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            if (AndroidUtils.isKitkat()) {
                mWebView.evaluateJavascript(data.getStringExtra("transfer_data"), null);
            } else {
                mWebView.loadUrl(data.getStringExtra("transfer_data"));
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            //支付界面 返回结果
            String pay_result = data.getExtras().getString("pay_result");
            if ("success".equals(pay_result)) {
                if (AndroidUtils.isKitkat()) {
                    mWebView.evaluateJavascript("javascript:_pay.paySuccess()", null);
                } else {
                    mWebView.loadUrl("javascript:_pay.paySuccess()");
                }
            }
        }
    }

    /**
     * EventBus calls this for every posted String; only "login_success" passes the current user's
     * string form to the page's hf.loginSuccess.
     */
    public void onEvent(String login_event) {
        if ("login_success".equals(login_event)) {
            String currentUser = AppContext_.getInstance().getUser().toString();
            LogUtils.e("logingsuccess----" + currentUser);
            if (AndroidUtils.isKitkat()) {
                mWebView.evaluateJavascript("javascript:hf.loginSuccess('" + currentUser
                        + "')", null);
            } else {
                mWebView.loadUrl("javascript:hf.loginSuccess('" + currentUser
                        + "')");
            }
        }
    }

    class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Image loading is switched on once the page finishes if it was off until then.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e("---onReceivedError:" + errorCode);
            // A failed host lookup shows the bundled offline page; every other load error shows
            // the bundled 404 page.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                // 处理断网情况
                view.loadUrl("file:///android_asset/offline.html");
            } else {
                view.loadUrl("file:///android_asset/404.html");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Strings that StringUtils.isUrl rejects go to SysIntentUtil.goWeb, and returning true
            // keeps the WebView from loading them itself.
            if (!StringUtils.isUrl(url)) {
                SysIntentUtil.goWeb(view.getContext(), url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abort any load whose certificate check fails.
            handler.cancel();
        }
    }


    class CustomChromeClient extends WebChromeClient {
        /**
         * True until the first time progress reaches 100; the overlay is removed once and never
         * shown again.
         */
        private boolean isRefreshing = true;
        /**
         * Guards the script injection so that it runs once per load.
         */
        private boolean isInjectJs;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.e("---onProgressChanged:" + newProgress);
            // Progress at or below 25 resets the flag, so each new load injects once after passing
            // 25. For the sequence 10, 30, 70, 100 the script runs only at 30, and only on KitKat
            // or later.
            if (newProgress > 25) {
                if (!isInjectJs) {
                    isInjectJs = true;
                    if (AndroidUtils.isKitkat()) {
                        view.evaluateJavascript(mWindowMoveJsCode, null);
                    }
                }
            } else {
                isInjectJs = false;
            }
            if (newProgress == 100 && isRefreshing) {
                isRefreshing = false;
                webContainer.removeView(webProgressLayout);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(message).setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).show();
            // Returning true tells the WebView the alert is handled here; the page stays blocked
            // until the button calls result.confirm().
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult
                result) {


            return true;
        }


        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            LogUtils.e("--onGeolocationPermissionsHidePrompt--");

        }


        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions
                .Callback callback) {
            // A dialog that cannot be dismissed shows the requesting origin. OK grants and Cancel
            // denies, and the third argument of false means the decision is not remembered.
            new AlertDialog.Builder(getActivity())
                    .setMessage(origin)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            LogUtils.e("--onGeolocationPermissionsShowPrompt--");
        }
    }


}
