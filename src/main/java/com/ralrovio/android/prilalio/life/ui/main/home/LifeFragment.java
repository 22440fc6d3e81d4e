/*
 * Shows a pull-to-refresh list with a single header and a run of image rows. The header holds a
 * banner carousel, a paged grid of services with indicator dots, three activity slots and a child
 * fragment for brands. The presenter is handed in through setPresenter, loads the data and calls
 * showLife, which passes each non-empty list to one of the adapter's setters. The view tree is
 * built once and reused each time the view is recreated, and the banner turns only between
 * onResume and onPause.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.adapter.FragmentListAdapter;
import prilalio.common.model.LifeModel;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.AppState;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.widget.convenientbanner.BannerPageAdapter;
import prilalio.common.widget.convenientbanner.ConvenientBanner;
import prilalio.common.widget.convenientbanner.ViewHolderCreator;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import prilalio.common.widget.recycler.RecyclerViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.BannerHolder;
import com.ralrovio.android.prilalio.life.model.Life;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LifeFragment extends Fragment implements LifeContract.View2 {

  /**
   * Set to null in onDestroy; reloadData uses this to tell whether a view still exists.
   */
  private PtrClassicFrameLayout refreshLayout;
  private RecyclerView mRecyclerView;
  private LifeAdapter adapter;
  private LifeContract.Presenter presenter;
  /**
   * Cached across view recreation so the list, adapter and loaded content survive when the
   * fragment's view is rebuilt.
   */
  private View rootView;
  /**
   * Bar whose alpha follows the list's scroll offset.
   */
  private View barLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the first call builds views and listeners; later calls return the same cached tree.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fm_life, container, false);

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        View statusBarView = rootView.findViewById(R.id.status_bar_view);
        statusBarView.setVisibility(View.GONE);
      }
      barLayout = rootView.findViewById(R.id.layout_bar);
      refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.mPulltorefresh);

      mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      adapter = new LifeAdapter(getContext());
      mRecyclerView.setAdapter(adapter);
      // Horizontal moves do not start a pull, so swiping the banner or service pager does not
      // trigger a refresh.
      refreshLayout.disableWhenHorizontalMove(true);
      refreshLayout.setLastUpdateTimeRelateObject(this);
      refreshLayout.setPtrHandler(new PtrHandler() {
        @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
          // The check is made against the RecyclerView, so a pull can start only when the list is
          // scrolled to its top.
          return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
        }

        @Override public void onRefreshBegin(PtrFrameLayout frame) {
          // autoRefresh from showProgress also lands here while the presenter is already loading.
          // Only a manual pull resets the header to loading and asks for a refresh.
          if (!frame.isAutoRefresh()) {
            adapter.showLoading();
            presenter.refresh();
          }
        }
      });

      mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        // The bar reports height 0 until it has been laid out, so its height is read on the first
        // scroll that sees it measured.
        int headerHeight = 0;

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          if (headerHeight == 0) {
            headerHeight = barLayout.getHeight();
          }
          if (headerHeight != 0) {
            // fade the bar in as the list scrolls past its height
            final int scrollY = RecyclerViewUtils.getScrollY(recyclerView);
            // Alpha is the scroll distance divided by the bar height. With a 100 px bar, 50 px of
            // scroll gives 0.5, and 250 px gives 2.5, which is capped to fully opaque.
            float ratio = (float) MathUtils.round(MathUtils.divide(Math.abs(scrollY), headerHeight), 1);
            if (ratio > 1.0) {
              barLayout.setAlpha(1.0f);
            } else {
              barLayout.setAlpha(ratio);
            }
          }
        }
      });
    }
    // A reused rootView may still be attached to the previous container. It must be detached
    // before it is returned, or adding it again fails because the child already has a parent.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The new presenter is not stored here. The next line relies on it having been passed back
    // through setPresenter during construction.
    if (presenter == null) {
      okhttp3.internal.cache.DiskLruCache appComponent = AppContext.getAppComponent();
      new LifePresenter(this, appComponent, DeviceIdStore.shouldRefresh());
    }

    // No data yet starts a full load; data that is not complete is refreshed; complete data is
    // left as already shown in the cached view.
    Life life = presenter.getLife();
    if (life == null) {
      presenter.start();
    } else if (!life.isFill()) {
      presenter.refresh();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (adapter != null) {
      adapter.onResume();
    }
    // Reports the page start to the analytics SDK; onPause reports the matching end.
    com.umeng.analytics.MobclickAgent.onPageStart("LifeFragment");
  }

  @Override public void onPause() {
    super.onPause();
    if (adapter != null) {
      adapter.onPause();
    }
    com.umeng.analytics.MobclickAgent.onPageEnd("LifeFragment");
  }

  /**
   * Stops the presenter and closes any refresh header still running 50 ms later. The runnable
   * re-checks the field because onDestroy may have nulled it by then.
   */
  @Override public void onDestroyView() {
    if (presenter != null) {
      presenter.stop();
    }
    if (refreshLayout != null) {
      refreshLayout.postDelayed(new Runnable() {
        @Override public void run() {
          if (refreshLayout != null) {
            refreshLayout.refreshComplete();
          }
        }
      }, 50L);
    }
    super.onDestroyView();
  }

  /**
   * Releases every cached view, the adapter and the presenter, so the next onCreateView and
   * onViewCreated rebuild everything and create a new presenter.
   */
  @Override public void onDestroy() {
    if (refreshLayout != null) {
      refreshLayout.setPtrHandler(null);
      refreshLayout = null;
    }

    if (mRecyclerView != null) {
      mRecyclerView.clearOnScrollListeners();
      mRecyclerView = null;
    }
    rootView = null;
    adapter = null;
    presenter = null;
    super.onDestroy();
  }

  @Override public void setPresenter(LifeContract.Presenter presenter) {
    this.presenter = Preconditions.checkNotNull(presenter);
  }

  @Deprecated @Override public void addSubscription(Subscription... messages) {}

  /**
   * Starts the refresh animation 100 ms later. It is guarded because the layout may have been
   * released in the meantime.
   */
  @Override public void showProgress() {
    refreshLayout.postDelayed(new Runnable() {
      @Override public void run() {
        if (refreshLayout != null) {
          refreshLayout.autoRefresh();
        }
      }
    }, 100L);
  }

  @Override public void hideProgress() {
    refreshLayout.postDelayed(new Runnable() {
      @Override public void run() {
        if (refreshLayout != null) {
          refreshLayout.refreshComplete();
        }
      }
    }, 100L);
  }

  /**
   * Only switches the header to the error view; rows already shown stay.
   */
  @Override public void onError(String message) {
    adapter.showLoadError();
  }

  /**
   * Only non-empty lists are forwarded, so a section whose list comes back empty keeps what it
   * showed before.
   */
  @Override public void showLife(Life life) {
    if (!ListUtils.isEmpty(life.bannerList)) {
      showRecommended(life.bannerList);
    }
    if (!ListUtils.isEmpty(life.serviceList)) {
      showServices(life.serviceList);
    }
    if (!ListUtils.isEmpty(life.activityList)) {
      showHotServices(life.activityList);
    }
    if (!ListUtils.isEmpty(life.brandList)) {
      showBanners(life.brandList);
    }
    if (!ListUtils.isEmpty(life.itemList)) {
      showNewServices(life.itemList);
    }
  }

  @Override public void showRecommended(List<LifeModel> recommended) {
    // Returning the header to loading clears an earlier error view before the banners are set.
    adapter.showLoading();
    adapter.setBanners(recommended);
  }

  @Override public void showServices(List<LifeModel> services) {
    adapter.setServices(services);
  }

  @Override public void showHotServices(List<LifeModel> hots) {
    adapter.setActivities(hots);
  }

  @Override public void showBanners(List<LifeModel> banners) {
    adapter.setBrands(banners);
  }

  @Override public void showNewServices(List<LifeModel> morePlugins) {
    // addAll replaces the current rows rather than appending to them.
    adapter.addAll(morePlugins);
  }

  /**
   * With a live view the presenter refreshes now. Without one nothing can be shown, so only the
   * cached activity list is dropped.
   */
  public void reloadData() {
    if (refreshLayout != null) {
      if (presenter != null) {
        presenter.refresh();
      }
    } else {
      if (presenter != null && presenter.getLife() != null) {
        presenter.getLife().activityList = null;
      }
    }
  }

  /**
   * Position 0 is the header, whose view type is headerState. Positions 1 to n map to
   * items[position - 1] and use the default type 0, which builds an ItemViewHolder.
   */
  final class LifeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ArrayList<LifeModel> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * 1 selects the header holder and 2 selects the load-error holder; only position 0 uses it.
     */
    private int headerState = 1;
    /**
     * Single header instance. The setters write into it directly, even before the RecyclerView has
     * asked for position 0.
     */
    HeaderViewHolder headerHolder;

    LifeAdapter(Context context) {
      this.context = context;
      items = new ArrayList<>();
      inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      if (1 == viewType) {
        // An already existing header, possibly built early by setBanners, is reused, so content
        // set on it is not lost.
        if (headerHolder == null) {
          headerHolder =
              new HeaderViewHolder(inflater.inflate(R.layout.layout_life_header, parent, false));
        }
        holder = headerHolder;
      } else if (2 == viewType) {
        holder = new LoadErrorViewHolder(inflater.inflate(R.layout.layout_recycler_body, parent,
            false));
      } else {
        holder =
            new ItemViewHolder(inflater.inflate(R.layout.item_life_item, parent, false));
      }
      return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // The header needs no binding. Each row's root view is cast to ImageView, so item_life_item
      // must have an ImageView as its root.
      if (position > 0) {
        LifeModel entity = items.get(position - 1);
        ImageLoaderUtils.loadLargeImage(context, entity.icon, (ImageView) viewHolder.itemView);
      }
    }

    @Override public int getItemCount() {
      // The extra 1 is the header, present even when there are no rows.
      return items.size() + 1;
    }

    @Override public int getItemViewType(int position) {
      return position == 0 ? headerState : super.getItemViewType(position);
    }

    void showLoadError() {
      // The error view replaces the header only while no banner has ever been set. Once banners
      // exist, later errors leave the header as it is.
      if (headerHolder != null && headerHolder.bannerAdapter == null
          && 2 != headerState) {
        headerState = 2;
        notifyItemChanged(0);
      }
    }

    public void showLoading() {
      if (1 != headerState) {
        headerState = 1;
        notifyItemChanged(0);
      }
    }

    void setBanners(List<LifeModel> ds) {
      if (headerHolder == null) {
        // Inflated without a parent when data arrives before the RecyclerView has created the
        // header; onCreateViewHolder then adopts this holder.
        headerHolder =
            new HeaderViewHolder(inflater.inflate(R.layout.layout_life_header, null));
      }
      // The first call creates the banner adapter; later calls stop the running carousel before
      // its data is replaced.
      if (headerHolder.bannerAdapter == null) {
        headerHolder.bannerAdapter =
            new BannerPageAdapter<>(new ViewHolderCreator() {

              @Override public BannerHolder createHolder() {
                return new BannerHolder();
              }
            });
      } else {
        headerHolder.mConvenientBanner.stopTurning();
      }

      headerHolder.bannerAdapter.setData(ds);
      headerHolder.mConvenientBanner.setAdapter(headerHolder.bannerAdapter, true).setPageIndicator(
          new int[]{
              R.drawable.page_indicator_gray, R.drawable.page_indicator_white
          });
      // 设置轮播时间间隔
      headerHolder.mConvenientBanner.startTurning(5000);
    }

    void setServices(List<LifeModel> services) {
      // The page count is the ceiling of size / 8. For example, 17 services give 3 pages holding
      // 8, 8 and 1, and 0 services give no pages.
      final int size = services.size();
      // 8个为一个界面
      final int pagerCount = size % 8 == 0 ? size / 8 : size / 8 + 1;

      // An existing adapter is reset and refilled, so repeated loads do not keep fragments from
      // the old data.
      if (headerHolder.pagerAdapter == null) {
        headerHolder.pagerAdapter = new FragmentListAdapter(getChildFragmentManager());
      } else {
        headerHolder.pagerAdapter.reset(getChildFragmentManager());
      }

      for (int i = 0; i < pagerCount; i++) {
        List<LifeModel> sub;
        // The last page is cut off at size. With 17 services, i = 2 gives 24 >= 17, so the slice
        // is subList(16, 17).
        if ((i + 1) * 8 >= size) {
          sub = services.subList(i * 8, size);
        } else {
          sub = services.subList(i * 8, (i + 1) * 8);
        }
        headerHolder.pagerAdapter.addFragment(ServiceFragment.newInstance(sub));
      }
      // Setting the adapter again makes the pager pick up the newly added fragments.
      headerHolder.mViewPager.setAdapter(headerHolder.pagerAdapter);

      setupPageIndicator(pagerCount);
    }

    private void setupPageIndicator(int pagerCount) {
      // Old dots and every page listener, including this adapter, are removed before rebuilding,
      // so listeners never pile up across reloads.
      headerHolder.mPageIndicator.removeAllViewsInLayout();
      headerHolder.mViewPager.clearOnPageChangeListeners();
      // A single page gets no dots and no listener. Zero pages also add no dots, but the listener
      // is still attached.
      if (pagerCount != 1) {
        if (headerHolder.pageIndicators == null) {
          headerHolder.pageIndicators = new ArrayList<>(pagerCount);
        } else {
          headerHolder.pageIndicators.clear();
        }
        for (int i = 0; i < pagerCount; i++) {
          ImageView image = new ImageView(context);
          image.setPadding(8, 0, 8, 0);
          // The first dot starts focused to match page 0, which the pager shows after setAdapter.
          if (i == 0) {
            image.setImageResource(R.drawable.page_indicator_orange_focused);
          } else {
            image.setImageResource(R.drawable.page_indicator_gray);
          }
          headerHolder.pageIndicators.add(image);
          headerHolder.mPageIndicator.addView(image);
        }
        headerHolder.mViewPager.addOnPageChangeListener(this);
      }
    }

    void setActivities(List<LifeModel> activities) {
      final int size = activities.size();
      // Only the first three models are shown. With fewer than three, the remaining slots keep
      // their earlier content. The tag carries the model to onClick.
      for (int i = 0; i < size; i++) {
        LifeModel model = activities.get(i);
        if (i == 0) {
          headerHolder.tvOneTitle.setText(model.name);
          headerHolder.tvOneSubtitle.setText(model.subTitle);
          ImageLoaderUtils.loadImage(context, model.icon, headerHolder.ivOne);
          headerHolder.viewOne.setTag(model);
          headerHolder.viewOne.setOnClickListener(this);
        } else if (i == 1) {
          headerHolder.tvTwoTitle.setText(model.name);
          headerHolder.tvTwoSubtitle.setText(model.subTitle);
          ImageLoaderUtils.loadImage(context, model.icon, headerHolder.ivTwo);
          headerHolder.viewTwo.setTag(model);
          headerHolder.viewTwo.setOnClickListener(this);
        } else if (i == 2) {
          headerHolder.tvThreeTitle.setText(model.name);
          headerHolder.tvThreeSubtitle.setText(model.subTitle);
          ImageLoaderUtils.loadImage(context, model.icon, headerHolder.ivThree);
          headerHolder.viewThree.setTag(model);
          headerHolder.viewThree.setOnClickListener(this);
        }
      }
    }

    /**
     * Picks up to five brands. It first takes the brand matching the city, or, if none matches,
     * the first brand whose code differs from the area. Next it takes the brand matching the area,
     * and if only one brand has been picked, the first brand not matching the city. It then fills
     * with the rest in list order. For city A, area B and codes [X, B, A, Y, Z, W], the result is
     * [A, B, X, Y, Z].
     */
    void setBrands(List<LifeModel> brands) {
      final int size = brands.size();
      final String city = DeviceIdStore.getCity();
      String area = DeviceIdStore.getArea();
      // An area equal to the city is treated as absent, so the same brand is not chosen twice for
      // both.
      if (TextUtils.equals(city, area)) {
        area = null;
      }
      final ArrayList<LifeModel> data = new ArrayList<>(5);
      if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(area)) {
        if (!TextUtils.isEmpty(city)) {
          for (LifeModel item : brands) {
            if (TextUtils.equals(city, item.code)) {
              data.add(item);
              break;
            }
          }
        }
        if (data.isEmpty()) {
          for (LifeModel item : brands) {
            if (!TextUtils.equals(area, item.code)) {
              data.add(item);
              break;
            }
          }
        }
        if (!TextUtils.isEmpty(area)) {
          for (LifeModel item : brands) {
            if (TextUtils.equals(area, item.code)) {
              data.add(item);
              break;
            }
          }
        }
        if (data.size() == 1) {
          for (LifeModel item : brands) {
            if (!TextUtils.equals(city, item.code)) {
              data.add(item);
              break;
            }
          }
        }

        for (LifeModel item : brands) {
          if (!data.contains(item)) {
            data.add(item);
            if (data.size() == 5) {
              break;
            }
          }
        }
      } else {
        // Without a city or area, the list is simply cut to its first five brands, or fewer if
        // there are fewer.
        final int total = size < 5 ? size : 5;
        data.addAll(brands.subList(0, total));
      }

      // The brands are shown by a child fragment in brands_content. The first call adds it with
      // the data in its arguments, and later calls update the same instance.
      BrandsFragment fragment =
          (BrandsFragment) getChildFragmentManager().findFragmentById(R.id.brands_content);
      if (fragment == null) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("brands_data", data);
        fragment = BrandsFragment.newInstance(bundle);
        AppState.addFragment(getChildFragmentManager(), fragment, R.id.brands_content);
      } else {
        fragment.updateBrands(data);
      }
    }

    /**
     * Old rows are announced as removed and new rows as inserted, both starting at position 1
     * after the header. For example, replacing 3 rows with 5 removes positions 1 to 3, then
     * inserts positions 1 to 5.
     */
    public void addAll(Collection<LifeModel> collection) {
      int removed = items.size();
      items.clear();
      notifyItemRangeRemoved(1, removed);
      items.addAll(collection);
      notifyItemRangeInserted(1, collection.size());
    }

    /**
     * Handles taps on the activity slots, whose tag holds the model. The analytics event is
     * "count_activities" when there is a subtitle, otherwise "count_service" when the code is
     * empty, otherwise "count_brands".
     */
    @Override public void onClick(View v) {
      LifeModel model = (LifeModel) v.getTag();
      Router.openService(model.packageName, model.code, model.extras, model.url);
      android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>(1);
      params.put("name", model.name);
      if (!TextUtils.isEmpty(model.subTitle)) {
        com.umeng.analytics.MobclickAgent.onEvent(context, "count_activities", params);
      } else if (TextUtils.isEmpty(model.code)) {
        com.umeng.analytics.MobclickAgent.onEvent(context, "count_service", params);
      } else {
        com.umeng.analytics.MobclickAgent.onEvent(context, "count_brands", params);
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Highlights the dot for the selected page and greys all the others.
     */
    @Override public void onPageSelected(int position) {
      if (!ListUtils.isEmpty(headerHolder.pageIndicators)) {
        final int size = headerHolder.pageIndicators.size();
        for (int i = 0; i < size; i++) {
          if (position == i) {
            headerHolder.pageIndicators.get(i)
                .setImageResource(R.drawable.page_indicator_orange_focused);
          } else {
            headerHolder.pageIndicators.get(i).setImageResource(R.drawable.page_indicator_gray);
          }
        }
      }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    /**
     * The header may not exist yet when the fragment resumes, so the carousel is restarted only if
     * it does.
     */
    public void onResume() {
      if (headerHolder != null && headerHolder.mConvenientBanner != null) {
        headerHolder.mConvenientBanner.startTurning(5000L);
      }
    }

    public void onPause() {
      if (headerHolder != null && headerHolder.mConvenientBanner != null) {
        headerHolder.mConvenientBanner.stopTurning();
      }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      ItemViewHolder(View itemView) {
        super(itemView);
        // Rows are at least 40% of the screen width tall; for example, 432 px on a 1080 px wide
        // screen.
        itemView.setMinimumHeight((int) (DisplayUtils.getScreenWidth(context) * 0.4));
        itemView.setOnClickListener(this);
      }

      @Override public void onClick(View v) {
        // Subtracts 1 for the header to find this row's model.
        LifeModel jsonObject = items.get(getAdapterPosition() - 1);
        Router.openService(jsonObject.packageName, jsonObject.code,
            jsonObject.extras, jsonObject.url);
      }
    }

    class LoadErrorViewHolder extends RecyclerView.ViewHolder {

      LoadErrorViewHolder(View itemView) {
        super(itemView);
        final ImageView mImageView = (ImageView) itemView.findViewById(R.id.iv_load_state);
        mImageView.setImageResource(R.mipmap.ic_net_error);
        final TextView mTextView = (TextView) itemView.findViewById(R.id.tv_load_state);
        mTextView.setText("您的网络好像不太给力，请稍后再试");
        final Button mButton = (Button) itemView.findViewById(R.id.btn_do_next);
        mButton.setText("重新加载");
        mButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Retry puts the header back to loading and runs a full start again, not a refresh.
            showLoading();
            presenter.start();
          }
        });
      }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.mConvenientBanner) ConvenientBanner mConvenientBanner;
      @BindView(R.id.mViewPager) ViewPager mViewPager;
      @BindView(R.id.mPageIndicator) LinearLayout mPageIndicator;

      @BindView(R.id.layout_activity_one) View viewOne;
      @BindView(R.id.layout_activity_two) View viewTwo;
      @BindView(R.id.layout_activity_three) View viewThree;

      @BindView(R.id.tv_activity_one_title) TextView tvOneTitle;
      @BindView(R.id.tv_activity_one_subtitle) TextView tvOneSubtitle;
      @BindView(R.id.iv_activity_one) ImageView ivOne;

      @BindView(R.id.tv_activity_two_title) TextView tvTwoTitle;
      @BindView(R.id.tv_activity_two_subtitle) TextView tvTwoSubtitle;
      @BindView(R.id.iv_activity_two) ImageView ivTwo;

      @BindView(R.id.tv_activity_three_title) TextView tvThreeTitle;
      @BindView(R.id.tv_activity_three_subtitle) TextView tvThreeSubtitle;
      @BindView(R.id.iv_activity_three) ImageView ivThree;

      BannerPageAdapter<LifeModel> bannerAdapter;
      FragmentListAdapter pagerAdapter;
      ArrayList<ImageView> pageIndicators;

      HeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        final int screenWidth = DisplayUtils.getScreenWidth(context);
        LinearLayout.LayoutParams lp =
            (LinearLayout.LayoutParams) mConvenientBanner.getLayoutParams();
        lp.height = (int) (screenWidth / 1.6);
      }
    }
  }
}
