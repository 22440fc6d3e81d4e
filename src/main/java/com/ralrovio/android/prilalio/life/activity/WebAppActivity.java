/*
 * Shows a web page in a full-screen WebXWalkView, set up from the launching intent's "icon_url",
 * "launcher_name" and "launcher_url" extras. A window-move script comes from the app context, or
 * from the bundled asset "window_remover.js" when that is empty. The lifecycle callbacks forward
 * to the view: onResume resumes timers and calls onShow, onPause does the reverse, onDestroy
 * releases the view, and activity results and new intents are passed on. The back key goes back in
 * the page's history first. With no history, leaving takes a second press within 2000 ms.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.AssetUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ToastUtils;
import com.ralrovio.android.prilalio.life.widget.WebXWalkView;

public class WebAppActivity extends SwipeBackActivity {
    private WebXWalkView webView;
    /**
     * Starts at 0, so the first back press with no web history always shows the toast, because the
     * current time is far more than 2000 ms past the epoch.
     */
    private long lastBackPressTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView=new WebXWalkView(this,this);
        setContentView(webView);
        String iconUrl = getIntent().getStringExtra("icon_url");
        String name = getIntent().getStringExtra("launcher_name");
        webView.loadIcon(iconUrl, AppContext_.getInstance().getImageOptions());
        webView.setName(name);
        String moveJs = AppContext_.getInstance().getWindowMoveJsCode();
        // An empty script from the app context means none is configured, so the asset copy is used
        // instead.
        if(StringUtils.isEmpty((CharSequence) moveJs)){
            webView.setWindowMoveJsCode(AssetUtils.readAsset(this,"window_remover.js"));
        }else {
            webView.setWindowMoveJsCode(moveJs);
        }

        String url = getIntent().getStringExtra("launcher_url");
        webView.load(url, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy sets the field to null, so each forwarding callback checks it before use.
        if (webView != null) {
            webView.resumeTimers();
            webView.onShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
            webView.onHide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (webView != null) {
            webView.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Web history takes priority; the key is consumed so the activity stays open.
            if(webView.canGoBack2()) {
                webView.goBack();
                return true;
            }else if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                // second press within two seconds: let the default handling close the activity
            } else {
                // Example: a press at t=10000 shows this toast and records 10000. A press at 11500
                // gives 1500 < 2000 and falls through to the default handling. A press at 12500
                // gives 2500, which shows the toast again and resets the time.
                ToastUtils.show("再按一次退出轻应用");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }
}
