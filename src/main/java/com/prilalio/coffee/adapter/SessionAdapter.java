/*
 * Drives a chat-style RecyclerView in which a fixed greeting bubble and a tips row fill positions
 * 0 and 1, and each CoffeeSession in the list fills a later position at index position minus 2.
 * getItemViewType picks one of five view types from the session (greeting or plain reply, tips,
 * user text, product-browse list, rich product or cart card). onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it. Rich cards are rebuilt on every bind
 * from each session's product models and their JSON attribute data, and cart-style cards sum the
 * prices. addSession, setSessionHint and removeSession change the list and send the matching
 * notify call with the same offset of 2.
 */
package com.prilalio.coffee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;

import com.squareup.picasso.Picasso;
import com.prilalio.coffee.R2;
import com.prilalio.coffee.model.CoffeeSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * State here is shared by every bind: the session list, the lazily built per-token product
 * adapters and the reusable label builder, so a bind for one row can leave data in them that a
 * later bind reads.
 */
public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing data for every position from 2 on; adapter position p reads sessions.get(p - 2), so
     * any list index must be shifted by 2 before it goes to a notify call.
     */
    private ArrayList<CoffeeSession> sessions = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Image URL loaded only into the avatar of user-authored bubbles; every other bubble loads a
     * fixed drawable.
     */
    private String avatarUrl;
    /**
     * Scratch builder reused for the cup-size, temperature and taste labels; each use clears it
     * with setLength(0) first and wraps it in a SpannableString, which copies the characters,
     * before the next use, so each label keeps its own text.
     */
    private StringBuilder attrBuilder = new StringBuilder();
    /**
     * Lazily created map from session token to the product list adapter built for it, so rebinding
     * the same product-browse session reuses one adapter instead of creating a new one each time
     * the row scrolls back into view.
     */
    private android.support.v4.util.ArrayMap<String, CoffeeCategoryAdapter> productAdapterCache;
    /**
     * Pixel size of the 8dp dimension, read once; it is halved with integer division for item and
     * divider margins, e.g. 24px at a density of 3 gives 12px margins.
     */
    private int dimen_8dp;

    public SessionAdapter(Context context, String avatarUrl) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.avatarUrl = avatarUrl;
        // getDimensionPixelOffset truncates to an int, so the halved margins below are whole
        // pixels, and an odd value loses one pixel when halved.
        dimen_8dp = context.getResources().getDimensionPixelOffset(R2.dimen.dimen_8dp);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case must match a value returned by getItemViewType; the default case covers type
        // 0, which is used both for the greeting at position 0 and for bot replies that carry no
        // product data.
        switch (viewType) {
            case 1:
                return new TipsHolder(inflater.inflate(R2.layout.layout_coffee_voice_tips, parent, false));
            case 2:
                // User messages use the right-aligned layout but share TextSessionHolder with the
                // left one, so both layouts need the same photo and text view ids.
                return new TextSessionHolder(inflater.inflate(R2.layout.item_right_session, parent, false));
            case 3:
                return new SessionListHolder(inflater.inflate(R2.layout.item_session_list, parent, false));
            case 4:
                return new CoffeeContentHolder(inflater.inflate(R2.layout.item_rich_cofee_session, parent, false));
            default:
                return new TextSessionHolder(inflater.inflate(R2.layout.item_left_session, parent, false));
        }
    }

    /**
     * Binding branches first on position and then on view type; type 3 hands the session's
     * products to a nested list, and type 4 creates its child views in code from the session's
     * coffee models.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the fixed greeting with no backing session, so its text and photo are set
        // directly here.
        if (position == 0) {
            TextSessionHolder sessionHolder = (TextSessionHolder) holder;
            Picasso.with(context).load(R2.drawable.ic_starbucks_photo).into(sessionHolder.photoView);
            sessionHolder.hintView.setText("Hi!需要点什么，可以对星爸爸说了~");
        } else if (position != 1) {
            CoffeeSession session = sessions.get(position - 2);

            // The type is computed again from the same session that getItemViewType uses, so each
            // cast below matches the holder created for this position.
            int type = getItemViewType(position);
            if (type == 2) {//user
                TextSessionHolder sessionHolder = (TextSessionHolder) holder;
                sessionHolder.hintView.setText(session.hint);
                // Only user bubbles show the avatar URL, with the default avatar drawable as the
                // placeholder.
                ImageLoaderUtils.loadImageWithPlaceholder(context, avatarUrl, R2.drawable.default_avatar, sessionHolder.photoView);
            } else if (type == 0) {
                TextSessionHolder sessionHolder = (TextSessionHolder) holder;
                sessionHolder.hintView.setText(session.hint);
                Picasso.with(context).load(R2.drawable.ic_starbucks_photo).into(sessionHolder.photoView);
            } else if (type == 3) {

                SessionListHolder sessionHolder = (SessionListHolder) holder;
                sessionHolder.hintView.setText(session.hint);
                Picasso.with(context).load(R2.drawable.ic_starbucks_photo).into(sessionHolder.photoView);

                // The cache is created on the first product-browse bind and kept for the adapter's
                // lifetime.
                if (productAdapterCache == null) {
                    productAdapterCache = new android.support.v4.util.ArrayMap<>();
                }

                // Lookup is by token, so two sessions sharing a token also share one adapter and
                // the product list of whichever was bound first.
                CoffeeCategoryAdapter adapter = productAdapterCache.get(session.token);
                if (adapter == null) {
                    adapter = new CoffeeCategoryAdapter(context, session.productModels);
                    productAdapterCache.put(session.token, adapter);
                }
                // The nested list's layout manager is set once in SessionListHolder, so binding
                // only swaps the adapter.
                sessionHolder.mRecyclerView.setAdapter(adapter);
            } else if (type == 4) {
                // Rich cards rebuild all of their content on every bind, so the content layout is
                // cleared first; a recycled holder would otherwise keep the children of the
                // session it showed before. Actions other than the four handled below leave the
                // content empty.
                CoffeeContentHolder coffeeContentHolder = (CoffeeContentHolder) holder;

                //清空旧的内容视图
                coffeeContentHolder.contentLayout.removeAllViewsInLayout();

                coffeeContentHolder.hintView.setText(session.hint);
                Picasso.with(context).load(R2.drawable.ic_starbucks_photo).into(coffeeContentHolder.photoView);
                // Detail-style actions list each product with its options and prices; cart-style
                // actions, further down, list chosen items and an order total.
                if (TextUtils.equals("productDetails", session.action) || TextUtils.equals("taste", session.action)) {
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
                    dividerParams.topMargin = dimen_8dp / 2;
                    dividerParams.bottomMargin = dimen_8dp / 2;
                    // Top margin shared by the labels that go below the first child of a product's
                    // info column.
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    labelParams.topMargin = dimen_8dp / 2;
                    for (CoffeeSession.CoffeeModel coffeeModel : session.coffeeModels) {
                        // Each product gets its own inflated row; the name, option and price
                        // labels are created in code and appended to the row's info column in the
                        // order shown here.
                        LinearLayout layoutItemCofee = (LinearLayout) inflater.inflate(R2.layout.layout_item_coffee_detail, coffeeContentHolder.contentLayout, false);
                        //添加产品图片
                        ImageView photoView = (ImageView) layoutItemCofee.findViewById(R2.id.iv_coffee_small);
                        Picasso.with(context).load(coffeeModel.photoUrl).into(photoView);
                        //添加产品名称及标签
                        LinearLayout nameLayout = (LinearLayout) layoutItemCofee.findViewById(R2.id.layout_coffee_info);
                        // Without attribute data the row shows only the name and a price line at
                        // the base price.
                        if (coffeeModel.attribute == null) {
                            TextView nameLabel = new TextView(context);
                            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            nameLabel.setTextColor(ContextCompat.getColor(context, R2.color.a1_black));
                            nameLabel.setText(coffeeModel.productName);
                            nameLayout.addView(nameLabel);
                            //标签
                            TextView priceLabel = new TextView(context);
                            priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            priceLabel.setTextColor(ContextCompat.getColor(context, R2.color.a1_red));
                            // The text is the two-character price prefix, two spaces and the
                            // formatted base price; the span below grays exactly those first two
                            // characters.
                            SpannableString priceSpan = new SpannableString("价格  " + FormatUtils.formatYuan(coffeeModel.price));
                            priceSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R2.color.a1_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceLabel.setText(priceSpan);
                            nameLayout.addView(priceLabel, labelParams);
                        } else {
                            // Size counts the attribute keys: with fewer than two the name label
                            // is shown, and with two or more the name is left out and a divider
                            // follows the cup-size lines.
                            int size = coffeeModel.attribute.size();
                            if (size < 2) {
                                TextView nameLabel = new TextView(context);
                                nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                nameLabel.setTextColor(ContextCompat.getColor(context, R2.color.a1_black));
                                nameLabel.setText(coffeeModel.productName);
                                nameLayout.addView(nameLabel);
                            }

                            // Cup-size options build two parallel lines, one of option names and
                            // one of their prices, both joined by four spaces.
                            if (coffeeModel.attribute.has("杯型")) {
                                //标签
                                TextView labelTitle = new TextView(context);
                                labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                labelTitle.setTextColor(ContextCompat.getColor(context, R2.color.color_starbucks));
                                attrBuilder.setLength(0);
                                attrBuilder.append("杯型   ");
                                StringBuilder attrPriceBuilder = new StringBuilder("价格   ");
                                JsonArray attr = coffeeModel.attribute.getAsJsonArray("杯型");
                                // Each option's price is the base price plus its integer value,
                                // e.g. base 30 with values 0, 3 and 6 gives 30, 33 and 36 after
                                // formatYuan.
                                float basePrice = coffeeModel.price;
                                for (int i = 0, length = attr.size(); i < length; i++) {
                                    JsonObject o = attr.get(i).getAsJsonObject();
                                    if (i != 0) {
                                        attrBuilder.append("    ");
                                        attrPriceBuilder.append("    ");
                                    }
                                    attrBuilder.append(o.get("name").getAsString());
                                    attrPriceBuilder.append(FormatUtils.formatYuan(basePrice + o.get("value").getAsInt()));
                                }
                                SpannableString labelSpan = new SpannableString(attrBuilder);
                                // Every label prefix here is two characters long, so the span over
                                // characters 0 to 2 grays just the prefix and leaves the option
                                // text in the view's own color.
                                labelSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R2.color.a1_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                labelTitle.setText(labelSpan);
                                // The cup-size label gets the top margin only when a child, such
                                // as the name label, is already above it.
                                if (nameLayout.getChildCount() > 0) {
                                    nameLayout.addView(labelTitle, labelParams);
                                } else {
                                    nameLayout.addView(labelTitle);
                                }
                                //标签价格
                                TextView pricePriceTV = new TextView(context);
                                pricePriceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                pricePriceTV.setTextColor(ContextCompat.getColor(context, R2.color.a1_red));
                                SpannableString pricePriceSpan = new SpannableString(attrPriceBuilder);
                                pricePriceSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R2.color.a1_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                pricePriceTV.setText(pricePriceSpan);
                                nameLayout.addView(pricePriceTV, labelParams);
                            }
                            //分割线
                            if (size >= 2) {
                                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
                                lineParams.topMargin = dimen_8dp / 2;
                                nameLayout.addView(inflater.inflate(R2.layout.view_divider_line, nameLayout, false), lineParams);
                            }

                            // Temperature lists only option names and has no price line of its
                            // own.
                            if (coffeeModel.attribute.has("温度")) {
                                //标签
                                TextView tempTV = new TextView(context);
                                tempTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tempTV.setTextColor(ContextCompat.getColor(context, R2.color.color_starbucks));
                                attrBuilder.setLength(0);
                                attrBuilder.append("温度   ");
                                JsonArray attr = coffeeModel.attribute.getAsJsonArray("温度");
                                for (int i = 0, length = attr.size(); i < length; i++) {
                                    JsonObject o = attr.get(i).getAsJsonObject();
                                    if (i != 0) {
                                        attrBuilder.append("    ");
                                    }
                                    attrBuilder.append(o.get("name").getAsString());
                                }
                                SpannableString labelSpan = new SpannableString(attrBuilder);
                                labelSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R2.color.a1_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tempTV.setText(labelSpan);
                                nameLayout.addView(tempTV, labelParams);
                            }


                            // Taste names are joined by three spaces and, once there are more than
                            // two, wrapped two per line.
                            if (coffeeModel.attribute.has("口味")) {
                                //标签
                                TextView tasteTV = new TextView(context);
                                tasteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tasteTV.setTextColor(ContextCompat.getColor(context, R2.color.color_starbucks));
                                attrBuilder.setLength(0);
                                attrBuilder.append("口味   ");
                                JsonArray attr = coffeeModel.attribute.getAsJsonArray("口味");
                                for (int i = 0, length = attr.size(); i < length; i++) {
                                    JsonObject o = attr.get(i).getAsJsonObject();
                                    if (i != 0) {
                                        // With more than two options, the options at index 2, 4
                                        // and so on start a new line indented by ten spaces, so
                                        // four options print as two rows of two. With exactly
                                        // three, the third stays on the first line if the text so
                                        // far, prefix included, is at most 19 characters; e.g.
                                        // with two-character names that text is 5 + 2 + 3 + 2 = 12
                                        // characters, so it stays.
                                        if (length > 2) {
                                            if ((i + 1) % 2 == 1) {
                                                if (length <= 3 && attrBuilder.length() <= 19) {
                                                    attrBuilder.append("   ");
                                                } else {
                                                    attrBuilder.append("\n").append("          ");
                                                }
                                            } else {
                                                attrBuilder.append("   ");
                                            }
                                        } else {
                                            attrBuilder.append("   ");
                                        }
                                    }
                                    attrBuilder.append(o.get("name").getAsString());
                                }
                                SpannableString labelSpan = new SpannableString(attrBuilder);
                                labelSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R2.color.a1_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tasteTV.setText(labelSpan);
                                nameLayout.addView(tasteTV, labelParams);
                            }

                            // When cup-size options exist, their price line already shows every
                            // price, so the single base-price line is added only without them.
                            if (!coffeeModel.attribute.has("杯型")) {
                                //标签价格
                                TextView priceLabel = new TextView(context);
                                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                priceLabel.setTextColor(ContextCompat.getColor(context, R2.color.a1_red));
                                SpannableString priceSpan = new SpannableString("价格  " + FormatUtils.formatYuan(coffeeModel.price));
                                priceSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R2.color.a1_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                priceLabel.setText(priceSpan);
                                nameLayout.addView(priceLabel, labelParams);
                            }
                        }
                        // The finished row is appended only after all of its labels are built.
                        coffeeContentHolder.contentLayout.addView(layoutItemCofee);
                    }
                } else if (TextUtils.equals("shoppingCart", session.action) || TextUtils.equals("orderConfirm", session.action)) {
                    //数量
                    int goodsCount = 0;
                    float goodsTotalPrice = 0F;
                    // A contact, when present, heads the card as two lines (name and phone, then
                    // detail and address), followed by a divider.
                    if (session.contact != null) {
                        TextView tv = new TextView(context);
                        tv.setTextColor(ContextCompat.getColor(context, R2.color.a1_gray));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        tv.setLineSpacing(dimen_8dp / 2, 1.0f);
                        tv.setText(String.format("%1$s     %2$s\n%3$s     %4$s", session.contact.name, session.contact.phone,
                                session.contact.detail, session.contact.address));
                        coffeeContentHolder.contentLayout.addView(tv);

                        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
                        dividerParams.topMargin = dimen_8dp / 2;
                        coffeeContentHolder.contentLayout.addView(inflater.inflate(R2.layout.view_divider_line, coffeeContentHolder.contentLayout, false), dividerParams);
                    }

                    for (CoffeeSession.CoffeeModel coffeeModel : session.coffeeModels) {
                        View layoutItemCofee;
                        // Without selected options the item shows the base price, hides the spec
                        // line, and adds price times count to the total.
                        if (coffeeModel.selectedAttr == null) {
                            layoutItemCofee = inflater.inflate(R2.layout.layout_item_coffee_cart, coffeeContentHolder.contentLayout, false);
                            //产品图
                            if (!TextUtils.isEmpty(coffeeModel.photoUrl)) {
                                ImageView photoIV = (ImageView) layoutItemCofee.findViewById(R2.id.iv_coffee_small);
                                Picasso.with(context).load(coffeeModel.photoUrl).into(photoIV);
                            }

                            TextView productNameTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_name);
                            TextView specTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_spec_name);
                            TextView countView = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_count);
                            TextView priceTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_price);

                            specTV.setVisibility(View.GONE);
                            productNameTV.setText(coffeeModel.productName);
                            countView.setText("x" + coffeeModel.count);
                            priceTV.setText(FormatUtils.formatYuan(coffeeModel.price));
                            //产品总价
                            goodsTotalPrice += coffeeModel.price * coffeeModel.count;

                        } else {
                            // Counts selected entries named either 杯型 or 口味; exactly two picks the
                            // layout with a separate taste line, and any other count picks the
                            // plain cart layout. Two entries with the same one of those names also
                            // count as two.
                            int fixedLabelCount = 0;
                            for (int i = 0, len = coffeeModel.selectedAttr.size(); i < len; i++) {
                                JsonObject o = coffeeModel.selectedAttr.get(i).getAsJsonObject();
                                String name = o.get("name").getAsString();
                                if (TextUtils.equals("杯型", name) || TextUtils.equals("口味", name)) {
                                    fixedLabelCount++;
                                }
                            }

                            //带烤吐司cell
                            if (fixedLabelCount == 2) {
                                //带烤吐司cell
                                layoutItemCofee = inflater.inflate(R2.layout.layout_item_coffee_toast_cart, coffeeContentHolder.contentLayout, false);
                                if (!TextUtils.isEmpty(coffeeModel.photoUrl)) {
                                    ImageView photoIV = (ImageView) layoutItemCofee.findViewById(R2.id.iv_coffee_small);
                                    Picasso.with(context).load(coffeeModel.photoUrl).into(photoIV);
                                }

                                TextView productNameTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_name);
                                TextView toastTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_toast);
                                TextView specTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_spec_name);
                                TextView tempTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_temp);
                                TextView countView = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_count);
                                TextView priceTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_price);

                                productNameTV.setText(coffeeModel.productName);
                                countView.setText("x" + coffeeModel.count);
                                //产品最终单价
                                float price = coffeeModel.price;
                                // Unit price is the base price plus each selected entry's integer
                                // price, with entries lacking a price adding 0, e.g. base 28 with
                                // entries adding 3 and nothing gives 31, and a count of 2 adds 62
                                // to the total.
                                for (int i = 0, len = coffeeModel.selectedAttr.size(); i < len; i++) {
                                    JsonObject o = coffeeModel.selectedAttr.get(i).getAsJsonObject();
                                    String name = o.get("name").getAsString();
                                    if (TextUtils.equals("杯型", name)) {
                                        specTV.setText(o.get("value").getAsString());
                                    } else if (TextUtils.equals("温度", name)) {
                                        tempTV.setText(o.get("value").getAsString());
                                    } else if (TextUtils.equals("口味", name)) {
                                        String value = o.get("value").getAsString();
                                        // Only the exact 豆奶 value gets 口味 appended before display;
                                        // other values are shown as they stand.
                                        if (TextUtils.equals(value, "豆奶")) {
                                            value += "口味";
                                        }
                                        // In this layout the taste value has its own line, leaving
                                        // the spec line for the cup size.
                                        toastTV.setText(value);
                                    }
                                    //规格加价
                                    int customPrice = o.has("price") ? o.get("price").getAsInt() : 0;
                                    //产品最终单价
                                    price += customPrice;
                                }
                                // The row shows the unit price with options added, while the
                                // running total uses that price times the count.
                                priceTV.setText(FormatUtils.formatYuan(price));
                                //产品总价
                                goodsTotalPrice += price * coffeeModel.count;
                            } else {
                                //普通cell
                                layoutItemCofee = inflater.inflate(R2.layout.layout_item_coffee_cart, coffeeContentHolder.contentLayout, false);
                                // Same image rule as the other cells: an empty URL leaves the
                                // inflated image untouched.
                                if (!TextUtils.isEmpty(coffeeModel.photoUrl)) {
                                    ImageView photoIV = (ImageView) layoutItemCofee.findViewById(R2.id.iv_coffee_small);
                                    Picasso.with(context).load(coffeeModel.photoUrl).into(photoIV);
                                }

                                TextView productNameTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_name);
                                TextView specTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_spec_name);
                                TextView tempTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_temp);
                                TextView countView = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_count);
                                TextView priceTV = (TextView) layoutItemCofee.findViewById(R2.id.tv_coffee_price);

                                productNameTV.setText(coffeeModel.productName);
                                countView.setText("x" + coffeeModel.count);
                                //产品最终单价
                                float price = coffeeModel.price;
                                // Same pricing as the two-option cell: base price plus each
                                // entry's integer price, missing prices counting as 0.
                                for (int i = 0, len = coffeeModel.selectedAttr.size(); i < len; i++) {
                                    JsonObject o = coffeeModel.selectedAttr.get(i).getAsJsonObject();
                                    String name = o.get("name").getAsString();
                                    if (TextUtils.equals("杯型", name)) {
                                        specTV.setText(o.get("value").getAsString());
                                    } else if (TextUtils.equals("温度", name)) {
                                        tempTV.setText(o.get("value").getAsString());
                                    } else if (TextUtils.equals("口味", name)) {
                                        String value = o.get("value").getAsString();
                                        if (TextUtils.equals(value, "豆奶")) {
                                            value += "口味";
                                        }
                                        // The plain layout has no taste line, so a taste value is
                                        // written into the spec line, replacing a cup size set
                                        // earlier in the loop or being replaced by a later one.
                                        specTV.setText(value);
                                    }
                                    //规格加价
                                    int customPrice = o.has("price") ? o.get("price").getAsInt() : 0;
                                    //产品最终单价
                                    price += customPrice;
                                }
                                priceTV.setText(FormatUtils.formatYuan(price));

                                // Hides the spec line only when neither a cup size nor a taste
                                // filled it.
                                if (specTV.length() == 0) {
                                    specTV.setVisibility(View.GONE);
                                }

                                //产品总价
                                goodsTotalPrice += price * coffeeModel.count;
                            }
                        }

                        // The count is added for every item, whichever of the three layouts it
                        // used.
                        goodsCount += coffeeModel.count;

                        // Items placed after another child, either the contact block or an earlier
                        // item with its divider, get a top margin; only the very first child gets
                        // none.
                        if (coffeeContentHolder.contentLayout.getChildCount() > 0) {
                            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                            labelParams.topMargin = dimen_8dp / 2;
                            coffeeContentHolder.contentLayout.addView(layoutItemCofee, labelParams);
                        } else {
                            coffeeContentHolder.contentLayout.addView(layoutItemCofee);
                        }

                        // Every item, the last one included, is followed by a divider, so the
                        // price block always sits below a divider.
                        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
                        dividerParams.topMargin = dimen_8dp / 2;
                        coffeeContentHolder.contentLayout.addView(inflater.inflate(R2.layout.view_divider_line, coffeeContentHolder.contentLayout, false), dividerParams);

                    }

                    //创建价格布局
                    View priceView = inflater.inflate(R2.layout.coffee_order_price, coffeeContentHolder.contentLayout, false);
                    TextView orderPriceTV = (TextView) priceView.findViewById(R2.id.tv_order_price);
                    //总价
                    if (session.totalPrice > 0) {
                        orderPriceTV.setText(FormatUtils.formatYuan(session.totalPrice));
                    } else {
                        orderPriceTV.setText(FormatUtils.formatYuan(goodsTotalPrice));
                    }
                    //商品数量
                    TextView goodsCountTV = (TextView) priceView.findViewById(R2.id.tv_goods_count);
                    // With a positive delivery fee the count line gets a second line naming the
                    // fee, which is passed to highlightTextSize with size 10; otherwise only the
                    // item count is shown.
                    if (session.deliverFee > 0) {
                        String format = String.format("含配送费%1$s元", FormatUtils.trimFloatZeros(session.deliverFee));
                        DisplayUtils.highlightTextSize(goodsCountTV, String.format("共%1$s件商品\n%2$s", goodsCount, format), format, 10);
                    } else {
                        goodsCountTV.setText(String.format("共%1$s件商品 ", goodsCount));
                    }
                    // The price block is always the last child of a cart-style card.
                    coffeeContentHolder.contentLayout.addView(priceView);

                }
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Order matters: the position checks come first, then user sessions, then product-browse
        // actions, then any session with coffee models, so a user session that has products still
        // gets type 2.
        if (position == 0) {
            return 0;
        } else if (1 == position) {
            return 1;
        } else {
            CoffeeSession session = sessions.get(position - 2);
            if (session.isUser) {
                return 2;
            } else {
                if (TextUtils.equals(session.action, "productBrowse")) {
                    return 3;
                } else if (!ListUtils.isNullOrEmpty(session.coffeeModels)) {
                    return 4;//显示产品信息  只对产品详情和购物车
                } else {
                    // RecyclerView.Adapter returns 0 here, so such a session uses the plain left
                    // bubble, the same type as the greeting.
                    return super.getItemViewType(position);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // Adds two rows for the greeting and the tips, so an empty list still shows both.
        return sessions.size() + 2;
    }


    public void addSession(CoffeeSession session) {
        // The count taken before the add equals the new item's position: with 3 sessions it is 5,
        // and the new session lands at position 5.
        int size = getItemCount();
        // The class-wide lock guards only this add; the reads in binding and the other mutators
        // don't take it.
        synchronized (SessionAdapter.class) {
            sessions.add(session);
        }
        notifyItemInserted(size);
    }

    public CoffeeSession setSessionHint(String token, String answer) {
        // Returns the first session whose token equals the given one after replacing its hint and
        // refreshing its row at index plus 2, or null when none match. TextUtils.equals treats two
        // nulls as equal, so a null token matches a session whose token is null.
        if (!sessions.isEmpty()) {
            int len = sessions.size();
            for (int i = 0; i < len; i++) {
                CoffeeSession mSession = sessions.get(i);
                if (TextUtils.equals(mSession.token, token)) {
                    mSession.hint = answer;
                    //更新recyclerview
                    notifyItemChanged(i + 2);
                    return mSession;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first session with a matching token and does nothing when none match.
     */
    public void removeSession(String token) {
        int len = sessions.size();
        for (int i = 0; i < len; i++) {
            CoffeeSession mSession = sessions.get(i);
            if (TextUtils.equals(mSession.token, token)) {
                sessions.remove(i);
                notifyItemRemoved(i + 2);
                // Stopping here is needed because the list has shrunk and len is stale, so going
                // on would reach past the end.
                break;
            }
        }
    }

    //空布局
    private static class TipsHolder extends RecyclerView.ViewHolder {

        /**
         * The tips layout is shown exactly as inflated, so the holder keeps no view references.
         */
        TipsHolder(View itemView) {
            super(itemView);
        }
    }

    //文字提示布局
    private static class TextSessionHolder extends RecyclerView.ViewHolder {
        private TextView hintView;
        private SelectableRoundedImageView photoView;

        /**
         * Used for the greeting, user and plain bot layouts, so each of those layouts needs
         * iv_session_photo and tv_session.
         */
        TextSessionHolder(View itemView) {
            super(itemView);
            photoView = (SelectableRoundedImageView) itemView.findViewById(R2.id.iv_session_photo);
            hintView = (TextView) itemView.findViewById(R2.id.tv_session);
        }
    }

    //带商品列表的文字提示布局
    private static class SessionListHolder extends RecyclerView.ViewHolder {
        private TextView hintView;
        private SelectableRoundedImageView photoView;
        private RecyclerView mRecyclerView;

        SessionListHolder(View itemView) {
            super(itemView);
            photoView = (SelectableRoundedImageView) itemView.findViewById(R2.id.iv_session_photo);
            hintView = (TextView) itemView.findViewById(R2.id.tv_session);
            mRecyclerView = (RecyclerView) itemView.findViewById(R2.id.mRecyclerView);
            // The layout manager is set once per holder, so binds only swap the adapter.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }

    //商品大布局
    private static class CoffeeContentHolder extends RecyclerView.ViewHolder {
        private TextView hintView;
        private SelectableRoundedImageView photoView;
        private LinearLayout contentLayout;

        /**
         * contentLayout receives all product rows, dividers, the contact block and the price block
         * that onBindViewHolder builds for type 4.
         */
        CoffeeContentHolder(View itemView) {
            super(itemView);
            photoView = (SelectableRoundedImageView) itemView.findViewById(R2.id.iv_session_photo);
            hintView = (TextView) itemView.findViewById(R2.id.tv_session);
            contentLayout = (LinearLayout) itemView.findViewById(R2.id.layout_coffee_content);
        }
    }
}
