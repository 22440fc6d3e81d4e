package prilalio.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A brand category of the "all brands" page: its name and the brands under it.
 */
public class Category {
    public String name;
    public List<Brand> brands;

    /**
     * Flattens the categories into one brand list for the sticky-header list: each brand gets its
     * category's position as headerId and the category name as headerName.
     */
    public static List<Brand> parseList(List<Category> categories) {
        // Never null: a null input gives an empty list.
        List<Brand> result = new ArrayList<>();
        if (categories == null) {
            return result;
        }
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            // A category without brands is skipped, but its index still counts. For [A, B(null),
            // C], C's brands get headerId 2, so ids can have gaps.
            if (category.brands == null) {
                continue;
            }
            for (Brand brand : category.brands) {
                // Changes the brand objects passed in rather than copies, so the source categories
                // see the new header fields.
                brand.headerId = i;
                brand.headerName = category.name;
                result.add(brand);
            }
        }
        return result;
    }

    /**
     * packageName is the order type the brand opens and code its supplier.
     */
    public static class Brand {
        public String name;
        public String subTitle;
        public String icon;
        public String angle;
        public String packageName;
        public String code;
        public String url;
        public int headerId;
        public String headerName;
    }
}
