/*
 * Defines the four tabs of the home screen in declaration order, each pairing a numeric id with an
 * icon drawable, a title string resource and the fragment class that shows the tab's content.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import com.ralrovio.android.prilalio.life.R;

public enum HomeTab {

    //生活
    LIFE(0, R.drawable.tab_icon_life, R.string.found_life, LifeFragment.class),

    //品牌
    BRAND(1, R.drawable.tab_icon_brand, R.string.brand, AllFragment.class),

    //订单
    ORDER(2, R.drawable.tab_icon_order, R.string.order, OrderListFragment.class),

    //我的
    MINE(3, R.drawable.tab_icon_mine, R.string.mine, MineFragment.class);

    /**
     * Ids run 0 to 3 and equal each constant's ordinal, so either one can index the tabs.
     */
    private int id;
    private int iconRes;
    private int titleRes;
    private Class<?> fragmentClass;

    HomeTab(int id, int iconRes, int titleRes, Class<?> clz) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.fragmentClass = clz;
    }

    public int getId() {
        return id;
    }

    public int getResIcon() {
        return iconRes;
    }

    public int getResTitle() {
        return titleRes;
    }

    public Class<?> getClz() {
        return fragmentClass;
    }
}
