/*
 * Shows a dialog where the user picks one option per spec group of a coffee, sets a quantity and
 * adds the result to the shared cart. The constructor builds one row per attribute group, each
 * with a grid of option views, and preselects the first option of each group. Each option view's
 * tag holds its JSON. Each group-name view's tag holds the price difference of that group's
 * current pick, so onClick can rebuild the unit price and the selection title. The unit price is
 * kept as a float tag on tvCoffeePrice, which the quantity listener reads to update the total.
 */
package com.prilalio.coffee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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

import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.widget.IncAndDecButton;

import com.prilalio.coffee.model.Coffee;
import com.prilalio.coffee.model.CoffeeCar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The dialog itself is the click listener for every option view it creates.
 */
class CoffeeSpecDialog extends AppCompatDialog implements View.OnClickListener {

    private final Coffee coffee;

    private TextView tvCoffeePrice;
    private TextView tvTotalPrice;
    /**
     * Cart title: the product name followed by one parenthesized pick per group, in row order.
     * Together with the product id it decides whether a cart entry is merged.
     */
    private StringBuilder selectionTitle;
    private LinearLayout specContainer;
    private IncAndDecButton mIncAndDecButton;

    CoffeeSpecDialog(Context context, Coffee coffee, final JsonObject orderInfo) {
        super(context, R.style.MyDialog);
        // Window features must be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(1);

        setContentView(R.layout.dialog_chose_spec);

        this.coffee = coffee;

        TextView tvCoffeeName = (TextView) findViewById(R.id.tv_coffee_name);
        tvCoffeeName.setText(coffee.productName);

        TextView tvCoffeePriceLabel = (TextView) findViewById(R.id.tv_coffee_price_label);
        // If unit is X, the label reads 元/X followed by a space.
        tvCoffeePriceLabel.setText(String.format("元/%1$s ", coffee.unit));

        tvCoffeePrice = (TextView) findViewById(R.id.tv_coffee_price);

        mIncAndDecButton = (IncAndDecButton) findViewById(R.id.mIncAndDecButton);
        // Quantity starts at 1 with decrement disabled.
        mIncAndDecButton.setCount(1);
        mIncAndDecButton.setDecrementEnabled(false);
        // The listener treats count as the value before the change, hence count + 1 and count - 1;
        // both callbacks return true.
        mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {
            @Override
            public boolean canIncrement(View view, int count) {
                // Stepping up from 1 re-enables decrement.
                if (count == 1) {
                    mIncAndDecButton.setDecrementEnabled(true);
                }
                // Reads the unit price from the tag set after the loop. With unit 25 and count 2,
                // the total shown is 75.
                float price = StringUtils.toFloat(tvCoffeePrice.getTag());
                tvTotalPrice.setText(FormatUtils.formatYuanDouble(MathUtils.round(price * (count + 1), 2)));
                return true;
            }

            @Override
            public boolean canDecrement(View view, int count) {
                // Stepping down from 2 reaches 1, so decrement is disabled again.
                if (count == 2) {
                    mIncAndDecButton.setDecrementEnabled(false);
                }
                float price = StringUtils.toFloat(tvCoffeePrice.getTag());
                tvTotalPrice.setText(FormatUtils.formatYuanDouble(MathUtils.round(price * (count - 1), 2)));
                return true;
            }
        });

        // Starts with the product name; the loop appends the first option of each group.
        selectionTitle = new StringBuilder(this.coffee.productName);

        specContainer = (LinearLayout) findViewById(R.id.coffee_spec_container);

        final LayoutInflater mInflater = LayoutInflater.from(context);

