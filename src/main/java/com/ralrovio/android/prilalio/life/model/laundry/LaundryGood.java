/*
 * Laundry catalog data in three levels: a category with its list of Ct groups, each group holding
 * Good items. Good alone is Parcelable; it writes its fields in writeToParcel and reads them back
 * in the Parcel constructor, which must use the identical order and types so that a Good survives
 * being passed through a Parcel.
 */
package com.ralrovio.android.prilalio.life.model.laundry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LaundryGood {

    public String pic;
    public String cid;
    public String ptName;
    public String pid;
    public String desc;
    public List<Ct> ctList;

    public static class Ct {
        public String cid;
        public String pid;
        public String ptName;
        public List<Good> goodsList;

        /**
         * Prices and the discount are kept as strings, as sent, and must be parsed before any
         * arithmetic; for example, a discount of 0.8 applied to a price of 100 gives 80.
         */
        public static class Good implements Parcelable {
            /**
             * 商品原价
             */
            public String price;
            /**
             * discount   折扣,按数值处理 如 0.8 代表8折
             */
            public String discount;
            /**
             * disprice   折扣价
             */
            public String disprice;
            /**
             * memo   周转时间,包含文字
             */
            public String memo;
            /**
             * preday  纯数字,周转时间内的天数,单位天
             */
            public String preday;
            /**
             * good_id   子详情商品Id,获取商品详细接口的商品Id
             */
            public String good_id;
            /**
             * categoryId   子项商品品类Id,不是指衣服等品类,是指各种洗护类型
             */
            public int categoryId;
            /**
             * categoryName    子项商品品类名称,  例:衣、鞋
             */
            public String categoryName;
            public String title;

            /**
             * Reads fields in exactly the order writeToParcel writes them: good_id, title, memo,
             * preday, price, disprice, discount, categoryId, categoryName.
             */
            protected Good(Parcel in) {
                good_id = in.readString();
                title = in.readString();
                memo = in.readString();
                preday = in.readString();
                price = in.readString();
                disprice = in.readString();
                discount = in.readString();
                categoryId = in.readInt();
                categoryName = in.readString();
            }

            public static final Creator<Good> CREATOR = new Creator<Good>() {
                @Override
                public Good createFromParcel(Parcel in) {
                    return new Good(in);
                }

                @Override
                public Good[] newArray(int size) {
                    return new Good[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Any added field must be written here and read at the same position in the Parcel
             * constructor; otherwise later fields are read as the wrong values.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(good_id);
                dest.writeString(title);
                dest.writeString(memo);
                dest.writeString(preday);
                dest.writeString(price);
                dest.writeString(disprice);
                dest.writeString(discount);
                dest.writeInt(categoryId);
                dest.writeString(categoryName);
            }
        }
    }
}
