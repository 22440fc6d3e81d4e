/*
 * Lists four tabs, each pairing a numeric id, an icon drawable and a title string resource with
 * the fragment class read back through getClz().
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import com.ralrovio.android.prilalio.life.R;

public enum MainTab {

    /**
     * Ids 0 to 3 follow declaration order, so getId() equals ordinal() here; reordering constants
     * without renumbering breaks that match.
     */
    LIFE(0, R.drawable.tab_icon_life, R.string.found_life, LifeFragment.class),

    BRAND(1, R.drawable.tab_icon_brand, R.string.brand, AllFragment.class),

    ORDER(2, R.drawable.tab_icon_order, R.string.order, OrderListFragment.class),

    MINE(3, R.drawable.tab_icon_mine, R.string.mine, MineFragment.class);

    private int id;

    private int resIcon;

    private int resTitle;

    private Class<?> clz;

    MainTab(int id, int resIcon, int resTitle, Class<?> clz) {
        this.id = id;
        this.resIcon = resIcon;
        this.resTitle = resTitle;
        this.clz = clz;
    }

    public int getId() {
        return id;
    }

    public int getResIcon() {
        return resIcon;
    }

    public int getResTitle() {
        return resTitle;
    }

    public Class<?> getClz() {
        return clz;
    }
}