        final int _8dp = context.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        final int _4dp = _8dp / 2;
        // Width shared by the option grids: 80% of the screen width minus 48dp.
        final int mScreenWidth = ((int) (DisplayUtils.getScreenWidth(context) * 0.8)) - DisplayUtils.dpToPx(48.0F);
        final int _48dp = context.getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);

        // Accumulates the base price plus each group's first-option difference.
        float coffeePrice = coffee.price;
        // Each attribute entry maps a group name to a JSON array of options, and each option has a
        // name and an integer value used as its price difference.
        for (Map.Entry<String, JsonElement> entry : coffee.attribute.entrySet()) {
            //inflate layout
            View convertView = mInflater.inflate(R.layout.layout_coffee_spec, specContainer, false);
            specContainer.addView(convertView);

            TextView tvCoffeeSpecName = (TextView) convertView.findViewById(R.id.tv_coffee_spec_name);
            tvCoffeeSpecName.setText(entry.getKey());

            GridLayout mGridLayout = (GridLayout) convertView.findViewById(R.id.mGridLayout);
            mGridLayout.setColumnCount(3);

            JsonArray array = entry.getValue().getAsJsonArray();
            for (int i = 0, size = array.size(); i < size; i++) {
                JsonObject jObj = array.get(i).getAsJsonObject();
                // Writes the group name into the option JSON so onClick and the cart code know
                // which group a tapped option belongs to. This changes the coffee's own attribute
                // data.
                jObj.addProperty("spec", tvCoffeeSpecName.getText().toString());

                TextView tvSpecItem = new TextView(context);
                tvSpecItem.setMinWidth(_48dp);
                tvSpecItem.setPadding(_8dp, _4dp, _8dp, _4dp);
                tvSpecItem.setGravity(Gravity.CENTER);
                tvSpecItem.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_gray_orange));
                tvSpecItem.setSingleLine(true);
                tvSpecItem.setEllipsize(TextUtils.TruncateAt.END);
                tvSpecItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvSpecItem.setBackgroundResource(R.drawable.selector_corners_orange_bg);
                // The option JSON is the tag; spec, name and value are read from it later.
                tvSpecItem.setTag(jObj);
                tvSpecItem.setText(jObj.get("name").getAsString());
                tvSpecItem.setOnClickListener(this);
                mGridLayout.addView(tvSpecItem);

                // Layout params exist only after addView, which is why they are adjusted after
                // adding.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) tvSpecItem.getLayoutParams();
                // Groups with more than three options give each a third of the width, and groups
                // of exactly three give a quarter. With one or two options, items keep their
                // natural width and get only side margins. For example, a width of 720 gives 240
                // or 180.
                if (size > 3) {
                    params.width = mScreenWidth / 3;
                    params.leftMargin = _4dp;
                    params.topMargin = _4dp;
                    params.rightMargin = _4dp;
                    params.bottomMargin = _4dp;
                } else if (size > 2) {
                    params.width = mScreenWidth / 4;
                    params.leftMargin = _4dp;
                    params.topMargin = _4dp;
                    params.rightMargin = _4dp;
                    params.bottomMargin = _4dp;
                } else {
                    params.leftMargin = _4dp;
                    params.rightMargin = _4dp;
                }

                // The first option is preselected. Its value is added to the price and stored as
                // an Integer tag on the group-name view, which onClick reads for groups it does
                // not change.
                if (i == 0) {
                    tvSpecItem.setSelected(true);
                    int price = jObj.get("value").getAsInt();
                    coffeePrice += price;
                    tvCoffeeSpecName.setTag(price);
                    selectionTitle.append("(").append(tvSpecItem.getText()).append(")");
                }
            }
        }

        // The float unit price is both shown and stored as the tag read by the quantity listener.
        tvCoffeePrice.setText(FormatUtils.formatYuan(coffeePrice));
        tvCoffeePrice.setTag(coffeePrice);

        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        // Quantity is 1 here, so the total equals the unit price.
        tvTotalPrice.setText(tvCoffeePrice.getText());

        findViewById(R.id.btn_add_shop_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //往购物车中插入数据
                boolean hasCoffeeInDb = false;
                // An entry with the same product id and title is merged by adding the quantity.
                // The same coffee with different picks becomes a separate entry.
                for (CoffeeCar car : CoffeeActivity.cartItems) {
                    if (coffee.productId == car.productId
                            && TextUtils.equals(selectionTitle.toString(), car.title)) {
                        hasCoffeeInDb = true;
                        car.count += mIncAndDecButton.getCount();
                        break;
                    }
                }
                if (!hasCoffeeInDb) {
                    // New entries keep the base price; the picks' differences are summed into
                    // diffPrice below.
                    CoffeeCar car = new CoffeeCar(coffee.productId, coffee.productName, coffee.price,
                            coffee.unit, selectionTitle.toString(), coffee.photoUrl, orderInfo);
                    car.count = mIncAndDecButton.getCount();

                    ArrayList<CoffeeCar.Spec> specList = new ArrayList<>(2);
                    // Records the one selected option of each group row as a Spec; a row with no
                    // selected option adds no Spec.
                    for (int i = 0, mCount = specContainer.getChildCount(); i < mCount; i++) {
                        GridLayout mGridLayout = (GridLayout) specContainer
                                .getChildAt(i).findViewById(R.id.mGridLayout);

                        CoffeeCar.Spec spec = new CoffeeCar.Spec();
                        for (int j = 0, size = mGridLayout.getChildCount(); j < size; j++) {
                            View _child = mGridLayout.getChildAt(j);
                            if (_child.isSelected()) {
                                JsonObject jsonObject = (JsonObject) _child.getTag();
                                spec.name = jsonObject.get("spec").getAsString();
                                spec.value = jsonObject.get("name").getAsString();
                                spec.price = jsonObject.get("value").getAsInt();
                                specList.add(spec);

                                car.diffPrice += spec.price;
                                break;
                            }
                        }
                    }
                    car.selectedAttr = specList;

                    CoffeeActivity.cartItems.add(car);
                }

                //刷新购物车
                Intent _intent = new Intent("com.action.prilalio_COFFEE");
                _intent.putExtra("product_id", coffee.productId);
                _intent.putExtra("add_count", mIncAndDecButton.getCount());
                _intent.putExtra("do_anim", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(_intent);

                //关闭弹窗
                dismiss();
            }
        });
        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // After the base onCreate, sizes the dialog to 90% of the screen width and lets the height
        // follow the content.
        params.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The tapped option's group name and price difference come from its JSON tag.
        JsonObject jsonObject = (JsonObject) v.getTag();
        String _spec = jsonObject.get("spec").getAsString();
        int diffPrice = jsonObject.get("value").getAsInt();
        // The unit price is rebuilt from the base price: the tapped option's difference plus each
        // other group's stored difference.
        float totalPrice = coffee.price + diffPrice;

        // The title is rebuilt from scratch in row order, so the group order stays the same.
        selectionTitle.setLength(0);
        selectionTitle.append(coffee.productName);
        for (int i = 0, mCount = specContainer.getChildCount(); i < mCount; i++) {
            View layoutSpecView = specContainer.getChildAt(i);
            TextView tvCoffeeSpecName = (TextView) layoutSpecView.findViewById(R.id.tv_coffee_spec_name);
            // Groups other than the tapped one keep their pick, so their stored difference and
            // selected option text are reused.
            if (!TextUtils.equals(_spec, tvCoffeeSpecName.getText().toString())) {
                //上次被选择的项目
                totalPrice += StringUtils.toInt(tvCoffeeSpecName.getTag());

                GridLayout mGridLayout = (GridLayout) layoutSpecView.findViewById(R.id.mGridLayout);
                for (int j = 0, mCount2 = mGridLayout.getChildCount(); j < mCount2; j++) {
                    TextView tvSpecItem = (TextView) mGridLayout.getChildAt(j);
                    //上次被选择
                    if (tvSpecItem.isSelected()) {
                        selectionTitle.append("(").append(tvSpecItem.getText().toString()).append(")");
                        break;
                    }
                }
            } else {
                //当前被选择的项目
                GridLayout mGridLayout = (GridLayout) layoutSpecView.findViewById(R.id.mGridLayout);
                // In the tapped group every option is unselected first, so only the tapped one
                // ends up selected.
                for (int j = 0, size = mGridLayout.getChildCount(); j < size; j++) {
                    View _child = mGridLayout.getChildAt(j);
                    _child.setSelected(false);
                }
                // Stores the new difference so later taps in other groups read it. Example: with
                // base 20, tapping a 5 option while another group holds 2 gives a unit price of
                // 27; at quantity 3 the total is 81.
                tvCoffeeSpecName.setTag(diffPrice);
                selectionTitle.append("(").append(jsonObject.get("name").getAsString()).append(")");
            }
        }

        //设置当前被选中
        v.setSelected(true);

        //设置单价
        tvCoffeePrice.setText(FormatUtils.formatYuan(totalPrice));
        tvCoffeePrice.setTag(totalPrice);
        // The total uses the current quantity, unlike the listener, which uses the count after its
        // pending change.
        tvTotalPrice.setText(FormatUtils.formatYuan(totalPrice * mIncAndDecButton.getCount()));
    }
}
