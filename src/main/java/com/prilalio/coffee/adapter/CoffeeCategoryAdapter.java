/*
 * Shows a list of product categories in a RecyclerView, one card per category. Each card shows the
 * category name with a left icon picked by keywords in that name, plus a stack of child rows, one
 * per coffee, each with its name and a price formatted by FormatUtils.formatYuan. The list passed
 * to the constructor is kept by reference, and getItemCount reads its size on every call.
 */
package com.prilalio.coffee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.coffee.R;
import com.prilalio.coffee.model.CoffeeSession;

import java.util.ArrayList;

public class CoffeeCategoryAdapter extends RecyclerView.Adapter {

  /**
   * The same list object the caller passed in. Card count and contents follow whatever that list
   * holds at bind time.
   */
  private ArrayList<CoffeeSession.ProductModel> productModels;

  private LayoutInflater inflater;

  public CoffeeCategoryAdapter(Context context,
      ArrayList<CoffeeSession.ProductModel> productModels) {
    inflater = LayoutInflater.from(context);
    this.productModels = productModels;
  }

  /**
   * Every card uses one layout, so viewType is not used.
   */
  @Override public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createCategoryHolder(parent, viewType);
  }

  public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
    return new CategoryHolder(
        inflater.inflate(R.layout.layout_item_coffee, parent, false));
  }

  /**
   * The cast holds because onCreateViewHolder only ever creates CategoryHolder instances.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindCategory((CategoryHolder) holder, position);
  }

  public void bindCategory(CategoryHolder holder, int position) {
    CoffeeSession.ProductModel productModel = productModels.get(position);
    // A recycled holder still carries the rows from the category it showed before. Clearing it
    // first stops rows from piling up or mixing between categories.
    holder.menuLayout.removeAllViews();
    // Only a named category gets its text, icon and menu rows, since the row loop sits inside this
    // check.
    if (!TextUtils.isEmpty(productModel.name)) {
      holder.categoryName.setText(productModel.name);
      // Keywords are tested in this order and the first match wins. A name holding both this
      // keyword and the next one gets this branch's icon. A name matching none falls through to
      // the final else icon.
      if (productModel.name.contains("经典咖啡")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_jingdian, 0,
            0, 0);
      } else if (productModel.name.contains("星冰乐")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_xingbingle,
            0, 0, 0);
      } else if (productModel.name.contains("茶饮")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_caying, 0, 0,
            0);
      } else if (productModel.name.contains("面包")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_mianbao, 0, 0,
            0);
      } else if (productModel.name.contains("蛋糕")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_dangao, 0, 0,
            0);
      } else if (productModel.name.contains("简餐") || productModel.name.contains("沙拉")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_jiancan, 0, 0,
            0);
      } else if (productModel.name.contains("新品")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_xinping, 0, 0,
            0);
      } else if (productModel.name.contains("杯子")) {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_beizi, 0, 0,
            0);
      } else {
        holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coffee_qita, 0, 0,
            0);
      }
      // A null or empty coffee list leaves the card with only its header.
      if (!ListUtils.isNullOrEmpty(productModel.coffeeModels)) {
        for (CoffeeSession.CoffeeModel coffeeModel : productModel.coffeeModels) {
          // Passing menuLayout as the parent with attachToRoot false gives the row that layout's
          // params. The addView call below then attaches it exactly once.
          View item_coffee_menu =
              inflater.inflate(R.layout.item_coffee_menu, holder.menuLayout, false);
          ((TextView) item_coffee_menu.findViewById(R.id.tv_coffee_name)).setText(
              coffeeModel.productName);
          ((TextView) item_coffee_menu.findViewById(R.id.tv_coffee_price)).setText(
              FormatUtils.formatYuan(coffeeModel.price));
          holder.menuLayout.addView(item_coffee_menu);
        }
      }
    }
  }

  @Override public int getItemCount() {
    return productModels.size();
  }

  /**
   * Looks up the card's list container and name text once per inflated card so rebinding does not
   * search the view tree again.
   */
  static class CategoryHolder extends RecyclerView.ViewHolder {
    LinearLayout menuLayout;

    TextView categoryName;

    CategoryHolder(View itemView) {
      super(itemView);
      menuLayout = (LinearLayout) itemView.findViewById(R.id.layout_coffee_list);
      categoryName = (TextView) itemView.findViewById(R.id.tv_coffee_category_name);
    }
  }
}
