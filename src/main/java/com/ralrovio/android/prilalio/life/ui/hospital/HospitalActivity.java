/*
 * Home screen for hospital registration. It starts location, hosts HospitalListFragment, and
 * creates a HospitalPresenter that uses this activity as MainView and the fragment as the list
 * View. Supplier tabs supplied by the presenter fill the horizontal layout, and picking one calls
 * changeSupplier. Tapping the title picks a city in SupportCityActivity, and a changed city is
 * passed to changeCity. Location is stopped on destroy only if MainActivity is gone.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import prilalio.common.util.AppState;
import prilalio.common.util.StringUtils;
import prilalio.common.util.DeviceIdStore;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import java.util.List;

import rx.Subscription;

//挂号首页
public class HospitalActivity extends DelayLoadActivity implements HospitalContract.MainView {

    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private HospitalContract.Presenter mPresenter;
    /**
     * Set in onStart, so onStop can measure how long the screen stayed visible.
     */
    private long initTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Location is started before super.onCreate, so it is running before any setup that the
        // base class does there.
        LocationHelper.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_hospital;
    }

    @Override
    protected void initView() {

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found.
        HospitalListFragment hospitalListFragment =
                (HospitalListFragment) getSupportFragmentManager().findFragmentById(R.id.hospital_content);

        if (hospitalListFragment == null) {
            hospitalListFragment = new HospitalListFragment();
            AppState.addFragmentToActivity(getSupportFragmentManager(), hospitalListFragment, R.id.hospital_content);
        }

        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                mPresenter.changeSupplier(StringUtils.toString(item.getTag()));
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        // The selection listener above dereferences mPresenter, so it must be assigned before any
        // tab can be selected.
        mPresenter = new HospitalPresenter(this, hospitalListFragment);
        findViewById(R.id.iv_btn_search).setVisibility(View.INVISIBLE);

    }

    @Override
    protected void init() {
        // The title starts as the located city; getCityName later reads this text back, so the
        // presenter sees either the located or the chosen city.
        tvTitle.setText(LocationHelper.getInstance().getCityName());
        mPresenter.start();
    }


    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showSuppliers(List<LifeModel> lifeModels) {
        // An optional "supplier" extra is passed on to the layout factory together with the
        // suppliers.
        String supplier = getIntent().getStringExtra("supplier");
        ViewFactory.createSupplierLayout(this, suppliersHorizontalLayout, lifeModels, supplier);
    }

    @Override
    public void noSupplier(String msg) {
        // An indefinite snackbar stays until its action is tapped, and the action calls start to
        // load the suppliers again.
        showSnackbar(suppliersHorizontalLayout, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.start();
            }
        });
    }


    @Override
    public String getCityName() {
        return tvTitle.getText().toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The supplier key is saved only when more than 10000 ms passed between onStart and
        // onStop: 12 seconds saves it, 8 seconds does not.
        if (System.currentTimeMillis() - initTime > 10000) {
            DeviceIdStore.saveScanSupplier("quyiyuan");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LocationHelper is shared; it is kept running while MainActivity still exists.
        if (!BaseApplication.getInstance().hasActivity(MainActivity.class)) {
            LocationHelper.getInstance().destroy();
        }

    }

    @OnClick(R.id.iv_btn_back)
    void goBack() {
        finish();
    }

    @OnClick(R.id.tv_title)
    void changeSupportCity() {
        Bundle extras = new Bundle(2);
        extras.putString("order_type", "guahao");
        extras.putString("supplier", mPresenter.getSupplier());
        // The request code must match the check in onActivityResult.
        startForResult(SupportCityActivity.class, SupportCityActivity.CODE_CITY_BACK, extras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode check matches the code passed to startForResult in changeSupportCity.
        if (resultCode == RESULT_OK && requestCode == SupportCityActivity.CODE_CITY_BACK) {
            City city = data.getParcelableExtra("_city");
            // Choosing the city already shown does nothing, so the list is reloaded only on a real
            // change.
            if (city != null && !TextUtils.equals(tvTitle.getText(), city.name)) {
                tvTitle.setText(city.name);
                mPresenter.changeCity(city);
            }
        }
    }
}
