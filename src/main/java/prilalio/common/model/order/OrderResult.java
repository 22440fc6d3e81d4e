package prilalio.common.model.order;

import prilalio.common.model.BaseModel;

/**
 * A placed order as the pay screen needs it: id and name, the amount, the order type, the serial
 * number the payment is made against, and the time the unpaid order expires.
 */
public class OrderResult extends BaseModel {
    public String subTitle;
    public String orderType;
    public String serialNum;
    public float price;
    public long expiredTime;
    /**
     * Empty rather than null when the data omits it.
     */
    public String url = "";
}
