package prilalio.common.model.order;

import prilalio.common.model.BaseModel;
import prilalio.common.model.Driver;
import prilalio.common.model.PriceDetail;

/**
 * An order as polled by the car and designated-driver screens. price is the prepaid amount and
 * orderPrice the final fare.
 */
public class OrderDetail extends BaseModel {
    public String partnerId;
    public String channel;
    public String channelName;
    public String address;
    public String toAddress;
    public String bookingDate;
    public double lat;
    public double lng;
    public double tlat;
    public double tlng;
    public Driver driver;
    public PriceDetail priceDetail;
    public float price;
    public float orderPrice;
    public int partnerStatusCode;
    public int isCommented;
    /**
     * status -3 and displayStatus "" stay in place when the data omits them, so status checks must
     * allow for -3.
     */
    public int status = -3;
    public String displayStatus = "";
}
