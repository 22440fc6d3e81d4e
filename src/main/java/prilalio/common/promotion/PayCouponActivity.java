package prilalio.common.promotion;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import prilalio.common.activity.WebViewActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.util.GsonUtils;

/**
 * Web page for picking a coupon for an order (order_type, supplier, amount, count, coupon_id). The
 * page hands the chosen id back through the bridge; it returns to the caller as "coupon_id", an
 * empty id meaning "use no coupon".
 */
public class PayCouponActivity extends WebViewActivity {

    public static final int REQUEST_CODE_COUPON = 33;

    @Override
    protected Object createJsInterface() {
        return new Object() {
            @JavascriptInterface
            public String currentUser() {
                return GsonUtils.toJson(BaseApplication.getCurrentUser());
            }

            @JavascriptInterface
            public void setCouponId(String couponId) {
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent.putExtra("coupon_id", couponId));
                finish();
            }
        };
    }

    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        StringBuilder builder = new StringBuilder("https://pages.example/");
        builder.append("coupon/selection?orderType=")
                .append(intent.getStringExtra("order_type"))
                .append("&channel=")
                .append(intent.getStringExtra("supplier"))
                .append("&userId=")
                .append(BaseApplication.getCurrentUser().getId())
                .append("&amount=")
                .append(intent.getFloatExtra("amount", 0))
                .append("&count=")
                .append(intent.getIntExtra("count", 1));
        String couponId = intent.getStringExtra("coupon_id");
        if (couponId != null) builder.append("&couponId=").append(couponId);
        return builder.toString();
    }
}
