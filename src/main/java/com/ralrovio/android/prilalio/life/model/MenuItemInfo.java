/*
 * Defines menu entries, each pairing an icon resource id, a text resource id and the activity
 * class to open. getMenuInfo builds the fixed list in display order: the order, wallet, feedback
 * and setting entries. The setters exist only to fill each entry; the getters give a row its icon
 * and label and the screen to start.
 */
package com.ralrovio.android.prilalio.life.model;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.FeedbackActivity_;
import com.ralrovio.android.prilalio.life.activity.OrderActivity;
import com.ralrovio.android.prilalio.life.activity.SettingActivity_;
import com.ralrovio.android.prilalio.life.activity.WalletActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuItemInfo {
    /**
     * iconRes and textRes hold Android resource ids, not the drawables or text themselves, and
     * stay 0 until set.
     */
    private int iconRes;
    private Class<?> activityClass;
    private int textRes;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public int getTextRes() {
        return textRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }

    /**
     * Builds a new list on every call, so one caller's edits never reach another caller's list;
     * every call returns exactly four fresh entries.
     */
    public static List<MenuItemInfo> getMenuInfo() {

        List<MenuItemInfo> menuItemInfoList = new ArrayList<>();
        MenuItemInfo itemInfo = new MenuItemInfo();
        itemInfo.setIconRes(R.mipmap.ic_menu_order);
        itemInfo.setTextRes(R.string.my_order);
        itemInfo.setActivityClass(OrderActivity.class);
        menuItemInfoList.add(itemInfo);

        itemInfo = new MenuItemInfo();
        itemInfo.setIconRes(R.mipmap.ic_menu_wallet);
        itemInfo.setTextRes(R.string.my_wallet);
        itemInfo.setActivityClass(WalletActivity.class);
        menuItemInfoList.add(itemInfo);

        itemInfo = new MenuItemInfo();
        itemInfo.setIconRes(R.mipmap.ic_menu_feedback);
        itemInfo.setTextRes(R.string.setting_feedback);
        itemInfo.setActivityClass(FeedbackActivity_.class);
        menuItemInfoList.add(itemInfo);

        itemInfo = new MenuItemInfo();
        itemInfo.setIconRes(R.mipmap.ic_menu_setting);
        itemInfo.setTextRes(R.string.action_settings);
        itemInfo.setActivityClass(SettingActivity_.class);
        menuItemInfoList.add(itemInfo);

        return menuItemInfoList;
    }
}
