/*
 * Lists ticketed activities for a city, fetched in pages using the view's current count and
 * filtered by category, sort and time range. A supplier-to-city-code map comes from
 * LocationService and is replaced when a chosen city carries supplier JSON. cityId always follows
 * the current supplier's entry in that map. Each change method updates one filter, clears the view
 * and reloads the list; supplier and city changes also reset the category and reload the
 * categories. The list request is kept in its own subscription so it can be cancelled, while the
 * supplier and category requests go to mainView.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class PiaowuPresenter implements PiaoWuContract.Presenter {

    /**
     * Page size sent as limit with every list request.
     */
    static final int LIMIT_COUNT = 20;
    private final PiaoWuContract.View mView;
    private final PiaoWuContract.MainView mainView;
    private Subscription subscription;
    private String cityId;
    /**
     * An empty filter string means the filter is not sent at all.
     */
    private String categoryId = "";
    private String sort = "";
    private String timeRange = "";
    private String mSupplier;
    private ArrayMap<String, String> suppliersMap;

    PiaowuPresenter(@NonNull PiaoWuContract.MainView mainView, @NonNull PiaoWuContract.View mView) {
        // Starts on the "xishiqu" supplier with city code "021", the same pair changeCity falls
        // back to.
        this.mSupplier = "xishiqu";
        this.cityId = "021";
        this.mainView = AndroidUtils.checkNotNull(mainView, "PiaoWuView can not be null");
        this.mView = AndroidUtils.checkNotNull(mView, "PiaowuView can not be null");
        this.mView.setPresenter(this);
        // 取得对应供应商的城市码
        suppliersMap = LocationService.getSuppliers("piaowu");
    }

    @Override
    public void start() {
        // Queries only the supplier list; an empty list or non-zero code is reported as noSupplier
        // with the server message.
        mainView.setSubscriptions(NetworkFactory.querySuppliers("piaowu")
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Result<List<LifeModel>>>() {
              @Override
              public void call(Result<List<LifeModel>> result) {
                  if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                      mainView.showSuppliers(result.data);
                  } else {
                      mainView.noSupplier(result.message);
                  }
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  mainView.noSupplier(NetworkFactory.parseErrorMessage(throwable));
                  L.e(throwable, throwable.getMessage());
              }
          }));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void getActivityList() {
        // Cancels the pending page so a response for old filters cannot reach the view after a
        // filter change.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mView.showProgress();
        // The capacity of 6 matches the largest possible set of keys: cityCode, the three optional
        // filters, offset and limit.
        ArrayMap<String, Object> params = new ArrayMap<>(6);
        params.put("cityCode", cityId);
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("categoryCode", categoryId);
        }
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        }
        if (!TextUtils.isEmpty(timeRange)) {
            params.put("timeRange", timeRange);
        }
        // The offset is the count the view reports. For example, with 40 items shown the request
        // asks for 20 items starting at offset 40.
        params.put("offset", mView.getCount());
        params.put("limit", LIMIT_COUNT);

        subscription = BlmRetrofit.get().getPiaoWuApi().getActivityList(params)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Result<List<PiaowuModel>>>() {
              // Progress is hidden on completion or error, not in onNext.
              @Override
              public void onCompleted() {
                  mView.hideProgress();
              }

              @Override
              public void onError(Throwable e) {
                  mView.hideProgress();
                  mView.onError(NetworkFactory.parseErrorMessage(e));
                  L.e(e, e.getMessage());
              }

              @Override
              public void onNext(Result<List<PiaowuModel>> result) {
                  // Data is passed on only for a successful result; otherwise the message is shown.
                  if (result.code == 0) {
                      mView.showActivityList(result.data);
                  } else {
                      mView.onError(result.message);
                  }
              }
          });
    }

    @Override
    public void getActivityCategory() {
        mainView.setSubscriptions(BlmRetrofit.get().getPiaoWuApi().getActivityCategory()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Result<JsonArray>>() {
              @Override
              public void call(Result<JsonArray> result) {
                  // Categories are shown only when the array is non-empty; a failure is only
                  // logged, so the view keeps whatever it showed before.
                  if (result.code == 0 && result.data != null && result.data.size() > 0) {
                      mainView.showActivityCategory(result.data);
                  }
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  L.e(throwable, throwable.getMessage());
              }
          }));
    }

    @Override
    public void changeCategory(String categoryId) {
        this.categoryId = categoryId;
        mView.clear();
        getActivityList();
    }

    @Override
    public void changeSortBy(String sortBy) {
        this.sort = sortBy;
        mView.clear();
        getActivityList();
    }

    @Override
    public void changeTimeRange(String timeRange) {
        this.timeRange = timeRange;
        mView.clear();
        getActivityList();
    }

    @Override
    public String getSupplier() {
        return mSupplier;
    }

    @Override
    public void setSupplier(String supplier) {
        mSupplier = supplier;
    }

    /**
     * Switching supplier reads its city code from the map, clears the list and category, and
     * reloads both the activities and the categories; a supplier missing from the map gives a null
     * cityId.
     */
    @Override
    public void changeSupplier(String supplier) {
        mSupplier = supplier;
        cityId = suppliersMap.get(supplier);
        mView.clear();
        categoryId = "";
        getActivityList();
        getActivityCategory();
    }

    @Override
    public void changeCity(City city) {
        // The city's supplier JSON replaces the map only when present; if no usable map results, a
        // one-entry fallback with the default supplier is used.
        if (!TextUtils.isEmpty(city.supplierJson)) {
            suppliersMap = GsonUtils.fromJson(city.supplierJson, ArrayMap.class);
        }
        if (suppliersMap == null || suppliersMap.isEmpty()) {
            suppliersMap = new ArrayMap<>(1);
            suppliersMap.put("xishiqu", "021");
        }
        // After a city change the city code comes from the chosen supplier's entry; like
        // changeSupplier, it is null when the map has no entry for that supplier.
        cityId = suppliersMap.get(mSupplier);
        mView.clear();
        categoryId = "";
        getActivityList();
        getActivityCategory();
    }

    @Override
    public String getCityName() {
        return mainView.getCityName();
    }

    /**
     * Returns the current supplier's city code from the map, not an identifier of the City object
     * itself.
     */
    @Override
    public String getCityId() {
        return cityId;
    }
}
