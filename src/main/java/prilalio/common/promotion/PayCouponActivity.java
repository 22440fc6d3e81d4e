/*
 * Shows a web page for choosing a coupon and returns the choice to the launching activity.
 * initView registers a JavaScript bridge that lets the page read the current user as JSON and
 * report the chosen coupon id. That id goes back with RESULT_OK before the activity finishes.
 * getUrl builds the page address from the intent's extras and the current user's id.
 */
package prilalio.common.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ralrovio.android.prilalio.life.AppContext;
import prilalio.common.activity.WebViewActivity;
import prilalio.common.util.GsonUtils;

public class PayCouponActivity extends WebViewActivity {

    public static final int REQUEST_CODE_COUPON = 33;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void initView() {
        super.initView();
        // The page calls these methods under the JavaScript name "prilalio". Methods without
        // @JavascriptInterface would not be visible to it.
        mWebView.addJavascriptInterface(new CouponJsBridge() {
            @Override
            @JavascriptInterface
            public String currentUser() {
                return GsonUtils.toJson(AppContext.getCurrentUser());
            }

            @Override
            @JavascriptInterface
            public void setCouponId(String couponId) {
                // The launching intent is reused, so its other extras are returned alongside
                // "coupon_id".
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent.putExtra("coupon_id", couponId));
                finish();
            }
        }, "prilalio");
        // The page loads only after the bridge is registered, so its scripts can call "prilalio"
        // from the start.
        loadInitialUrl();
    }


    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        StringBuilder builder = new StringBuilder("https://pages.example/");
        // Missing string extras are appended as "null". Missing amount and count fall back to 0
        // and 1, so amount 12.5f with no count gives "&amount=12.5&count=1".
        builder.append("coupon/selection?orderType=")
                .append(intent.getStringExtra("order_type"))
                .append("&channel=")
                .append(intent.getStringExtra("supplier"))
                .append("&userId=")
                .append(AppContext.getCurrentUser().getId())
                .append("&amount=")
                .append(intent.getFloatExtra("amount", 0))
                .append("&count=")
                .append(intent.getIntExtra("count", 1));
        String couponId = intent.getStringExtra("coupon_id");
        // A coupon id is added only when the launching intent carried one.
        if (couponId != null) builder.append("&couponId=").append(couponId);
        return builder.toString();
    }

    interface CouponJsBridge {

        String currentUser();

        void setCouponId(String couponId);

    }

}
