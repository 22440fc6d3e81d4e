/*
 * Shows the detail screen for one attraction and the ticket booking for it. The screen is filled
 * by a sticky `Attraction` event that EventBus delivers once `onStart` registers. The first such
 * event sets the title, backdrop, level, address and opening hours. It also builds two tabs, a
 * booking fragment and a web introduction, creates the ticket presenter and asks it for goods. The
 * presenter then calls back through `showProgress`, `hideProgress`, `onError` and
 * `showProductInfo`, and hands its requests over through `setSubscriptions`. Clicks on address,
 * opening time and the image area open a map, a dialog or an image preview. Collapsing the app bar
 * fades the toolbar in.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.TabsAdapter;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ImagePreviewActivity;
import com.ralrovio.android.prilalio.life.ui.common.ScrollWebFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import org.calbenor.utils.ArrayUtil;
import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class AttractionsTicketActivity extends SwipeBackActivity implements AttractionTicketContract.MainView,
        AppBarLayout.OnOffsetChangedListener {
    //景区图
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.tv_collapsing_toolbar_title)
    TextView tvCollapsingTitle;

    //景区信息
    @BindView(R.id.tv_attractions_level)
    TextView tvLeave;
    @BindView(R.id.tv_attractions_address)
    TextView tvAddress;
    @BindView(R.id.tv_attractions_open_time)
    TextView tvOpenTime;
    @BindView(R.id.tv_attractions_photo_count)
    TextView tvPhotos;
    @BindView(R.id.layout_service_guarantee)
    LinearLayout layoutServiceGuarantee;

    /**
     * Set through `setPresenter`. It is used for the `queryGoods` retry and for the product's
     * images.
     */
    private AttractionTicketContract.Presenter mPresenter;
    /**
     * Null until the first sticky event arrives. It guards `onEvent` so that only one attraction
     * ever fills the screen.
     */
    private Attraction mAttraction;

    @Override
    protected int getLayoutId() {
        return R.layout.act_attractions_ticket;
    }

    @Override
    protected void afterViews() {
        // The toolbar is made 40dp taller than the standard toolbar height.
        int toolbar_height = ViewUtils.getToolbarHeight(this) + getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        lp.height = toolbar_height;
        toolbar.setTitle("");
        toolbar.setLayoutParams(lp);
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is disabled; this layout serves only as the progress spinner behind
        // `showProgress` and `hideProgress`.
        mSwipeRefresh.setEnabled(false);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ButterKnife.findById(this, R.id.collapsing_toolbar);
        // The built-in collapsing title is turned off; `onEvent` puts the name into the toolbar
        // and into `tvCollapsingTitle` instead.
        collapsingToolbar.setTitleEnabled(false);
        // Removed again in `onDestroy`.
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void setPresenter(@NonNull AttractionTicketContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Starting a new load also dismisses any error snackbar still showing from a previous
        // attempt.
        dismissSnackbar();
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }


    @Override
    public void onError(String error) {
        // The snackbar stays up until acted on. Its action retries `queryGoods` for the current
        // attraction.
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, v -> mPresenter.queryGoods(mAttraction));
    }

    @Override
    public void showProductInfo(Product product) {
        int photoCount = ArrayUtil.getLength(product.images);
        // The photo label gets text only when there are images. The image click handler relies on
        // that text to decide whether images exist.
        if (photoCount > 0) {
            tvPhotos.setVisibility(View.VISIBLE);
            tvPhotos.setText(photoCount + "张");
        }
        int length = ArrayUtil.getLength(product.serviceGuarantee);
        if (length > 0) {
            // Old badges are removed first, so a repeat call does not add them twice.
            layoutServiceGuarantee.removeAllViewsInLayout();
            int textColor = ContextCompat.getColor(this, R.color.a1_gray);
            int margin;
            // Badge spacing shrinks as the count grows: more than 3 uses 8dp, exactly 3 uses 16dp,
            // and 1 or 2 use 24dp per side.
            if (length > 3) {
                margin = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
            } else if (length == 3) {
                margin = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
            } else {
                margin = getResources().getDimensionPixelOffset(R.dimen.dimen_24dp);
            }
            // All badges share this one layout params object.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            for (String ensuringAdmission : product.serviceGuarantee) {
                TextView textView = new TextView(this);
                textView.setTextColor(textColor);
                textView.setGravity(Gravity.CENTER);
                textView.setCompoundDrawablePadding(ViewUtils.dp(5F));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_service_guarantee, 0, 0, 0);
                // Codes not listed below still add a badge with the icon, but with no text.
                if ("ENSURING_THE_GARDEN".equals(ensuringAdmission)) {
                    textView.setText("保证入园");
                } else if ("FAST_INTO_THE_GARDEN".equals(ensuringAdmission)) {
                    textView.setText("快速入园");
                } else if ("YOU_WILL_LOSE".equals(ensuringAdmission)) {
                    textView.setText("贵就赔");
                } else if ("BACK_AT_ANY_TIME".equals(ensuringAdmission)) {
                    textView.setText("随时退");
                }
                textView.setLayoutParams(params);
                layoutServiceGuarantee.addView(textView);
            }
        } else {
            // With no guarantees, the whole row is hidden.
            layoutServiceGuarantee.setVisibility(View.GONE);
        }

    }

    @OnClick(value = {R.id.layout_address, R.id.layout_open_time, R.id.toolbar, R.id.layout_backdrop_frame})
    void onClickListener(View v) {
        // A second click in quick succession is ignored.
        if (ViewUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.layout_address:
                // The map opens only when `googleData` is present. Its latitude and longitude
                // strings are parsed to doubles for the bundle.
                if (mAttraction != null && mAttraction.googleData != null) {
                    Bundle bundle = new Bundle(4);
                    bundle.putString("label", mAttraction.name);
                    bundle.putString("_address", mAttraction.addr);
                    bundle.putDouble("lat", StringUtils.toDouble(mAttraction.googleData.get("latitude").getAsString()));
                    bundle.putDouble("lng", StringUtils.toDouble(mAttraction.googleData.get("longitude").getAsString()));
                    start(MarkMapActivity.class, bundle);
                }
                break;
            case R.id.layout_open_time:
                if (mAttraction != null) {
                    StringBuilder message = new StringBuilder();

                    // Each `openTimes` entry becomes one line: start, then " - end", then the info
                    // text, skipping any field that is missing or JSON null.
                    if (mAttraction.openTimes != null && mAttraction.openTimes.size() > 0) {
                        for (int i = 0, size = mAttraction.openTimes.size(); i < size; i++) {
                            JsonObject openTimes = mAttraction.openTimes.get(i).getAsJsonObject();
                            if (openTimes.has("sightStart") && !openTimes.get("sightStart").isJsonNull()) {
                                message.append(openTimes.get("sightStart").getAsString());
                            }
                            if (openTimes.has("sightEnd") && !openTimes.get("sightEnd").isJsonNull()) {
                                message.append(" - ").append(openTimes.get("sightEnd").getAsString()).append("\b\b");
                            }
                            if (openTimes.has("openTimeInfo") && !openTimes.get("openTimeInfo").isJsonNull()) {
                                message.append(openTimes.get("openTimeInfo").getAsString());
                            }
                            message.append("\n");
                        }
                    } else {
                        // No entries gives the message 全体开放.
                        message.append("全体开放");
                    }
                    new AlertDialog.Builder(this)
                            .setTitle("开放时间")
                            .setMessage(message)
                            .setPositiveButton(R.string.i_know, null)
                            .show();
                }
                break;
            case R.id.layout_backdrop_frame:
            case R.id.toolbar:
                // Text on `tvPhotos` means `showProductInfo` saw at least one image, so the
                // presenter's product is assumed loaded.
                if (tvPhotos.length() > 0) {
                    Bundle bundle = new Bundle(2);
                    bundle.putStringArray("_images", mPresenter.getProduct().images);
                    bundle.putString("_title", mAttraction.getName());
                    start(ImagePreviewActivity.class, bundle);
                } else {
                    UIHelper.showToast("暂无图片~");
                }
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Alpha is |offset| / total scroll range. For example, an offset of -150 on a 300px range
        // gives 0.5, and full collapse gives 1.
        float alpha = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange() * 1.0f;
        toolbar.setAlpha(alpha);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here is what delivers the sticky `Attraction` event into `onEvent`.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mAppBarLayout.removeOnOffsetChangedListener(this);
        // Cancels any backdrop loads tagged with this activity, so they do not complete into a
        // destroyed screen.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void onEvent(Attraction product) {
        // Only the first event fills the screen. Removing the sticky event stops it being
        // delivered again on later registrations.
        if (mAttraction == null) {
            mAttraction = product;
            EventBus.getDefault().removeStickyEvent(product);
            toolbar.setTitle(mAttraction.name);
            tvCollapsingTitle.setText(mAttraction.name);
            ImageView ivBackdrop = (ImageView) ButterKnife.findById(this, R.id.backdrop);
            // A non-URI image falls back to the default cover. A failed URI load also shows that
            // cover.
            if (ImageLoadFactory.isUri(mAttraction.image)) {
                Picasso.with(this).load(mAttraction.image)
                        .error(R.mipmap.ic_cover_menpiao)
                        .resize(ViewUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height))
                        .centerCrop()
                        .tag(this)
                        .into(ivBackdrop);
            } else {
                Picasso.with(this).load(R.mipmap.ic_cover_menpiao)
                        .resize(ViewUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height))
                        .centerCrop()
                        .tag(this)
                        .into(ivBackdrop);
            }
            BookTicketFragment ticketFragment = new BookTicketFragment();
            TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
            adapter.addFragment(ticketFragment, getString(R.string.book_ticket));
            // The introduction tab loads a web page keyed by the attraction's id and supplier
            // channel.
            adapter.addFragment(ScrollWebFragment.newInstance("http://web.example/info/menpiao/place?id=" + mAttraction.id + "&channel=" + mAttraction.supplier), getString(R.string.introduction));
            // `mPresenter` is used at the end of this method, so it must be set through
            // `setPresenter` by then.
            new AttractionTicketPresenter(this, ticketFragment);
            ViewPager mViewPager = (ViewPager) ButterKnife.findById(this, R.id.ticket_view_pager);
            mViewPager.setAdapter(adapter);
            TabLayout mTabLayout = (TabLayout) ButterKnife.findById(this, R.id.tab_ticket);
            mTabLayout.setupWithViewPager(mViewPager);
            if (!TextUtils.isEmpty(mAttraction.level)) {
                // The level is shown as its character count. For example, "AAAAA" becomes "5A景区".
                tvLeave.setText(mAttraction.level.length() + "A景区");
            }

            if (TextUtils.isEmpty(mAttraction.addr)) {
                tvAddress.setText("暂无地址");
            } else {
                tvAddress.setText(mAttraction.addr);
            }
            // The header shows only the first opening-time entry, appended to the view's existing
            // text. The dialog lists every entry.
            if (mAttraction.openTimes != null && mAttraction.openTimes.size() != 0) {
                JsonObject openTimes = mAttraction.openTimes.get(0).getAsJsonObject();
                if (openTimes.has("sightStart") && !openTimes.get("sightStart").isJsonNull()) {
                    tvOpenTime.append(openTimes.get("sightStart").getAsString());
                }
                if (openTimes.has("sightEnd") && !openTimes.get("sightEnd").isJsonNull()) {
                    tvOpenTime.append(" - ");
                    tvOpenTime.append(openTimes.get("sightEnd").getAsString());
                }
                if (openTimes.has("openTimeInfo") && !openTimes.get("openTimeInfo").isJsonNull()) {
                    tvOpenTime.append("\t");
                    tvOpenTime.append(openTimes.get("openTimeInfo").getAsString());
                }
            } else {
                tvOpenTime.setText("全天开放");
            }
            // Starts the goods request. Its results come back through `showProductInfo` or
            // `onError`.
            mPresenter.queryGoods(mAttraction);
        }
    }
}
