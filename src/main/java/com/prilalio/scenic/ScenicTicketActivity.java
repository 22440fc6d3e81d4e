/*
 * Shows one scenic spot's detail screen: a collapsing header with cover image, name, level,
 * address and opening time, plus a pager holding a booking fragment and a web introduction. The
 * spot arrives either as a sticky Scenic event from EventBus or as JSON in the "_extras" intent
 * extra. Both paths end in onEvent, which sets the screen up once and asks the presenter to load
 * the product. The presenter reports back through the TicketView methods: progress, errors with a
 * retry action, and showProduct, which fills in the photo count and the service guarantee tips.
 * Clicks on the header, address and opening time open the image preview, a map or a dialog, using
 * both the scenic and the loaded product.
 */
package com.prilalio.scenic;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.fragment.ScrollWebFragment;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.MultiSwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.scenic.model.Product;
import com.prilalio.scenic.model.Scenic;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * Registered under the same route path that ScenicSearchActivity navigates to after posting its
 * sticky Scenic.
 */
@Route(path = "/menpiao/ticket")
public class ScenicTicketActivity extends SwipeBackActivity implements AppBarLayout.OnOffsetChangedListener, TicketContract.TicketView {

    @BindView(R.id.layout_service_guarantee)
    LinearLayout layoutServiceGuarantee;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_attractions_address)
    TextView tvAddress;

    @BindView(R.id.tv_collapsing_toolbar_title)
    TextView tvCollapsingTitle;

    @BindView(R.id.tv_attractions_level)
    TextView tvLeave;

    @BindView(R.id.tv_attractions_open_time)
    TextView tvOpenTime;

    @BindView(R.id.tv_attractions_photo_count)
    TextView tvPhotos;
    /**
     * Assigned only through setPresenter, which onSuccess also calls; the loadProduct and
     * getProduct calls below assume it has been set.
     */
    private TicketContract.TicketPresenter presenter;
    /**
     * Holds the first Scenic delivered to onEvent; it stays null until then, and once it is set
     * any later events are ignored.
     */
    private Scenic scenic;

    @Override
    public void onSuccess(Object pO) {
        // The object handed over is cast to a presenter, so any other type passed here fails with
        // ClassCastException.
        setPresenter((TicketContract.TicketPresenter) pO);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_scenic_ticket;
    }

    @Override
    protected void initView() {
        int actionBarSize = DisplayUtils.getActionBarSize(this);
        int toolbarIconSize = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        // The toolbar is made taller than the action bar by the 40dp dimension; for example, an
        // action bar of 168 px plus 120 px gives 288 px.
        int toolbarHeight = actionBarSize + toolbarIconSize;
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) this.toolbar.getLayoutParams();
        layoutParams.height = toolbarHeight;
        this.toolbar.setTitle("");
        this.toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(this.toolbar);
        this.mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is disabled; the layout serves only as the progress spinner driven by
        // showProgress and hideProgress.
        this.mSwipeRefresh.setEnabled(false);
        this.mAppBarLayout.addOnOffsetChangedListener(this);
        Intent extras = getIntent();
        // When launched with a JSON "_extras" extra, the Scenic is built from it and passed
        // straight to onEvent, reusing the sticky-event setup. In that case the supplier is taken
        // from its own extra.
        if (extras.hasExtra("_extras")) {
            Scenic model = GsonUtils.fromJson(extras.getStringExtra("_extras"), Scenic.class);
            model.supplier = extras.getStringExtra("supplier");
            onEvent(model);
        }
    }

    public void setPresenter(TicketContract.TicketPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscriptions(Subscription... subscriptions) {
        registerSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UiHelper.setRefreshingDelayed(this.mSwipeRefresh, true);
        onLoadingStarted();
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(this.mSwipeRefresh, false);
    }

    @Override
    public void onError(String message) {
        // The retry action reloads the product for the current scenic field, so it relies on
        // onEvent having set it.
        showSnackbar(this.toolbar, message, -2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScenicTicketActivity.this.presenter.loadProduct(ScenicTicketActivity.this.scenic);
            }
        });
    }

    @Override
    public void showProduct(Product product) {
        int imageSize = ArrayUtils.size(product.images);
        // The photo label gets text only when there are images, and onClickListener later reads
        // that text to decide whether a preview can open.
        if (imageSize > 0) {
            this.tvPhotos.setVisibility(View.VISIBLE);
            this.tvPhotos.setText(String.format("%1$s张照片", Integer.valueOf(imageSize)));
        }
        if (ArrayUtils.size(product.serviceGuaranteeTips) > 0) {
            // Existing tips are removed first so that a repeated showProduct call does not append
            // duplicates.
            this.layoutServiceGuarantee.removeAllViewsInLayout();
            int grayColor = ContextCompat.getColor(this, R.color.a1_gray);
            int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
            // One LayoutParams instance is shared by all tip views. Each view gets horizontal
            // margins of the 8dp dimension and vertical padding of half of it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            String[] tips = product.serviceGuaranteeTips;
            for (String tip : tips) {
                TextView tvTip = new TextView(this);
                tvTip.setTextColor(grayColor);
                tvTip.setGravity(Gravity.CENTER);
                tvTip.setPadding(padding, padding / 2, padding, padding / 2);
                tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                tvTip.setBackgroundResource(R.drawable.edge_gray);
                tvTip.setText(tip);
                this.layoutServiceGuarantee.addView(tvTip, layoutParams);
            }
            return;
        }
        // Without tips the whole guarantee row is hidden; this line is reached only when the tips
        // branch above did not return.
        this.layoutServiceGuarantee.setVisibility(View.GONE);
    }

    @OnClick
    void onClickListener(View view) {
        // Rapid repeat clicks are dropped before any branching.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int vId = view.getId();
        // Toolbar and backdrop clicks fall through to the image preview below; every other id is
        // handled inside this block and returns.
        if (vId != R.id.toolbar && vId != R.id.layout_backdrop_frame) {
            if (vId == R.id.layout_address) {
                // Nothing happens until the presenter has loaded a product, since the coordinates
                // come from its location object.
                if (this.presenter.getProduct() != null) {
                    JsonObject jLocation = this.presenter.getProduct().location;
                    // A missing, JSON-null or latitude-less location shows a toast instead of
                    // opening the map. Longitude is read without a check, so a location that has
                    // latitude must also carry longitude.
                    if (jLocation == null || jLocation.isJsonNull() || !jLocation.has("latitude")) {
                        UiHelper.showToast("暂无地址详情");
                        return;
                    }
                    Intent intent = new Intent(this, MarkMapActivity.class);
                    intent.putExtra("label", this.scenic.name);
                    intent.putExtra("_address", this.scenic.addr);
                    intent.putExtra("lat", jLocation.get("latitude").getAsDouble());
                    intent.putExtra("lng", jLocation.get("longitude").getAsDouble());
                    startActivity(intent);
                    return;
                }
                return;
            } else if (vId != R.id.layout_open_time || this.scenic == null) {
                return;
            } else {
                new AlertDialog.Builder(this).setTitle("开放时间").setMessage(this.scenic.openTime).setPositiveButton(R.string.i_know, null).show();
                return;
            }
        }
        // TextView.length() is the label's text length, which is zero when showProduct found no
        // images or has not yet run.
        if (this.tvPhotos.length() <= 0) {
            UiHelper.showToast("暂无图片~");
            return;
        }
        // Reads the product's images array, which had entries when the photo label was filled.
        ARouter.getInstance().build("/image/preview").withString("_title", this.scenic.getName()).withCharSequenceArray("_images", this.presenter.getProduct().images).navigation(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Alpha grows as the bar collapses: an offset of -150 over a scroll range of 300 gives
        // 0.5, and the toolbar is fully opaque once fully collapsed.
        float alpha = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange() * 1.0f;
        this.toolbar.setAlpha(alpha);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers any pending sticky Scenic straight to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops events from arriving while the screen is
        // stopped. A later onStart registers again, and onEvent's null check blocks a second
        // setup.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing this listener and cancelling the Picasso requests tagged with this activity
        // stop callbacks into a destroyed screen.
        this.mAppBarLayout.removeOnOffsetChangedListener(this);
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void onEvent(Scenic scenic) {
        // Only the first Scenic sets the screen up. Re-registration in onStart, or the extras path
        // followed by a sticky event, cannot build the pager twice.
        if (this.scenic == null) {
            this.scenic = scenic;
            // The sticky event is consumed once it has been received.
            EventBus.getDefault().removeStickyEvent(scenic);
            this.toolbar.setTitle(this.scenic.name);
            this.tvCollapsingTitle.setText(this.scenic.name);
            ImageView ivBackdrop = (ImageView) findViewById(R.id.backdrop);
            // A network URL loads the cover with the default image as fallback, while any other
            // value loads the default directly. Both are resized to the screen width by the cover
            // height and center-cropped.
            if (ImageLoaderUtils.isNetworkUrl(this.scenic.image)) {
                Picasso.with(this).load(this.scenic.image).error(R.mipmap.ic_cover_menpiao).resize(DisplayUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height)).centerCrop().tag(this).into(ivBackdrop);
            } else {
                Picasso.with(this).load(R.mipmap.ic_cover_menpiao).resize(DisplayUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height)).centerCrop().tag(this).into(ivBackdrop);
            }
            BookTicketFragment bookTicketFragment = new BookTicketFragment();
            FragmentListPagerAdapter mPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
            mPagerAdapter.addFragment(bookTicketFragment, getString(R.string.book_ticket));
            // The introduction URL embeds the scenic id and supplier, so the supplier set by the
            // caller decides which page is shown.
            mPagerAdapter.addFragment(ScrollWebFragment.newInstance("https://scenic.example/info/menpiao/place?id=" + this.scenic.id + "&channel=" + this.scenic.supplier), getString(R.string.introduction));
            // The new presenter is built with this view and the booking fragment, and nothing here
            // stores it. The loadProduct call at the end works only if this.presenter was assigned
            // through setPresenter or onSuccess by then.
            new TicketPresenterImpl(this, bookTicketFragment);
            ViewPager vpTicket = (ViewPager) findViewById(R.id.ticket_view_pager);
            vpTicket.setAdapter(mPagerAdapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_ticket);
            tabLayout.setupWithViewPager(vpTicket);
            if (!TextUtils.isEmpty(this.scenic.level)) {
                // The number shown is the length of the level text: a level of "AAAA" is displayed
                // as 4A.
                this.tvLeave.setText(String.format("%1$sA景区", Integer.valueOf(this.scenic.level.length())));
            }
            if (TextUtils.isEmpty(this.scenic.addr)) {
                this.tvAddress.setText("暂无地址");
            } else {
                this.tvAddress.setText(this.scenic.addr);
            }
            this.tvOpenTime.setText(this.scenic.openTime);
            // Loading starts last, after the header and pager that the presenter reports into have
            // been set up.
            this.presenter.loadProduct(this.scenic);
        }
    }
}
