/*
 * Shows the laundry storefront for the current city. initView sets up the supplier strip and the
 * title, then creates a LaundryPresenter, which reports back through showSuppliers, showCityGoods,
 * noCityGoods and the error callbacks. showCityGoods builds one tabbed LaundryFragment per goods
 * group, while noCityGoods installs a single fragment with no arguments, which renders the
 * no-service page. Picking a city goes through SupportCityActivity and onActivityResult, which
 * clears the tabs and asks the presenter to reload. The order button opens the appointment screen
 * or the login screen.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.LaundryGoodsAdapter;
import prilalio.common.adapter.FragmentListPagerAdapter;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.laundry.LaundryGood;
import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.DeviceIdStore;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import prilalio.common.util.DisplayUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import prilalio.common.widget.MultiSwipeRefreshLayout;

import rx.Subscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LaundryActivity extends SwipeBackActivity implements LaundryContract.View {

	@BindView(R.id.tv_title) TextView tvTitle;
	@BindView(R.id.suppliersHorizontalLayout) HorizontalLayout suppliersHorizontalLayout;
	@BindView(R.id.mSwipeRefresh) MultiSwipeRefreshLayout mSwipeRefresh;
	@BindView(R.id.tabs) TabLayout tabLayout;
	@BindView(R.id.viewpager) ViewPager viewPager;
	@BindView(R.id.layout_pre_laundry) View layout_pre_laundry;

	private LaundryContract.Presenter mPresenter;
	private FragmentListPagerAdapter tabsAdapter;

	/**
	 * Time of the last onStart in milliseconds; onStop measures the length of the visit from it.
	 */
	private long initTime;

	@Override protected int getLayoutId() {
		return R.layout.act_laundry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocationHelper.getInstance().start();
		super.onCreate(savedInstanceState);
	}

	@Override protected void initView() {
		mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
		mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
		mSwipeRefresh.setEnabled(false);
		// Selecting a supplier passes the item's tag, as a string, to the presenter; unselect and
		// reselect events are ignored.
		suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
			@Override public void onItemSelected(HorizontalLayout.Item item) {
				//切换供应商
				mPresenter.changeSupplier(StringUtils.toString(item.getTag()));
			}

			@Override public void onItemUnselected(HorizontalLayout.Item item) {

			}

			@Override public void onItemReselected(HorizontalLayout.Item item) {

			}
		});

		findViewById(R.id.iv_btn_search).setVisibility(View.INVISIBLE);//隐藏搜索按钮

		tvTitle.setText(LocationHelper.getInstance().getCityName());

		// mPresenter is assigned only in setPresenter, so the start call below relies on the
		// LaundryPresenter constructor having called setPresenter with itself.
		new LaundryPresenter(this);
		mPresenter.start();
	}

	@Override
	public void setPresenter(@NonNull LaundryContract.Presenter presenter) {
		mPresenter = Preconditions.checkNotNull(presenter);
	}

	@Override
	public void setSubscriptions(Subscription... subscription) {
		addSubscriptions(subscription);
	}

	@Override
	public void showProgress() {
		UIHelper.setRefreshing(mSwipeRefresh, true);
	}

	@Override
	public void hideProgress() {
		UIHelper.setRefreshing(mSwipeRefresh, false);
	}

	@Override
	public void onError(String error) {
		// The snackbar stays until the user acts on it, and its action retries only the goods
		// query, not the supplier list.
		showSnackbar(suppliersHorizontalLayout, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
			@Override public void onClick(View v) {
				mPresenter.queryCityGoods();
			}
		});
	}

	@Override public void showSuppliers(List<LifeModel> lifeModels) {
		String supplier = getIntent().getStringExtra("supplier");
		// The supplier extra from the launching intent is passed along with the supplier list.
		ViewFactory.createSupplierLayout(this,suppliersHorizontalLayout,lifeModels,supplier);
	}

	@Override
	public void noSupplier(String message) {
		// Unlike onError, this retry reruns start from the beginning.
		showSnackbar(suppliersHorizontalLayout, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
			@Override public void onClick(View v) {
				mPresenter.start();
			}
		});
	}

	@Override
	public void showCityGoods(List<LaundryGood> laundryGoods) {
		// The adapter is created once and then reused, and new goods fragments are appended to it,
		// so a reload must clear it first, as onActivityResult does.
		if(tabsAdapter == null){
			tabsAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
		}

		for (int i = 0; i < laundryGoods.size(); i++) {
			LaundryGood laundryGood = laundryGoods.get(i);
			Bundle bundle = new Bundle(3);
			bundle.putString("pic",laundryGood.pic);
			bundle.putString("desc",laundryGood.desc);
			// Each group's categories are flattened into one list, and every good is stamped with
			// its category. For example, two categories with 3 and 2 goods give a 5-item list, and
			// a cid that does not parse becomes category 0.
			ArrayList<LaundryGood.Ct.Good> laundryGoodList = new ArrayList<>(laundryGood.ctList.size());
			for(LaundryGood.Ct ct:laundryGood.ctList){
				for(LaundryGood.Ct.Good good:ct.goodsList){
					good.categoryId = StringUtils.toInt(ct.cid,0);//将商品的分类信息保存在商品中
					good.categoryName = ct.ptName;
				}
				laundryGoodList.addAll(ct.goodsList);
			}
			bundle.putParcelableArrayList("goods",laundryGoodList);
			// Each group becomes one tab, titled with its ptName.
			tabsAdapter.addFragment(LaundryFragment.newInstance(bundle), laundryGood.ptName);
		}

		viewPager.setAdapter(tabsAdapter);
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setupWithViewPager(viewPager);

		layout_pre_laundry.setVisibility(View.VISIBLE);
	}

	@Override
	public void noCityGoods() {
		if(tabsAdapter == null){
			tabsAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
		}
		tabsAdapter.addFragmentNoTitle(LaundryFragment.newInstance(null));
		viewPager.setAdapter(tabsAdapter);
		// INVISIBLE hides the tab strip but keeps its space in the layout.
		tabLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A visit longer than 10,000 ms between onStart and onStop saves "tidy" as the scan
		// supplier. For example, a 12 s visit saves it, but a visit of exactly 10 s does not.
		if(System.currentTimeMillis() - initTime > 10 * 1000L){ //10s之后退出则认为改变了此频道的默认值
			DeviceIdStore.saveScanSupplier("tidy");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the city picker is handled, and a city whose name matches
		// the current title changes nothing. Otherwise, the tabs and fragments are cleared before
		// changeCity so the reload starts from an empty pager, and the order button stays hidden
		// until showCityGoods shows it again.
		if (resultCode == RESULT_OK && requestCode == SupportCityActivity.CODE_CITY_BACK) {
			City city = data.getParcelableExtra("_city");
			if (city != null && !TextUtils.equals(tvTitle.getText(),city.name)) {//不是处于同一个城市
				tvTitle.setText(city.name);
				if(tabsAdapter != null){
					tabLayout.removeAllTabs();
					tabsAdapter.clearFragments(getSupportFragmentManager());
				}
				layout_pre_laundry.setVisibility(View.INVISIBLE);
				mPresenter.changeCity(city);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter is stopped before the base teardown; location tracking is kept running
		// while a MainActivity is still open and destroyed otherwise.
		mPresenter.stop();
		super.onDestroy();
		if(!BaseApplication.getInstance().hasActivity(MainActivity.class)){
			LocationHelper.getInstance().destroy();
		}
	}

	@OnClick(R.id.btn_back) void back(){
		onBackPressed();
	}

	@OnClick(R.id.ll_select_city) void selectCity(){
		// Rapid repeat taps are ignored.
		if (DisplayUtils.isFastDoubleClick()) {
			return;
		}

		Bundle bundle = new Bundle(2);
		// The city picker receives the order type "xihu" and the presenter's current supplier.
		bundle.putString("order_type","xihu");
		bundle.putString("supplier",mPresenter.getSupplier());
		startForResult(SupportCityActivity.class, SupportCityActivity.CODE_CITY_BACK,bundle);
	}

	@OnClick(R.id.btn_pre_laundry) void preLaundry(){
		if (DisplayUtils.isFastDoubleClick()) {
			return;
		}

		// Logged-in users go to the appointment screen; everyone else goes to login first.
		if(AppContext.getCurrentUser().isLogin()){
			openActivity(AppointmentActivity.class);
		}else{
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * 洗衣商品列表页，无参数时显示该城市暂无服务
	 */
	public static class LaundryFragment extends Fragment {

		private LaundryGoodsAdapter mAdapter;
	    public static LaundryFragment newInstance(Bundle bundle){
			LaundryFragment fragment = new LaundryFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Nullable @Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			View v;
			if(bundle == null){
				v = inflater.inflate(R.layout.layout_recycler_body, container, false);
				// For the no-service page, btn_do_next is hidden and the no-service image and text
				// are shown instead.
				v.findViewById(R.id.btn_do_next).setVisibility(View.GONE);
				((ImageView)v.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.laundry_no_service);
				((TextView)v.findViewById(R.id.tv_load_state)).setText("该城市尚未提供此服务\n敬请期待~");
			}else {
				v = inflater.inflate(R.layout.fm_laundry,container,false);
				StickyListHeadersListView stickyList = (StickyListHeadersListView) v;
				Context context = getContext();
				View head = inflater.inflate(R.layout.layout_laundry_header,null);
				ImageView iv_laundry_cover =  ((ImageView)head.findViewById(R.id.iv_laundry_cover));
				int screenWidth = DisplayUtils.getScreenWidth(context);
				// The cover height is the screen width divided by 1.84, truncated; for example, a
				// width of 1080 px gives 586 px. Picasso then resizes and center-crops the image
				// to that same box.
				iv_laundry_cover.getLayoutParams().height = (int) (screenWidth/1.84);
				Picasso.with(context).load(bundle.getString("pic"))
						.resize(screenWidth, (int) (screenWidth/1.84)).centerCrop().into(iv_laundry_cover);
				TextView tv_laundry_desc = (TextView) head.findViewById(R.id.tv_laundry_desc);
				tv_laundry_desc.setText(bundle.getString("desc"));
				stickyList.addHeaderView(head);
				// The adapter is built once from the goods argument and reused when the view is
				// recreated, so the list keeps the same adapter instance.
				if(mAdapter == null){
					ArrayList<LaundryGood.Ct.Good> goodsList = getArguments().getParcelableArrayList("goods");
					mAdapter = new LaundryGoodsAdapter(context,goodsList);
				}

				stickyList.setAdapter(mAdapter);
			}
			return v;
		}

	}

}
