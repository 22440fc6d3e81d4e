/*
 * Builds its content in setFood as one title and one grid per group inside specContainer. The
 * specification group always comes first and its values are SpecificationsValue objects, and each
 * attribute group follows with plain strings. Selection lives only in the views' selected flags
 * and is read back by child position. The shown price follows the selected specification value,
 * and the add button turns the current selection into a ChoiceFood for the listener before
 * closing.
 */
package com.prilalio.food;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;

import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Food;
import com.prilalio.food.model.SpecFood;
import com.prilalio.food.model.Specs;

import java.util.ArrayList;

/**
 * Lets the user pick one value of the food's specification (each value is its own spec food with
 * its own id and price) and one value of each attribute, then hands the choice on as a ChoiceFood
 * of quantity 1.
 */
class FoodSpecDialog extends AppCompatDialog implements View.OnClickListener {

    interface OnSpecSelectListener {
        /**
         * sectionPos is the position given to setFood, returned unchanged.
         */
        void onSpecSelected(ChoiceFood food, int sectionPos);
    }

    private Food food;
    private int position;
    private OnSpecSelectListener specSelectListener;
    private final TextView tvFoodName;
    private final TextView tvPrice;
    private final LinearLayout specContainer;

    FoodSpecDialog(Context context, Food food, int position) {
        super(context, R.style.MyDialog);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_food_spec);
        tvFoodName = (TextView) findViewById(R.id.tv_food_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        specContainer = (LinearLayout) findViewById(R.id.food_spec_container);
        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_add_shop_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specSelectListener != null) {
                    // The choice is built from the selection at the moment of the tap.
                    specSelectListener.onSpecSelected(createChoiceFood(), FoodSpecDialog.this.position);
                }
                dismiss();
            }
        });
        // Building the views here lets the dialog be shown right after construction.
        setFood(food, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // 90% of screen width, e.g. 972 px on a 1080 px screen.
        params.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    void setOnSpecSelectListener(OnSpecSelectListener listener) {
        this.specSelectListener = listener;
    }

    /**
     * Rebuilds the groups for another food; the first value of each group starts selected.
     */
    void setFood(Food food, int position) {
        this.food = food;
        this.position = position;
        tvFoodName.setText(food.name);
        // Old groups must go, since selectedValue finds groups by child index and leftovers would
        // shift it.
        specContainer.removeAllViews();
        Food.Specifications specifications = food.specifications;
        // Values are copied into an Object list so both kinds of group share addGroup.
        ArrayList<Object> values = new ArrayList<>();
        for (Food.SpecificationsValue value : specifications.values) {
            values.add(value);
        }
        addGroup(specifications.name, values);
        // Without attributes only the specification group is built.
        if (food.attrs != null) {
            for (Food.NameValues attr : food.attrs) {
                addGroup(attr.name, new ArrayList<Object>(attr.values));
            }
        }
        showPrice();
    }

    private void addGroup(String name, ArrayList<Object> values) {
        Context context = getContext();
        TextView title = new TextView(context);
        title.setText(name);
        title.setPadding(0, DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(4));
        specContainer.addView(title);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        int padding = DisplayUtils.dpToPx(4);
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_gray_orange));
            item.setBackgroundResource(R.drawable.selector_corners_orange_bg);
            // Specification values show their spec text and attribute values their string; the tag
            // keeps the value itself for selectedValue.
            item.setText(value instanceof Food.SpecificationsValue ? ((Food.SpecificationsValue) value).spec : (String) value);
            item.setTag(value);
            // The first value starts selected, so showPrice has a value on first display.
            item.setSelected(i == 0);
            item.setOnClickListener(this);
            grid.addView(item);
            // The grid's layout params exist only after addView, so margins are set afterwards.
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) item.getLayoutParams();
            params.setMargins(padding, padding, padding, padding);
        }
        specContainer.addView(grid);
    }

    /**
     * Selects the tapped value in its own group only.
     */
    @Override
    public void onClick(View v) {
        // The tapped value's parent is its own grid, so only that group is cleared.
        ViewGroup grid = (ViewGroup) v.getParent();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setSelected(false);
        }
        v.setSelected(true);
        showPrice();
    }

    private Object selectedValue(int group) {
        // Each group adds a title then a grid, so group n's grid is child 2n+1; e.g. group 2 is
        // child 5.
        ViewGroup grid = (ViewGroup) specContainer.getChildAt(group * 2 + 1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).isSelected()) {
                return grid.getChildAt(i).getTag();
            }
        }
        // Returned when no value in the group is selected.
        return null;
    }

    private void showPrice() {
        // Group 0 is always the specification group, since setFood adds it first.
        SpecFood specFood = ((Food.SpecificationsValue) selectedValue(0)).specFood;
        tvPrice.setText(FormatUtils.formatYuan(specFood.price));
    }

    private ChoiceFood createChoiceFood() {
        Food.SpecificationsValue value = (Food.SpecificationsValue) selectedValue(0);
        SpecFood specFood = value.specFood;
        ChoiceFood choiceFood = new ChoiceFood();
        // The id is the chosen spec food's id, not the food's, so each specification value is its
        // own cart item.
        choiceFood.id = specFood.foodId;
        choiceFood.foodName = specFood.foodName;
        choiceFood.price = specFood.price;
        choiceFood.originalPrice = specFood.originalPrice;
        choiceFood.packingFee = specFood.packingFee;
        choiceFood.stock = specFood.stock;
        choiceFood.quantity = 1;
        // As for foods without specs, an activity price holds for one unit.
        if (food.activity != null && !food.activity.isJsonNull()) {
            choiceFood.maxQuantity = 1;
        }
        Specs spec = new Specs();
        spec.name = food.specifications.name;
        spec.value = value.spec;
        choiceFood.newSpecs = new ArrayList<>();
        choiceFood.newSpecs.add(spec);
        if (food.attrs != null) {
            choiceFood.attrs = new ArrayList<>();
            for (int i = 0; i < food.attrs.size(); i++) {
                Specs attr = new Specs();
                attr.name = food.attrs.get(i).name;
                // Attribute i sits in group i+1, after the specification group.
                attr.value = (String) selectedValue(i + 1);
                choiceFood.attrs.add(attr);
            }
        }
        return choiceFood;
    }
}
