/*
 * Shows the profile tab: the avatar with a header background drawn from it, the nickname or masked
 * phone, the available coupon count and the unread-message badge. Taps open the profile, settings,
 * coupon, common-use and message screens. The view tree is inflated once and reused. Each
 * onViewCreated re-reads the user only if the user id changed, loads coupons for logged-in users,
 * recounts unread messages in the local database and registers for EventBus events. onDestroyView
 * unregisters those events and cancels the coupon request. Login, logout, avatar and nickname
 * events redraw the user, UpdateEvent reloads coupons, and message_read lowers the badge.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.prilalio.greendao.MessageDao;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.image.CropTransformation;
import prilalio.common.widget.MineHeaderLayout;
import prilalio.common.widget.view.BadgeView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.main.CommonUseActivity;
import com.ralrovio.android.prilalio.life.ui.main.MessageActivity;
import com.ralrovio.android.prilalio.life.ui.main.PersonalCenterActivity;
import com.ralrovio.android.prilalio.life.ui.main.SettingActivity;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Survives onDestroyView, so onCreateView hands back the same view with its bound widgets
     * instead of inflating again.
     */
    private View rootView;
    private SelectableRoundedImageView ivAvatar;
    private TextView tvNick;
    private TextView couponCountText;
    /**
     * Snapshot of AppContext's user taken by refreshUser; checkLogin and the coupon and device
     * calls read this copy, not AppContext.
     */
    private User currentUser;
    private MineHeaderLayout headerLayout;
    private BadgeView mBadgeView;
    /**
     * Holds the latest coupon request so onDestroyView can cancel it.
     */
    private Subscription couponSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // the view is created once and reused when the fragment is shown again
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_mine, container, false);

            headerLayout = (MineHeaderLayout) rootView.findViewById(R.id.layout_mine_header);

            ivAvatar = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_mine_avatar);
            tvNick = (TextView) rootView.findViewById(R.id.tv_mine_name);
            couponCountText = (TextView) rootView.findViewById(R.id.tv_my_coupon_count);
            mBadgeView = (BadgeView) rootView.findViewById(R.id.mBadgeView);
            rootView.findViewById(R.id.iv_btn_setting).setOnClickListener(this);
            ivAvatar.setOnClickListener(this);
            rootView.findViewById(R.id.layout_my_coupons).setOnClickListener(this);
            rootView.findViewById(R.id.layout_common_use).setOnClickListener(this);
            rootView.findViewById(R.id.layout_message).setOnClickListener(this);
        }

        // A reused view may still be attached to the container it was added to before; detaching
        // it avoids the "child already has a parent" IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On the first pass currentUser is null, so refreshUser always runs and the isLogin call
        // below cannot hit a null. Later passes refresh only when the signed-in id differs, for
        // example after switching accounts.
        if (currentUser == null || !TextUtils.equals(currentUser.getId(), AppContext.getCurrentUser().getId())) {
            refreshUser();
        }

        if (currentUser.isLogin()) {
            loadCouponCount();
        }

        // number of unread messages
        long count = BaseApplication.getDaoSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Read.eq(false)).buildCount().count();
        if (count > 0) {
            mBadgeView.setText(String.valueOf(count));
            mBadgeView.show();
        } else {
            mBadgeView.hide();
        }

        // Registered on each view creation and paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    private void refreshUser() {
        currentUser = AppContext.getCurrentUser();
        if (currentUser.isLogin()) {
            if (TextUtils.isEmpty(currentUser.getAvatar())) {
                ivAvatar.setImageResource(R.mipmap.default_avatar);
                headerLayout.setBackgroundResource(R.mipmap.ic_cover_mine);
            } else {
                // The avatar is loaded first, resized to mine_avatar_dimen. Only if that succeeds
                // is the same URL loaded again through CropTransformation into the header; a
                // failure in either step leaves ic_cover_mine as the header.
                Picasso.with(getContext())
                        .load(currentUser.getAvatar())
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar)
                        .resizeDimen(R.dimen.mine_avatar_dimen, R.dimen.mine_avatar_dimen)
                        .centerCrop().tag(this)
                        .into(ivAvatar, new Callback() {
                            @Override
                            public void onSuccess() {
                                Picasso.with(getContext())
                                        .load(currentUser.getAvatar())
                                        .error(R.mipmap.ic_cover_mine)
                                        .transform(new CropTransformation())
                                        .into(headerLayout);
                            }

                            @Override
                            public void onError() {
                                headerLayout.setBackgroundResource(R.mipmap.ic_cover_mine);
                            }
                        });
            }

            // without a nickname, show the phone number with its middle digits masked
            if (TextUtils.isEmpty(currentUser.getNickname())) {
                tvNick.setText(FormatUtils.replaceRange(currentUser.getPhone(), "****", 3, 7));
            } else {
                tvNick.setText(currentUser.getNickname());
            }

            // Cleared so that a count from the previous user is not shown until loadCouponCount
            // fills it in.
            couponCountText.setText("");

        } else {
            ivAvatar.setImageResource(R.mipmap.default_avatar);
            headerLayout.setBackgroundResource(R.mipmap.ic_cover_mine);
            tvNick.setText(R.string.not_login);
            couponCountText.setText(R.string.not_login);
        }
    }

    private void loadCouponCount() {
        // The request carries no parameters; the map is only sized for one entry.
        android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>(1);
        couponSubscription = ApiClient.of().getCommonApi().getCoupons(params)
                .map(new rx.functions.Func1<Result<JsonObject>, Integer>() {
                    @Override
                    public Integer call(Result<JsonObject> result) {
                        // Any non-zero code, missing data or missing availableNum gives 0. For
                        // example, code 0 with data {"availableNum":3} shows "3", while code 1
                        // shows "0".
                        return result.code == 0 && result.data != null && result.data.has("availableNum") ?
                                result.data.get("availableNum").getAsInt() : 0;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        couponCountText.setText(integer + "");
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                        // Every error is logged, but only a NullPointerException also shows a
                        // toast.
                        if (throwable instanceof NullPointerException) {
                            UiHelper.showToast(throwable.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Taps that DisplayUtils treats as a fast double click are dropped before any screen
        // opens.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_mine_avatar:
                // The profile, coupons and common-use entries require login; settings and messages
                // open for anyone.
                if (checkLogin()) {
                    startActivity(new Intent(getContext(), PersonalCenterActivity.class));
                }
                break;
            case R.id.iv_btn_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.layout_my_coupons:
                if (checkLogin()) {
                    Router.openMainWeb("https://app.example/coupon");
                }
                break;
            case R.id.layout_common_use:
                if (checkLogin()) {
                    startActivity(new Intent(getContext(), CommonUseActivity.class));
                }
                break;
            case R.id.layout_message:
                startActivity(new Intent(getContext(), MessageActivity.class));
                break;
        }
    }

    /**
     * Reads the cached currentUser. When it is logged out, this starts the login flow and returns
     * false so the caller opens nothing.
     */
    private boolean checkLogin() {
        if (!currentUser.isLogin()) {
            Router.login();
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        // Cancelling stops the coupon callback from writing into the kept views after this view is
        // gone.
        if (couponSubscription != null && !couponSubscription.isUnsubscribed()) {
            couponSubscription.unsubscribe();
            couponSubscription = null;
        }

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateEvent updateEvent) {
        if (updateEvent.update) {
            // Reloads after a 500 ms delay; couponCountText is non-null only once onCreateView has
            // built the view tree.
            tvNick.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (couponCountText != null) {
                        loadCouponCount();
                    }
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("login_success".equals(event)) {
            // refreshUser runs first so that currentUser is the new user before loadCouponCount
            // and bindDevice use it.
            refreshUser();

            // The bound flag is reset, then set again through markBound only when bindDevice
            // answers with code 0; errors are logged and the flag stays false.
            DeviceIdStore.setBound(false);
            loadCouponCount();

            ApiClient.of().getCommonApi().bindDevice(currentUser.getId())
                    .subscribe(new rx.functions.Action1<Result>() {
                        @Override
                        public void call(Result result) {
                            if (result.code == 0) {
                                DeviceIdStore.markBound();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    });

        } else if ("change_avatar_success".equals(event) || "change_nick".equals(event)) {
            refreshUser();
        } else if ("user_logout".equals(event)) {
            // After logout, refreshUser resets the avatar, header and texts to the logged-out
            // defaults.
            refreshUser();
        } else if (TextUtils.equals("message_read", event)) {
            // Each read message lowers the badge by one, and the badge is hidden once its text
            // becomes "0". For example, 1 unread goes to 0 and the badge hides.
            mBadgeView.subtractCount(1);
            if (TextUtils.equals(mBadgeView.getText(), "0")) {
                mBadgeView.hide();
            }
        }
    }
}
