/*
 * Bottom dialog that lets the user pick one option per attribute group of a coffee and a quantity,
 * then adds that choice to the shared cart list StarBucksActivity.selectCoffee. The constructor
 * builds one row per attribute group, each with a grid of option views, preselects the first
 * option of every group and computes the starting unit price. Clicking an option (onClick)
 * recomputes the unit price and the title from the selected option in each row, and the quantity
 * buttons multiply the unit price stored in tvCoffeePrice's tag. The add-to-cart button merges
 * into or appends a cart entry, broadcasts the added count and dismisses the dialog.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.starbucks.Coffee;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择咖啡规格的底部弹窗
 */
class CoffeeChoseSpecDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * The coffee being configured; its price is the base to which option price differences are
     * added.
     */
    private final Coffee mCoffee;
    private IncAndDecButton mIncAndDecButton;

    /**
     * Holds one inflated row per attribute group, in the order of coffee.attribute. Each row has a
     * name view whose tag is the selected option's price difference, and a grid of option views.
     */
    private LinearLayout coffee_spec_container;
    /**
     * Shows the unit price; its tag holds the same price as a float, which the quantity listener
     * reads back.
     */
    private TextView tvCoffeePrice;
    private TextView tvTotalPrice;
    /**
     * The product name followed by "(option name)" for each group in row order, e.g.
     * "Latte(Tall)(Hot)". It is the key that decides whether the add-to-cart button merges into an
     * existing cart entry.
     */
    private StringBuilder titleBuilder;

    CoffeeChoseSpecDialog(final Context context, Coffee coffee, final JsonObject merchant) {
        super(context, R.style.Dialog_Bottom);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.act_chose_spec);

        this.mCoffee = coffee;

        TextView tvCoffeeName = ButterKnife.findById(this, R.id.tv_coffee_name);
        tvCoffeeName.setText(coffee.productName);

        TextView tvPriceLabel = ButterKnife.findById(this, R.id.tv_coffee_price_label);
        tvPriceLabel.setText(String.format("元/%1$s ", coffee.unit));
        tvCoffeePrice = ButterKnife.findById(this, R.id.tv_coffee_price);

        mIncAndDecButton = ButterKnife.findById(this, R.id.mIncAndDecButton);
        // The quantity starts at 1 with decrement disabled, so it cannot go below one. Increment
        // re-enables decrement once the count reaches 2, and decrement disables it again at 1.
        mIncAndDecButton.setCount(1);
        mIncAndDecButton.decEnable(false);
        mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
            @Override
            public void onIncrement(View view, int count) {
                if (count == 2) {
                    mIncAndDecButton.decEnable(true);
                }
                // Total is the unit price from the tag times the count, rounded to two places,
                // e.g. 31.5 × 3 = 94.5. tvTotalPrice is assigned later in the constructor, and the
                // listener only runs after construction.
                tvTotalPrice.setText(StringUtils.formatPrice(Arith.round(ObjectUtils.toFloat(tvCoffeePrice.getTag()) * count, 2)));
            }

            @Override
            public void onDecrement(int count) {
                if (mIncAndDecButton.getCount() == 1) {
                    mIncAndDecButton.decEnable(false);
                }
                tvTotalPrice.setText(StringUtils.formatPrice(Arith.round(ObjectUtils.toFloat(tvCoffeePrice.getTag()) * count, 2)));
            }
        });
        titleBuilder = new StringBuilder(mCoffee.productName);

        coffee_spec_container = ButterKnife.findById(this, R.id.coffee_spec_container);


        LayoutInflater mInflater = LayoutInflater.from(context);

        // For groups with more than two options, each option gets a fixed width of a quarter of
        // (screen width − 60dp), which fits four columns. minWidth sets a floor for every option
        // view.
        int dimen_8 = context.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        int dp_4 = dimen_8 / 2;
        int childWidth = (ViewUtils.getScreenWidth(context) - ViewUtils.dp(60)) / 4;
        int minWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);

        float price = coffee.price;

        // Each attribute entry maps a group name to a JSON array of options, each read for a
        // "name" string and an integer "value" price difference.
        for (Map.Entry<String, JsonElement> entry : coffee.attribute.entrySet()) {

            View viewSpec = mInflater.inflate(R.layout.layout_coffee_spec, coffee_spec_container, false);
            coffee_spec_container.addView(viewSpec);

            TextView tvSpecName = (TextView) viewSpec.findViewById(R.id.tv_coffee_spec_name);
            tvSpecName.setText(entry.getKey());

            GridLayout mGridLayout = (GridLayout) viewSpec.findViewById(R.id.mGridLayout);
            mGridLayout.setColumnCount(4);

            JsonArray specArray = entry.getValue().getAsJsonArray();
            int size = specArray.size();

            for (int i = 0; i < size; i++) {
                JsonObject specObject = specArray.get(i).getAsJsonObject();
                // Writes the group name into the option's JSON so onClick and the add-to-cart
                // handler can tell which row an option belongs to. This changes the coffee's own
                // attribute data.
                specObject.addProperty("spec", tvSpecName.getText().toString());

                TextView tvSpec = new TextView(context);
                tvSpec.setMinWidth(minWidth);
                tvSpec.setPadding(dimen_8, dimen_8, dimen_8, dimen_8);
                tvSpec.setGravity(Gravity.CENTER);
                tvSpec.setTextColor(ContextCompat.getColorStateList(context, R.color.color_gray_orange));
                tvSpec.setSingleLine(true);
                tvSpec.setEllipsize(TextUtils.TruncateAt.END);
                tvSpec.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvSpec.setBackgroundResource(R.drawable.selector_white_orange_bg);
                tvSpec.setTag(specObject);
                tvSpec.setText(specObject.get("name").getAsString());
                tvSpec.setOnClickListener(this);

                mGridLayout.addView(tvSpec);

                // Layout params are read after addView because the GridLayout assigns them when
                // the view is added.
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) tvSpec.getLayoutParams();
                if (size > 2) {
                    layoutParams.width = childWidth;
                    layoutParams.leftMargin = dp_4;
                    layoutParams.topMargin = dp_4;
                    layoutParams.rightMargin = dp_4;
                    layoutParams.bottomMargin = dp_4;
                } else {
                    layoutParams.leftMargin = dp_4;
                    layoutParams.rightMargin = dp_4;
                }

                // The first option of each group starts selected. Its difference is added to the
                // price, stored on the group name view and appended to the title. E.g. base 30
                // with first options worth 3 and 0 gives 33.
                if (i == 0) {
                    tvSpec.setSelected(true);
                    int diffPrice = specObject.get("value").getAsInt();
                    price += diffPrice;
                    tvSpecName.setTag(diffPrice);

                    titleBuilder.append("(").append(tvSpec.getText()).append(")");
                }
            }
        }

        tvCoffeePrice.setText(StringUtils.formatPrice(price));
        tvCoffeePrice.setTag(price);
        tvTotalPrice = ButterKnife.findById(this, R.id.tv_total_price);
        // The initial total equals the unit price, matching the starting quantity of 1.
        tvTotalPrice.setText(tvCoffeePrice.getText());


        //加入到购物车
        findViewById(R.id.btn_add_shop_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = false;
                // An entry matches only when both the product id and the full title match. The
                // same coffee with different options becomes a separate entry, while the same
                // options add to the existing count.
                for (CoffeeCar coffeeCar : StarBucksActivity.selectCoffee) {
                    if (mCoffee.productId == coffeeCar.productId && TextUtils.equals(titleBuilder.toString(), coffeeCar.title)) {
                        coffeeCar.count += mIncAndDecButton.getCount();
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) {
                    // A new entry keeps the base price; the option differences are summed into
                    // diffPrice below.
                    CoffeeCar coffeeCar = new CoffeeCar(mCoffee.productId, mCoffee.productName, mCoffee.price, mCoffee.unit, titleBuilder.toString(), mCoffee.photoUrl, merchant);
                    coffeeCar.count = mIncAndDecButton.getCount();

                    ArrayList<CoffeeCar.Spec> specList = new ArrayList<>(2);
                    // For each group row, the first selected option view yields a Spec with the
                    // group name, option name and price difference. A row with no selected view
                    // adds nothing.
                    int size = coffee_spec_container.getChildCount();
                    for (int i = 0; i < size; i++) {
                        GridLayout mGridLayout = (GridLayout) coffee_spec_container.getChildAt(i).findViewById(R.id.mGridLayout);

                        CoffeeCar.Spec spec = new CoffeeCar.Spec();
                        int n = 0;
                        int count = mGridLayout.getChildCount();
                        while (n < count) {
                            View specView = mGridLayout.getChildAt(n);
                            if (!specView.isSelected()) {
                                n++;
                                continue;
                            }
                            JsonObject specObject = (JsonObject) specView.getTag();
                            spec.name = specObject.get("spec").getAsString();
                            spec.value = specObject.get("name").getAsString();
                            spec.price = specObject.get("value").getAsInt();

                            specList.add(spec);
                            coffeeCar.diffPrice += spec.price;

                            break;
                        }
                    }
                    coffeeCar.selectedAttr = specList;

                    StarBucksActivity.selectCoffee.add(coffeeCar);
                }

                // Broadcasts the added quantity and product id; CoffeeDetailActivity's receiver
                // uses add_count to raise its badge.
                Intent intent = new Intent("com.action.prilalio_COFFEE");
                intent.putExtra("add_count", mIncAndDecButton.getCount());
                intent.putExtra("product_id", mCoffee.productId);
                getContext().sendBroadcast(intent);


                dismiss();
            }
        });
    }

    /**
     * Handles a click on any option view, starting from the base price plus the clicked
     * difference. It walks every row: other rows add their stored difference and append their
     * selected option's text, while the clicked row clears its selections, stores the new
     * difference on its name view and appends the clicked name. Rebuilding the whole title in row
     * order keeps it identical for identical choices. E.g. base 30, switching size to a +5 option
     * while temperature stays at +0 gives 35.
     */
    @Override
    public void onClick(View v) {

        JsonObject specObject = (JsonObject) v.getTag();
        String specName = specObject.get("spec").getAsString();
        int diffPrice = specObject.get("value").getAsInt();

        float price = mCoffee.price + diffPrice;

        titleBuilder.setLength(0);
        titleBuilder.append(mCoffee.productName);

        int size = coffee_spec_container.getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = coffee_spec_container.getChildAt(i);
            TextView tvSpecName = (TextView) childView.findViewById(R.id.tv_coffee_spec_name);
            if (!TextUtils.equals(specName, tvSpecName.getText().toString())) {
                price += ObjectUtils.toInt(tvSpecName.getTag());

                GridLayout mGridLayout = (GridLayout) childView.findViewById(R.id.mGridLayout);
                int count = mGridLayout.getChildCount();
                for (int j = 0; j < count; j++) {
                    TextView tvSpec = (TextView) mGridLayout.getChildAt(j);
                    if (tvSpec.isSelected()) {
                        titleBuilder.append("(").append(tvSpec.getText()).append(")");
                        break;
                    }
                }
            } else {
                int count;
                GridLayout mGridLayout = (GridLayout) childView.findViewById(R.id.mGridLayout);
                count = mGridLayout.getChildCount();

                for (int j = 0; j < count; j++) {
                    mGridLayout.getChildAt(j).setSelected(false);
                }
                tvSpecName.setTag(diffPrice);
                titleBuilder.append("(").append(specObject.get("name").getAsString()).append(")");
            }
        }

        // Selected only after the row's options were all cleared above, so exactly one option in
        // that row ends up selected.
        v.setSelected(true);

        tvCoffeePrice.setText(StringUtils.formatPrice(price));
        tvCoffeePrice.setTag(price);
        // The total is recomputed with the current quantity so it follows the new unit price.
        tvTotalPrice.setText(StringUtils.formatPrice(price * mIncAndDecButton.getCount()));
    }

    /**
     * Stretches the window to full width, sizes it to its content and docks it to the bottom of
     * the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

}
