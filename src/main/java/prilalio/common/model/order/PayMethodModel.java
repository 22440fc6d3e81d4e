package prilalio.common.model.order;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The payment methods offered for an order, and the wallet balance ({amount, display}).
 */
public class PayMethodModel {
    /**
     * Kept as raw JSON; readers pick the amount and display values out by key.
     */
    public JsonObject balanceJson;
    public List<PayMethod> payMethods;

    public static class PayMethod {
        public String channelCode;
        public String channelName;
        public String iconUrl;
        public float price;
        public boolean isChecked;
    }
}
