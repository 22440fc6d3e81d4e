/*
 * Web order page at /pay/success. Setup calls BaseApplication.findActivity with the main activity
 * class and this class, and posts "order_back" when logged in. A new intent delivered to a running
 * instance reloads its web view.
 */
package prilalio.common.order;

import android.content.Intent;

import prilalio.common.app.BaseApplication;
import prilalio.common.util.AppState;
import prilalio.common.util.ClassUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/pay/success")
public class PaySuccessActivity extends OrderWebActivity {

    @Override
    protected void initView() {
        super.initView();

        BaseApplication.getInstance().findActivity(ClassUtils.forName("com.ralrovio.android.prilalio.life.ui.main.home.MainActivity"), PaySuccessActivity.class);
        if (AppState.isLoggedIn()) {
            EventBus.getDefault().post("order_back");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWebView.reload();
    }
}
