package prilalio.common.order;

import prilalio.common.activity.WebViewActivity;
import prilalio.common.web.OrderJsInterface;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Host of an order's detail page ("web_url"), whose scripts reach {@link OrderJsInterface}: pay,
 * refund, change, evaluate, update the status.
 */
@Route(path = "/order/detail")
public class OrderWebActivity extends WebViewActivity {

    @Override
    protected Object createJsInterface() {
        // The bridge gets both the activity and its WebView, so page calls can act on either.
        return new OrderJsInterface(this, mWebView);
    }
}
