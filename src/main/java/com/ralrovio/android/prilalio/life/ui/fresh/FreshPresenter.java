/*
 * Loads the supplier list and the category data for a fresh-food browsing screen. start fetches
 * the suppliers and hands them to the main view. changeSupplier and changeCity update the current
 * supplier or the supplier-to-area map, derive areaId from it, clear the view and call
 * queryCategory, which requests the categories for the current supplier and area. mSupplier,
 * suppliersMap and areaId are the shared state; areaId stays null until one of the change methods
 * runs, so an earlier queryCategory passes a null area.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class FreshPresenter implements FreshContract.Presenter {

  private final FreshContract.MainView mainView;
  private final FreshContract.View mView;
  /**
   * The default supplier, used until setSupplier or changeSupplier replaces it.
   */
  private String mSupplier = "yiguo";
  /**
   * Maps a supplier id to the area id that queryCategory sends.
   */
  private ArrayMap<String, String> suppliersMap;
  private String areaId;

  FreshPresenter(@NonNull FreshContract.MainView mainView, @NonNull FreshContract.View view) {
    this.mainView = AndroidUtils.checkNotNull(mainView, "ShengxianView can not be null");
    mView = AndroidUtils.checkNotNull(view, "ShengxianView can not be null");
    mView.setPresenter(this);
    suppliersMap = LocationService.getSuppliers("shengxian");
  }

  @Override
  public void start() {
    mView.showProgress();
    mainView.setSubscriptions(NetworkFactory.querySuppliers("shengxian").observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<List<LifeModel>>>() {
          @Override
          public void call(Result<List<LifeModel>> result) {
            // On success the progress indicator is left showing here; only the failure paths hide
            // it.
            if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
              mainView.showSuppliers(result.data);
            } else {
              mView.hideProgress();
              mainView.noSupplier(result.message);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            mView.hideProgress();
            mainView.noSupplier(NetworkFactory.parseErrorMessage(throwable));
            L.e(throwable, throwable.getMessage());
          }
        }));
  }

  /**
   * Unlike changeSupplier, this changes neither areaId nor the displayed data.
   */
  @Override
  public void setSupplier(String supplier) {
    mSupplier = supplier;
  }

  @Override
  public String getSupplier() {
    return mSupplier;
  }

  @Override
  public void changeSupplier(String supplierId) {
    this.mSupplier = supplierId;
    // If the map has no entry for supplierId, areaId becomes null and the category query is sent
    // without an area.
    areaId = suppliersMap.get(supplierId);
    mView.clear();
    queryCategory();
  }

  @Override
  public void changeCity(City city) {
    // A non-empty supplierJson replaces the whole map; an empty one keeps the previous city's map.
    if (!TextUtils.isEmpty(city.supplierJson))
      suppliersMap = GsonUtils.fromJson(city.supplierJson, ArrayMap.class);
    // A fallback map with a single entry is used if parsing gave null or nothing. For example,
    // with the default supplier "yiguo" this fallback has no matching key, so areaId becomes null.
    if (suppliersMap == null || suppliersMap.isEmpty()) {
      suppliersMap = new ArrayMap<>(1);
      suppliersMap.put("xishiqu", "021");
    }
    areaId = suppliersMap.get(mSupplier);
    mView.clear();
    queryCategory();
  }

  @Override
  public String getAreaId() {
    return areaId;
  }

  @Override
  public void queryCategory() {
    mView.showProgress();
    mView.setSubscriptions(BlmRetrofit.get().getFreshApi().queryFreshCategory(mSupplier, areaId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Result<List<FreshCategory>>>() {
          @Override
          public void onCompleted() {
            mView.hideProgress();
          }

          @Override
          public void onError(Throwable e) {
            mView.hideProgress();
            mView.onError(e.getMessage());
          }

          @Override
          public void onNext(Result<List<FreshCategory>> result) {
            // An empty or null category list is ignored silently; the view keeps whatever it
            // showed after clear.
            if (!ListUtils.isEmpty(result.data))
              mView.showCategory(result.data);
          }
        }));
  }
}
