package prilalio.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import prilalio.common.model.ShareContent;
import prilalio.common.support.ShareHelper;
import prilalio.common.web.BlmJsInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.common.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Web page host: loads the "web_url" extra (or {@link #getUrl()}), takes the page's title, and
 * exposes {@link #createJsInterface()} under the name "prilalio" to the scripts of the pages on
 * the host of that address; a page of another host loads without it. A page asking to share
 * (ShareContent on the bus) opens the share panel.
 */
@Route(path = "/main/web")
public class WebViewActivity extends BaseActivity {

    protected WebView mWebView;
    private ProgressBar progressBar;
    private boolean loaded;
    private Object jsInterface;
    private String host;
    private boolean foreign;

    @Override
    protected int getLayoutId() {
        return R.layout.act_web_view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        mWebView = (WebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                exposeJsInterface(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                exposeJsInterface(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        jsInterface = createJsInterface();
        mWebView.addJavascriptInterface(jsInterface, "prilalio");
        EventBus.getDefault().register(this);
    }

    /**
     * Loads the page unless the screen already did so in initView.
     */
    @Override
    protected void initData() {
        if (!loaded) {
            loadInitialUrl();
        }
    }

    /**
     * Keeps the bridge for the pages of the host the screen opened, removing it before a page of
     * another host loads (a link or redirect) or starts (back, forward) and putting it back on return.
     */
    private void exposeJsInterface(String url) {
        boolean own = host == null || host.equalsIgnoreCase(Uri.parse(url).getHost());
        if (own == foreign) {
            foreign = !own;
            if (own) {
                mWebView.addJavascriptInterface(jsInterface, "prilalio");
            } else {
                mWebView.removeJavascriptInterface("prilalio");
            }
        }
    }

    protected Object createJsInterface() {
        return new BlmJsInterface(this, mWebView);
    }

    protected String getUrl() {
        return getIntent().getStringExtra("web_url");
    }

    protected void loadInitialUrl() {
        loaded = true;
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            host = Uri.parse(url).getHost();
            mWebView.loadUrl(url);
        }
    }

    @Subscribe
    public void onEvent(ShareContent content) {
        UMWeb web = new UMWeb(content.webUrl);
        web.setTitle(content.title);
        web.setDescription(content.description);
        web.setThumb(new UMImage(this, TextUtils.isEmpty(content.thumbUrl) ? content.imageUrl : content.thumbUrl));
        ShareHelper.share(this, web, null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
