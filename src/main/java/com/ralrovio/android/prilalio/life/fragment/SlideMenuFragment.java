/*
 * Side menu that shows the current user's avatar and nickname above a list of menu entries. Taps
 * lead to the login screen, the personal center, or the activity of the tapped entry. The user
 * field is a snapshot taken from the app context by refreshUserInfo, and the click handlers decide
 * login state from it. While the view exists the fragment is registered with EventBus, and the
 * login, profile-change and logout string events refresh the header. The share dialog is created
 * on first use and discarded when the view is destroyed.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.LoginActivity_;
import com.ralrovio.android.prilalio.life.activity.PersonalCenterActivity_;
import com.ralrovio.android.prilalio.life.adapter.MenuItemAdapter;
import com.ralrovio.android.prilalio.life.base.BaseFragment;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.model.MenuItemInfo;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.widget.view.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fm_slide_menu)
public class SlideMenuFragment extends BaseFragment {
    @ViewById(R.id.iv_user)
    SelectableRoundedImageView avatarView;
    @ViewById(R.id.tv_nick)
    TextView nickNameView;
    @ViewById(R.id.menu_list)
    ListView menuList;
    /**
     * Kept across view recreation: it is built only once and reattached to each new list.
     */
    private MenuItemAdapter menuAdapter;

    /**
     * Replaced on every refreshUserInfo call, so the click handlers see the state from the last
     * refresh.
     */
    private User user;
    private ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        // Registers for events on every view creation; onDestroyView() unregisters, so the two calls stay
        // paired.
        EventBus.getDefault().register(this);
        if (menuAdapter == null) {
            menuAdapter = new MenuItemAdapter(getActivity(), MenuItemInfo.getMenuInfo());
        }
        menuList.setAdapter(menuAdapter);
        refreshUserInfo();
    }

    public void refreshUserInfo(){
        user = AppContext_.getInstance().getUser();
        // A verified phone number counts as logged in. Otherwise the header shows the
        // not-logged-in text and the default avatar.
        if (user.isMobilePhoneVerified()) {
            // The default avatar is shown for an empty URI, while loading and on failure. Images
            // are cached on disk only, not in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.mipmap.default_avatar).
                    showImageOnLoading(R.mipmap.default_avatar).
                    showImageOnFail(R.mipmap.default_avatar).
                    cacheInMemory(false).
                    cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, options);
            if (StringUtils.isEmpty((CharSequence) user.getNickname())) {
                // With no nickname, shows the phone number passed through StringUtils.maskMiddle
                // with the mask "****" and bounds 3 and 7.
                nickNameView.setText(StringUtils.maskMiddle(user.getMobilePhoneNumber(), "****", 3, 7));
            } else {
                nickNameView.setText(user.getNickname());
            }
        } else {
            nickNameView.setText(R.string.not_login);
            avatarView.setImageResource(R.mipmap.default_avatar);
        }
    }

    @Click(R.id.ll_user_box)
    void onUserBoxClick() {
        // Same login test as the header: verified users open the personal center, others open
        // login.
        if (user.isMobilePhoneVerified()) {
            PersonalCenterActivity_.intent(this).start();
        } else {
            LoginActivity_.intent(this).start();
        }
    }

    @ItemClick(R.id.menu_list)
    void onMenuItemClick(int position) {
        // Only the first two entries need a login. For example, position 2 opens its activity even
        // for a user who is not logged in, while position 0 redirects to login.
        if ((position == 0 || position == 1)&&!user.isMobilePhoneVerified()){
            LoginActivity_.intent(this).start();
        }else {
            startActivity(new Intent(getActivity(), menuAdapter.getMenuItem(position).getActivityClass()));
        }
    }



    @Click(R.id.tv_invite_friend)
    void onShareClick() {
        if (shareDialog == null) {
            // The dialog is created lazily and reused; onDestroyView() cancels it and clears the reference.
            shareDialog = new ShareDialog(getActivity(), getActivity());
        }
        shareDialog.show();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView(), matching the register call in initViews.
        EventBus.getDefault().unregister(this);
        if (shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * EventBus delivers posted String events to this method. Login, avatar or nick change, and
     * logout all redraw the header, and other strings are ignored.
     */
    public void onEvent(String event) {
        if ("login_success".equals(event)) refreshUserInfo();
        else if ("change_avatar_success".equals(event)||"change_nick".equals(event)){
            refreshUserInfo();
        }else if ("user_logout".equals(event)){
            refreshUserInfo();
        }
    }

}
