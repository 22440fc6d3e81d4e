package prilalio.common.model;

import java.util.List;

/**
 * A price breakdown shown on the price detail page: a total, one line per part, and an optional
 * note (subTitle) and rules link (url).
 */
public class PriceDetail {
    public String title;
    public String subTitle;
    public String url;
    public float price;
    /**
     * No default is set, so this stays null when no lines are given.
     */
    public List<Detail> detail;

    public static class Detail {
        public String display;
        public float price;
        public String displayPrice;
    }
}
