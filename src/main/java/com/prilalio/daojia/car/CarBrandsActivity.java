/*
 * Shows car brands grouped under sticky letter headers, lets the user go on to pick a model in
 * CarSeriesActivity, and returns that model to whoever started this screen. loadData fetches the
 * brands and, on the main thread, tags each brand with a header id before installing the adapter
 * and the click listener. A brand click posts the adapter's brand list as a sticky EventBus event,
 * then starts CarSeriesActivity with the clicked position under request code 34. When that screen
 * finishes with RESULT_OK, the model id and full name are copied onto this activity's launching
 * intent and returned as its own result.
 */
package com.prilalio.daojia.car;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.view.SideBar;
import com.ralrovio.android.prilalio.life.model.Result;

import butterknife.BindView;

import com.prilalio.daojia.R;
import com.prilalio.daojia.adapter.BrandListAdapter;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.CarBrandSeries;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * <p> 品牌列表 </p>
 */
public class CarBrandsActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, SideBar.OnLetterChangedListener {

    @BindView(R.id.toolbar)
    Toolbar toolBar;
    @BindView(R.id.mStickylist)
    StickyListHeadersListView mStickylist;

    /**
     * Filled by loadData(); until then onItemClick and onLetterChanged would dereference null.
     */
    private BrandListAdapter brandAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_car_brands;
    }

    @Override
    protected void initView() {
        initToolbar(toolBar);
    }

    @Override
    protected void initData() {
        loadData();
    }

    /**
     * Loads the brands with their series and models; brands of one initial letter share a header.
     */
    private void loadData() {
        showLoading();
        addSubscription(ApiClient.getInstance().createService(DaoJiaApi.class).getCarBrands()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<CarBrandSeries>>>() {
                    @Override
                    public void call(Result<List<CarBrandSeries>> result) {
                        hideLoading();
                        // A list is built only when the code is 0 and ListUtils.isEmpty reports
                        // data. Any other code, or code 0 with no data, just toasts
                        // result.message.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            for (CarBrandSeries brand : result.data) {
                                // headerId is the char code of brandFl's first character, so "B"
                                // gives 66. Brands with the same initial share one sticky header.
                                // brandFl must be non-null and non-empty here, or charAt throws.
                                brand.headerId = brand.brandFl.charAt(0);
                            }
                            brandAdapter = new BrandListAdapter(CarBrandsActivity.this, result.data, R.layout.item_vertical_brands_list, true);
                            mStickylist.setAdapter(brandAdapter);
                            // The click listener is attached only once data has arrived, so clicks
                            // during loading reach no handler here.
                            mStickylist.setOnItemClickListener(CarBrandsActivity.this);
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path also hides the spinner. It then shows a readable message
                        // and logs the throwable.
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The brand list is handed to CarSeriesActivity as a sticky event
        EventBus.getDefault().postSticky(brandAdapter.getBrands());
        Intent intent = new Intent(this, CarSeriesActivity.class);
        // CarSeriesActivity reads this index to preselect the same brand in its own copy of the
        // list.
        intent.putExtra("position", position);
        startActivityForResult(intent, 34);
    }

    @Override
    public void onLetterChanged(int section) {
        // Maps the side bar's section to the first adapter row of that section, then jumps the
        // list there.
        int selectedId = brandAdapter.getPositionForSection(section);
        mStickylist.setSelection(selectedId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 34) {
            // The launching intent is reused, so its existing extras go back to the caller
            // together with the two model fields.
            Intent intent = getIntent();
            intent.putExtra("car_model_id", data.getStringExtra("car_model_id"));
            intent.putExtra("car_model_whole_name", data.getStringExtra("car_model_whole_name"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
