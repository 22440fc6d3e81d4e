package prilalio.common.order;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import prilalio.common.activity.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A bank's payment page: "ccb" opens the bank's page at "web_url"; "icbc" posts the payment data
 * of "result_data" (its "action" and fields) to the bank. The page reports through the bridge:
 * payResult("success") is RESULT_OK, another result cancels, close() ends the page's flow (-2),
 * after which the caller looks at the order's state.
 */
@Route(path = "/pay/bank")
public class BankPayWebActivity extends WebViewActivity {

    @Override
    protected Object createJsInterface() {
        return new Object() {
            @JavascriptInterface
            public void payResult(String result) {
                // Anything but exactly "success", null included, counts as cancelled.
                setResult("success".equals(result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                finish();
            }

            @JavascriptInterface
            public void close() {
                // -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell a
                // closed page apart.
                setResult(-2);
                finish();
            }
        };
    }

    @Override
    protected void loadInitialUrl() {
        if ("icbc".equals(getIntent().getStringExtra("pay_channel"))) {
            // result_data must parse to a JSON object holding an "action" string, or this throws
            // before any page loads.
            JsonObject data = new JsonParser().parse(getIntent().getStringExtra("result_data")).getAsJsonObject();
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, com.google.gson.JsonElement> field : data.entrySet()) {
                // "action" is the form's target URL, so it is left out of the posted fields.
                if (!"action".equals(field.getKey())) {
                    // Fields are joined as key=value with '&' and UTF-8 URL-encoded values, e.g.
                    // {"a":"1 2","b":"x"} gives "a=1+2&b=x". Keys go in as they are, and every
                    // value must be a JSON primitive.
                    form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(encode(field.getValue().getAsString()));
                }
            }
            mWebView.postUrl(data.get("action").getAsString(), form.toString().getBytes());
        } else {
            super.loadInitialUrl();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every JVM, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
