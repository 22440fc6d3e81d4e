/*
 * Shows the user's avatar and name, and routes taps on the profile, order, balance, coupon,
 * prilalio and message rows to their screens. setUserInfo reads the user from the app singleton
 * into the user field once the views are injected, and again whenever an EventBus string event
 * reports a login, an avatar or nickname change, or a logout. The profile, balance and coupon rows
 * go through checkLogin, the order row checks for an empty object id instead, and the remaining
 * two open without a check.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.CouponActivity;
import com.ralrovio.android.prilalio.life.activity.LoginActivity_;
import com.ralrovio.android.prilalio.life.activity.OrderListActivity;
import com.ralrovio.android.prilalio.life.activity.PersonalCenterActivity_;
import com.ralrovio.android.prilalio.life.activity.WalletActivity;
import com.ralrovio.android.prilalio.life.base.BaseFragment;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.ui.main.MessageActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 我的
 * Mine
 */
@EFragment(R.layout.fm_mine)
public class MineFragment extends BaseFragment {

    @ViewById(R.id.iv_mine_avatar)
    CircleImageView ivAvatar;
    @ViewById(R.id.tv_mine_name)
    TextView tvNick;

    /**
     * Refreshed on each setUserInfo; the click handlers read this copy, so they see the user as of
     * the last refresh.
     */
    private User user;
    @AfterViews
    void afterViews() {
        EventBus.getDefault().register(this);
        setUserInfo();
    }

    private void setUserInfo() {
        user = AppContext_.getInstance().getUser();
        if (user.isLogin()) {
            // default_avatar stands in for an empty URI, while loading and on failure; the image
            // is cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.default_avatar).showImageOnLoading(R.drawable.default_avatar).
                    showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true).
                    bitmapConfig(Bitmap.Config.ARGB_8888).build();

            ImageLoader.getInstance().displayImage(user.getAvatar(), ivAvatar, options);
            if(TextUtils.isEmpty(user.getNickname())) {
                // Without a nickname, the mobile number is shown with "****" overlaid between
                // positions 3 and 7.
                tvNick.setText(StringUtils.overlay(user.getMobilePhoneNumber(), "****", 3, 7));
            } else {
                tvNick.setText(user.getNickname());
            }
        } else {
            // Resetting both views means a logout event clears the previous user's name and
            // picture.
            tvNick.setText(R.string.not_login);
            ivAvatar.setImageResource(R.drawable.default_avatar);
        }
    }

    @Click(R.id.ll_head)
    void headerClick() {
        if(checkLogin())
            PersonalCenterActivity_.intent(this).start();
    }

    @Click(R.id.ll_my_order)
    void onOrderClick() {
        // This row tests for an empty object id rather than calling isLogin.
        if(TextUtils.isEmpty(user.getObjectId())) {
            LoginActivity_.intent(this).start();
        } else {
            startActivity(new Intent(getActivity(), OrderListActivity.class));
        }
    }

    @Click(R.id.ll_balance)
    void onBalanceClick() {
        if (checkLogin())
            startActivity(new Intent(getActivity(), WalletActivity.class));
    }

    @Click(R.id.ll_young_coupon)
    void onCouponClick() {
        if (checkLogin())
            startActivity(new Intent(getActivity(), CouponActivity.class));
    }


    @Click(R.id.ll_prilalio)
    void onPrilalioClick() {
        startActivity(new Intent(getActivity(), WalletActivity.class));
    }

    @Click(R.id.ll_message)
    void onMessageClick() {
        startActivity(new Intent(getActivity(), MessageActivity.class));
    }

    /**
     * Returns false after starting the login screen, so callers skip opening their own screen.
     */
    private boolean checkLogin() {
        if(user.isLogin()) {
            return true;
        } else {
            LoginActivity_.intent(this).start();
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in afterViews; without it, later events would call
        // setUserInfo against destroyed views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers every posted String here; the three matched groups all re-read the user,
     * and other strings are ignored.
     */
    public void onEvent(String message) {
        if("login_success".equals(message)){
            setUserInfo();
        } else if("change_avatar_success".equals(message) || "change_nick".equals(message)) {
            setUserInfo();
        } else if("user_logout".equals(message)) {
            setUserInfo();
        }
    }
}
