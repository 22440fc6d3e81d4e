/*
 * Shows one web page in a fragment, with JavaScript on and links kept inside the WebView, and
 * releases the WebView when the view goes.
 */
package prilalio.common.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilalio.common.R;

/**
 * A web page inside a scrolling tab (a service's introduction or business details): it loads
 * the "web_url" argument once its view is made.
 */
public class ScrollWebFragment extends BaseFragment {

    private WebView mWebView;

    public static ScrollWebFragment newInstance(String webUrl) {
        ScrollWebFragment fragment = new ScrollWebFragment();
        // The capacity of 1 matches the single url argument.
        Bundle args = new Bundle(1);
        args.putString("web_url", webUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_scroll_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // getView() must already be non-null here, so this runs only after the view exists.
        mWebView = (WebView) getView().findViewById(R.id.mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getArguments().getString("web_url"));
    }

    @Override
    public void onDestroyView() {
        // The check covers a view destroyed before initView set the field.
        if (mWebView != null) {
            mWebView.destroy();
            // Nulling the field makes a repeated onDestroyView skip the destroy.
            mWebView = null;
        }
        super.onDestroyView();
    }
}
