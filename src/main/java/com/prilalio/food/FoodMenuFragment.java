/*
 * Shows a restaurant's menu as a category list on the left and a sticky-header food list on the
 * right, keeps the selected count of each food row and each category badge in step, and reports
 * cart changes as Messages to the host ChoiceFoodActivity's cartHandler. Message what 1 adds a
 * food and carries its screen position in arg1 and arg2; what 2 removes one. setPresenter must run
 * before initData, which seeds the presenter with a reorder list or a cached cart and then starts
 * loading. Foods without specifications change count right away. Foods with specifications open a
 * FoodSpecDialog, whose listener does the same bookkeeping.
 */
package com.prilalio.food;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.MenuAdapter;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.food.adapter.FoodAdapter;
import com.prilalio.food.model.AgainFood;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Food;
import com.prilalio.food.model.SpecFood;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 外卖订餐菜单页
 */

public class FoodMenuFragment extends BaseFragment implements IncAndDecButton.IncOrDecListener, FoodMenuContract.View,
        StickyListHeadersListView.OnStickyHeaderChangedListener {

    @BindView(R.id.mStickylist_food_menu)
    StickyListHeadersListView mStickylist;
    @BindView(R.id.lv_food_menu)
    ListView menuList;

    /**
     * updateCategoryCount passes a food's categoryId to getItem, so a category's id must equal its
     * position in this list.
     */
    private MenuAdapter<Food.Category> categoryAdapter;
    private FoodAdapter foodAdapter;
    private FoodMenuContract.Presenter presenter;
    /**
     * The host activity's cart handler, set in onAttach and set to null in onDestroyView. Every
     * add and remove goes through it.
     */
    private Handler handler;
    /**
     * The plus button last tapped on a food with specifications. When the dialog confirms, its
     * screen position goes into the add message.
     */
    private View view;
    private int restaurantId;
    private View errorLayout;
    /**
     * Created on first use and then reused, with setFood switching it to the tapped row.
     */
    private FoodSpecDialog specDialog;
    /**
     * On confirm, it sends an add message, raises the tapped row if its itemIds contain the chosen
     * id, then copies that count to every other row listing the same id. For example, id 42
     * appears in rows 3 and 10: row 3 goes from 1 to 2, row 10 is set to 2, and each row's
     * category badge goes up by one.
     */
    FoodSpecDialog.OnSpecSelectListener specSelectListener = new FoodSpecDialog.OnSpecSelectListener() {

        @Override
        public void onSpecSelected(ChoiceFood food, int sectionPos) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            int[] location = new int[2];
            // view was set in canIncrement just before the dialog was shown.
            view.getLocationOnScreen(location);
            msg.arg1 = location[0];
            msg.arg2 = location[1];
            msg.obj = food;
            handler.sendMessage(msg);
            Food foodItem = foodAdapter.getFood(sectionPos);
            if (!ListUtils.isEmpty(foodItem.itemIds) && foodItem.itemIds.contains(food.id)) {
                foodItem.count++;
                updateFoodCount(sectionPos, true);
                updateCategoryCount(foodItem.categoryId, true);
            }
            for (int i = 0, length = foodAdapter.getCount(); i < length; i++) {
                if (sectionPos == i) continue;
                Food otherFood = foodAdapter.getFood(i);
                if (!ListUtils.isEmpty(otherFood.itemIds) && otherFood.itemIds.contains(food.id)) {
                    otherFood.count = foodItem.count;
                    updateFoodCount(i, true);
                    updateCategoryCount(otherFood.categoryId, true);
                }
            }
        }
    };

    public static FoodMenuFragment newInstance(Bundle args) {
        FoodMenuFragment fragment = new FoodMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ChoiceFoodActivity, or this cast throws.
        handler = ((ChoiceFoodActivity) context).cartHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_food_menu;
    }

    @Override
    protected void initData() {
        // Nested scrolling on both lists is only turned on for Lollipop and above.
        if (Preconditions.isLollipopOrAbove()) {
            mStickylist.getWrappedList().setNestedScrollingEnabled(true);
            menuList.setNestedScrollingEnabled(true);
        }

        restaurantId = getArguments().getInt("restaurant_id");
        // A reorder list passed in the arguments is turned into ChoiceFood items and takes the
        // place of any cached cart.
        ArrayList<AgainFood> foodList = getArguments().getParcelableArrayList("food_list");
        if (!ListUtils.isEmpty(foodList)) {
            ArrayList<ChoiceFood> foodArrayList = new ArrayList<>();
            for (AgainFood food : foodList) {
                ChoiceFood choiceFood = new ChoiceFood();
                choiceFood.quantity = food.quantity;
                choiceFood.newSpecs = food.specs;
                choiceFood.id = food.foodId;
                choiceFood.packingFee = food.packingFee;
                choiceFood.price = food.price;
                // newSpecs gets food.specs a second time here; the assignment above already set
                // the same value.
                choiceFood.newSpecs = food.specs;
                choiceFood.attrs = food.attrs;
                foodArrayList.add(choiceFood);
            }
            presenter.setChoiceFoods(foodArrayList);
        } else {
            // With no reorder list, the cart cached in RestaurantActivity.choiceFoods is restored,
            // keyed by the restaurant id as a string.
            ArrayList<ChoiceFood> choiceFoods = RestaurantActivity.choiceFoods.get(String.valueOf(restaurantId));
            if (!ListUtils.isEmpty(choiceFoods)) {
                presenter.setChoiceFoods(choiceFoods);
            }
        }

        // Choice foods are handed over before start and loadFoods, so they are in place when the
        // food list loads.
        presenter.start();
        presenter.loadFoods(restaurantId);
    }

    @Override
    public void setPresenter(FoodMenuContract.Presenter presenter) {
        // Fails on a null presenter, because initData and the click handlers use it without
        // checking.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onUpdate(rx.Subscription... messages) {
        // The presenter's Rx subscriptions are handed to BaseFragment's addSubscriptions.
        addSubscriptions(messages);
    }

    @Override
    public void onError(String errorMsg) {
        // The error layout is inflated from the ViewStub on the first error only. Later calls just
        // make it visible again.
        if (errorLayout == null) {
            ((ViewStub) getView().findViewById(R.id.mViewStub_food_menu)).inflate();
            errorLayout = getView().findViewById(R.id.layout_recycler_body);
            errorLayout.setBackgroundResource(R.color.windowBackground);
            ((ImageView) errorLayout.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
            ((TextView) errorLayout.findViewById(R.id.tv_load_state)).setText(errorMsg);
            Button doView = (Button) errorLayout.findViewById(R.id.btn_do_next);
            doView.setText("重新加载");
            doView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorLayout.setVisibility(View.GONE);
                    // Retry hides the error layout and reloads using the restaurant id from the
                    // arguments.
                    presenter.loadFoods(getArguments().getInt("restaurant_id"));
                }
            });
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCategories(final List<Food.Category> categories) {
        getView().findViewById(R.id.view_divider_line_food_menu).setVisibility(View.VISIBLE);
        /* 左侧分类列表*/
        categoryAdapter = new MenuAdapter<Food.Category>(getContext(), categories) {
            @Override
            protected void bindView(ItemViewHolder helper, Food.Category item, int position) {
                TextView actionItem = helper.getTextView(android.R.id.text1);
                actionItem.setText(item.name);
                // The category named 热销 gets a hot icon. Every other category has its drawable
                // cleared, because recycled rows keep their old drawables.
                if (TextUtils.equals(item.name, "热销")) {
                    actionItem.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_food_hot, 0, 0, 0);
                } else {
                    actionItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // bindView reads the checked position, so a row is bold only once it is rebound
                // after setItemChecked.
                if (menuList.getCheckedItemPosition() == position) {
                    actionItem.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    actionItem.setTypeface(Typeface.DEFAULT);
                }
                BadgeView badgeView = (BadgeView) helper.getView(R.id.mBadgeView);
                badgeView.setText(String.valueOf(item.foodCount));
                // A zero badge is hidden by setting alpha to 0 rather than by a hide call.
                if (item.foodCount > 0) {
                    badgeView.show();
                } else {
                    badgeView.setAlpha(0);
                }
            }
        };
        menuList.setAdapter(categoryAdapter);
    }

    @Override
    public void showAlert(String content) {
        new AlertDialog.Builder(getContext())
                .setMessage(content)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void showFoods(List<Food> foods) {

        // The adapter is told the restaurant is open only when the is_open argument equals 1.
        foodAdapter = new FoodAdapter(getContext(), foods,
                getArguments().getInt("is_open") == 1);
        mStickylist.setAdapter(foodAdapter);
        mStickylist.setDrawingListUnderStickyHeader(false);//是否将ListView在StickHeader之下绘制
        mStickylist.setAreHeadersSticky(true);
        mStickylist.setOnStickyHeaderChangedListener(this);

        mStickylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Food sectionInfo = foodAdapter.getFood(position);
                String pic = sectionInfo.pic;
                // The image URL loses any query string and gets a fixed size appended, so
                // "a.jpg?v=2" becomes "a.jpg?w=500&h=500", then opens in the gallery route. A
                // value that is not a URL shows a toast instead.
                if (Validator.isUrl(pic)) {
                    if (pic.contains("?")) {
                        pic = pic.substring(0, pic.lastIndexOf("?"));
                    }
                    pic = pic + "?w=500&h=500";
                    ARouter.getInstance()
                            .build("/image/gallery")
                            .withCharSequenceArray("_images", new String[]{pic})
                            .navigation();
                } else {
                    UiHelper.showToast("抱歉，该菜品暂无图片~");
                }
            }
        });

        // The adapter's plus and minus buttons call back into canIncrement and canDecrement.
        foodAdapter.setStepListener(this);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuList.setItemChecked(position, true);
                //暂时解决菜单与美食滚动冲突
                if (foodAdapter != null) {
                    // The sticky-header listener is detached while jumping to the section.
                    // Otherwise the scroll would fire onStickyHeaderChanged and move the category
                    // selection back. It is reattached after 200 ms; the null check covers a view
                    // destroyed in the meantime.
                    mStickylist.setOnStickyHeaderChangedListener(null);
                    int scrollPosition = foodAdapter.getPositionForSection(position);
                    mStickylist.setSelection(scrollPosition);
                    mStickylist.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mStickylist != null) {
                                mStickylist.setOnStickyHeaderChangedListener(FoodMenuFragment.this);
                            }
                        }
                    }, 200);
                }
            }
        });
        // 默认选中第一项
        menuList.setItemChecked(0, true);
    }

    /**
     * Stops the presenter before the view goes away, then clears the activity's shared handler.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.stop();
        }
        if (handler != null) {
            // removeCallbacksAndMessages(null) removes every pending message and callback on the
            // activity's handler, not only those this fragment posted.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        Context context = getContext();
        if (context != null) {
            // Cancels Picasso requests tagged with the context.
            com.squareup.picasso.Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }

    @Override
    public void onStickyHeaderChanged(final StickyListHeadersListView l, final View header, final int itemPosition, final long headerId) {
        // Maps the first item under the new sticky header to its section and checks that category
        // on the left.
        final int index = foodAdapter.getSectionForPosition(itemPosition);
        menuList.setItemChecked(index, true);
        menuList.setSelection(index);
    }

    /**
     * Returns true when the count was updated here. Returns false when a specification dialog
     * takes over.
     */
    @Override
    public boolean canIncrement(View v, int position) {
        Food food = foodAdapter.getFood(position);
        // 没有规格的菜品就放到购物车并合并计算
        if (food.specifications == null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = food;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            msg.arg1 = location[0];
            msg.arg2 = location[1];
            handler.sendMessage(msg);
            // Rows are matched by the foodId of their first specfood. Rows with no specfoods both
            // get -1, so they match each other.
            int firstFoodId = getFirstSpecId(food);
            food.count++;
            updateCategoryCount(food.categoryId, true);
            // Copies the new count to every other row with the same first-spec id, then refreshes
            // that row and its category badge. The tapped row itself is skipped.
            for (int i = 0, length = foodAdapter.getCount(); i < length; i++) {
                if (position == i) continue;
                Food sectionInfo = foodAdapter.getFood(i);
                int firstFoodId2 = getFirstSpecId(sectionInfo);
                if (firstFoodId == firstFoodId2) {
                    sectionInfo.count = food.count;
                    updateFoodCount(i, true);
                    updateCategoryCount(sectionInfo.categoryId, true);
                }
            }
            return true;
        }
        // Saved before the dialog opens, so specSelectListener can read its screen position.
        this.view = v;
        // 有规格的菜品就由弹窗选择规格
        if (specDialog == null) {
            specDialog = new FoodSpecDialog(getActivity(), food, position);
            specDialog.setOnSpecSelectListener(specSelectListener);
        } else {
            specDialog.setFood(food, position);
        }
        specDialog.show();
        return false;
    }

    @Override
    public boolean canDecrement(View v, int position) {
        Food food = foodAdapter.getFood(position);
        if (food.specifications == null) {
            // 当食物数目为0无法执行减少操作
            if (food.count == 0) {
                return false;
            }
            // 没有规格的菜品就从购物车删除并合并计算
            Message msg = handler.obtainMessage();
            // A remove message carries only the food, with no screen position.
            msg.what = 2;
            msg.obj = food;
            handler.sendMessage(msg);
            int firstFoodId = getFirstSpecId(food);
            food.count--;
            updateCategoryCount(food.categoryId, false);
            for (int i = 0, length = foodAdapter.getCount(); i < length; i++) {
                if (position == i) continue;
                Food sectionInfo = foodAdapter.getFood(i);
                int firstFoodId2 = getFirstSpecId(sectionInfo);
                if (firstFoodId == firstFoodId2) {
                    sectionInfo.count = food.count;
                    updateCategoryCount(sectionInfo.categoryId, false);
                    updateFoodCount(i, false);
                }
            }
            return true;
        }
        // Foods with specifications cannot be decremented here. A tinted tip is shown for 1000 ms
        // at a 65 by 30 dp offset, and false is returned.
        Drawable triangle = ContextCompat.getDrawable(getActivity(), R.drawable.ic_tips_right_pop);
        DrawableCompat.setTint(DrawableCompat.wrap(triangle),
                ContextCompat.getColor(getActivity(), R.color.alpha_black_80));
        new prilalio.common.widget.TipPopup(getActivity(), triangle, "多规格商品只能去购物车删除哦")
                .show(v, DisplayUtils.dpToPx(65),
                        DisplayUtils.dpToPx(30), 1000L);
        return false;
    }

    @Override
    public void updateFoodCounts(int foodId, boolean isAdd, ArrayList<ChoiceFood> foods) {
        // foods 为空时同步单个菜品的数量，否则将所有菜单数量重置
        if (foods == null) {
            // count holds the result of the first matching row; later matches copy it. For
            // example, rows 2 and 7 hold the id with count 3: on add, row 2 becomes 4 and row 7 is
            // set to 4.
            int count = 0;
            for (int i = 0, length = foodAdapter.getCount(); i < length; i++) {
                Food sectionInfo = foodAdapter.getFood(i);
                if (ListUtils.isEmpty(sectionInfo.itemIds)) continue;
                if (sectionInfo.itemIds.contains(foodId)) {
                    if (count == 0) {
                        if (isAdd) {
                            sectionInfo.count++;
                        } else {
                            sectionInfo.count--;
                        }
                        count = sectionInfo.count;
                    } else {
                        sectionInfo.count = count;
                    }
                    updateFoodCount(i, isAdd);
                    updateCategoryCount(sectionInfo.categoryId, isAdd);
                }
            }
        } else {
            // The reset branch: for each cart food, visible rows whose specfoods hold its id are
            // stepped down by its quantity. Every row's count is then zeroed, the quantity is
            // cleared, and all category badges are reset and redrawn.
            int length = foodAdapter.getCount();
            for (ChoiceFood choiceFood : foods) {
                for (int position = 0; position < length; position++) {
                    Food sectionInfo = foodAdapter.getFood(position);
                    List<SpecFood> specfoods = sectionInfo.specfoods;
                    if (!ListUtils.isEmpty(specfoods)) {
                        for (int i = 0; i < specfoods.size(); i++) {
                            SpecFood specFood = specfoods.get(i);
                            if (specFood.foodId == choiceFood.id) {
                                int firstVisiblePos = mStickylist.getFirstVisiblePosition();
                                // Rows above the first visible one have no child view, so they
                                // only get their stored count reset.
                                if (position - firstVisiblePos >= 0) {
                                    View foodSpecView = mStickylist.getListChildAt(position - firstVisiblePos);
                                    // 更新右侧菜品数量
                                    foodAdapter.decrementCount(foodSpecView, choiceFood.quantity);
                                }
                                break;
                            }
                        }
                    }
                    sectionInfo.count = 0;
                }
                choiceFood.quantity = 0;
            }
            for (Food.Category category : categoryAdapter.getItems()) {
                category.foodCount = 0;
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only categories whose id is not 0 are counted. Only the badge of a visible row is redrawn
     * here; off-screen rows show the new foodCount when they are next bound.
     */
    private void updateCategoryCount(int categoryId, boolean isAdd) {
        Food.Category category = categoryAdapter.getItem(categoryId);
        if (category.id != 0) {
            if (isAdd) {
                category.foodCount++;
            } else {
                category.foodCount--;
            }
            // 获取目标第一个可见项
            int firstVisiblePos = menuList.getFirstVisiblePosition();
            // 获取要更新项的View
            if (categoryId - firstVisiblePos >= 0) {
                View leftView = menuList.getChildAt(categoryId - firstVisiblePos);
                // 更新左侧类别数量
                categoryAdapter.setBadgeCount(leftView, category.foodCount);
            }
        }
    }

    /**
     * 更新某一项已选数量
     */
    private void updateFoodCount(int itemPosition, boolean isAdd) {
        // Converts the adapter position into a child index of the visible list and skips rows
        // scrolled above it.
        int firstVisiblePos = mStickylist.getFirstVisiblePosition();
        if (itemPosition - firstVisiblePos >= 0) {
            View view = mStickylist.getListChildAt(itemPosition - firstVisiblePos);
            // 更新右侧菜品数量
            foodAdapter.stepCount(view, itemPosition, isAdd);
        }
    }

    /**
     * Returns -1 when the food is null or has no specfoods; otherwise the foodId of its first
     * specfood.
     */
    private int getFirstSpecId(Food food) {
        int id = -1;
        if (food == null) {
            return id;
        }
        if (ListUtils.isEmpty(food.specfoods)) {
            return id;
        }
        return food.specfoods.get(0).foodId;
    }
}
