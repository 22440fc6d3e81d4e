/*
 * Rebuilds a past order from its JSON details by parsing the restaurant and two item lists, then
 * taking one of three paths. If no item still matches, a dialog offers to open the restaurant
 * menu. If every item matches, a cart is posted as a sticky event and the order screen opens.
 * Otherwise a dialog offers the menu with the matching items passed along. None of this runs
 * unless the restaurant is present and open.
 */
package com.prilalio.food.service;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.food.model.AgainFood;
import com.prilalio.food.model.Cart;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 外卖模块开放的服务方法
 */
@Route(path = "/waimai/service")
public class FoodServiceImpl implements FoodService {
    /**
     * Required by the provider interface; this service needs no setup.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * 重新下单的逻辑
     */
    @Override
    public void againFood(JsonObject orderDetail) {
        final Restaurant restaurant = GsonUtils.fromJson(orderDetail.get("restaurantInfo"), Restaurant.class);
        // Stops on a missing restaurant or on any isOpen value other than 1, so the later steps
        // never see a null restaurant.
        if (null == restaurant || restaurant.isOpen != 1) {
            UiHelper.showToast("该商家已下线");
            return;
        }
        // The anonymous subclass keeps the generic list type at runtime, so Gson can build an
        // ArrayList of AgainFood.
        TypeToken<ArrayList<AgainFood>> foodTypeToken = new TypeToken<ArrayList<AgainFood>>() {};//相当于创建一个Type类型对象
        final ArrayList<AgainFood> matchFoods = GsonUtils.fromJsonWithType(orderDetail.get("matchFoodInfo"), foodTypeToken.getType());
        final ArrayList<AgainFood> mismatchFoods = GsonUtils.fromJsonWithType(orderDetail.get("mismatchFoodInfo"), foodTypeToken.getType());
        // This check comes first, so an empty matched list takes this branch even when the
        // mismatched list is also empty.
        if (ListUtils.isEmpty(matchFoods)) {
            //所有的food都下线
            new AlertDialog.Builder(BaseApplication.getInstance().getRootActivity()).setMessage("货品已下线").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ARouter.getInstance().build("/waimai/menu").withParcelable("_restaurant", restaurant).navigation();
                }
            }).setNegativeButton("不用了", null).show();
        } else if (ListUtils.isEmpty(mismatchFoods)) {
            //全部的food都没有下线
            List<Cart.CarFood> foodList = new ArrayList<>(matchFoods.size());
            // Each matched item becomes a cart entry that carries only its food id and quantity.
            for (AgainFood matchFood : matchFoods) {
                Cart.CarFood carFood = new Cart.CarFood();
                carFood.id = matchFood.foodId;
                carFood.quantity = matchFood.quantity;
                foodList.add(carFood);
            }
            Cart cart = new Cart();
            cart.foodList = foodList;
            cart.restaurantId = restaurant.restaurantId;
            cart.isOnlinePaid = restaurant.isOnlinePaid;
            User user = BaseApplication.getCurrentUser();
            cart.userId = user.getId();
            cart.mobile = user.getPhone();
            // The cart is posted as a sticky event so that the order screen can still receive it
            // after opening, even though it subscribes after the post.
            EventBus.getDefault().postSticky(cart);
            ARouter.getInstance().build("/waimai/order").withParcelable("_restaurant", restaurant).navigation();
        } else {
            new AlertDialog.Builder(BaseApplication.getInstance().getRootActivity()).setMessage("部分货品已下线").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the matched items are forwarded to the menu, under the key food_list.
                    ARouter.getInstance().build("/waimai/menu").withParcelable("_restaurant", restaurant).withParcelableArrayList("food_list", matchFoods).navigation();
                }
            }).setNegativeButton("不用了", null).show();
        }
    }
}
