/*
 * Loads the attraction list for one city and one ticket supplier, sending each result to two
 * views: a list view and a main view. `start` reads the current location into the shared `params`
 * map (`prov`, `city`, optional `lng`/`lat`, `pageSize`) and then asks for suppliers.
 * `changeSupplier`, `changeCity` and `filter` each clear the list before calling
 * `queryAttractions`; the first two also refresh themes. `getParams` exposes that same map, so
 * callers can add filter keys before calling `filter`. Only the attraction request is held here,
 * where `stop` or a newer query can cancel it; the other requests go to the main view's
 * subscriptions.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.api.AttractionApi;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class AttractionsPresenter implements AttractionsContract.Presenter {
    /**
     * Page size: sent as `pageSize` and also used to work out `currentPage` from how many items
     * the view already holds.
     */
    final static int LIMIT_COUNT = 20;
    private final AttractionsContract.View mView;
    private final AttractionsContract.MainView mainView;
    /**
     * Holds only the current attraction request, so that `stop` or a newer `queryAttractions` can
     * cancel it.
     */
    private Subscription subscription;
    private AttractionApi attractionApi;

    /**
     * Supplier used by `queryThemes`. It becomes the `channel` param only once `changeSupplier`
     * runs.
     */
    private String mSupplier = "lvmama";
    /**
     * Query state shared by every request in this class: written by `start`, `changeSupplier`,
     * `changeCity` and `queryAttractions`, and handed out by `getParams`.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    AttractionsPresenter(@NonNull AttractionsContract.MainView mainView, @NonNull AttractionsContract.View mView) {
        this.mainView = AndroidUtils.checkNotNull(mainView, "MainView can not be null");
        this.mView = AndroidUtils.checkNotNull(mView, "View can not be null");
        this.mView.setPresenter(this);
        attractionApi = BlmRetrofit.get().create(AttractionApi.class);
    }

    @Override
    public void start() {
        BDLocation bdLocation = LocationService.getInstance().getLocation();
        String city;
        String prov;
        // With no location fix, or a fix with no city, both city and province fall back to 上海, and
        // no `lng`/`lat` keys are added.
        if (bdLocation == null) {
            city = "上海";
            prov = "上海";
        } else {
            if (TextUtils.isEmpty(bdLocation.getCity())) {
                city = "上海";
                prov = "上海";
            } else {
                // A trailing 市 is dropped, e.g. "杭州市" becomes "杭州".
                city = bdLocation.getCity().endsWith("市") ?
                        bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1) : bdLocation.getCity();


                // A trailing 省 or 市 is dropped, e.g. "浙江省" becomes "浙江". Any other value,
                // including null, is kept as is.
                if (bdLocation.getProvince() != null && (bdLocation.getProvince().endsWith("省") || (bdLocation.getProvince().endsWith("市")))) {
                    prov = bdLocation.getProvince().substring(0, bdLocation.getProvince().length() - 1);
                } else {
                    prov = bdLocation.getProvince();
                }
            }
            params.put("lng", bdLocation.getLongitude());
            params.put("lat", bdLocation.getLatitude());
        }
        params.put("prov", prov);
        params.put("city", city);
        params.put("pageSize", LIMIT_COUNT);
        // Attractions are not requested here; they follow from `changeSupplier`, `changeCity` or
        // `filter`.
        querySuppliers();
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void querySuppliers() {
        mView.showProgress();
        Subscription s = NetworkFactory.querySuppliers("menpiao").observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // A non-zero code or an empty list hides progress and reports
                            // `noSupplier`. On success the progress indicator is left running.
                            if (result.code != 0 || ListUtils.isEmpty(result.data)) {
                                mView.hideProgress();
                                mainView.noSupplier(result.message);
                            } else {
                                mainView.showSuppliers(result.data);
                            }
                        }, error -> {
                            mView.hideProgress();
                            mainView.noSupplier(NetworkFactory.parseErrorMessage(error));
                            L.e((Throwable) error, ((Throwable) error).getMessage());
                        }
                );
        // The main view owns this subscription, so `stop` does not cancel it.
        mainView.setSubscriptions(s);
    }

    @Override
    public void changeSupplier(String supplier) {
        this.mSupplier = supplier;
        params.put("channel", mSupplier);
        // Clearing must come before `queryAttractions`, because `currentPage` is computed from the
        // view's item count.
        mView.clear();
        queryAttractions();
        queryThemes();
    }

    @Override
    public String getSupplier() {
        return mSupplier;
    }

    @Override
    public void queryThemes() {
        // Themes are scoped to the city and province currently in `params`, plus the selected
        // supplier.
        Subscription s = attractionApi.queryThemes(ObjectUtils.toString(params.get("city")),
                ObjectUtils.toString(params.get("prov")), mSupplier)
                .subscribe(listResult -> {
                            if (!ListUtils.isEmpty(listResult.data)) {
                                // Puts 全部主题 as the first entry. A null or empty result shows no
                                // themes at all.
                                listResult.data.add(0, "全部主题");
                                mainView.showThemes(listResult.data);
                            }
                        }, error -> L.e((Throwable) error, ((Throwable) error).getMessage())
                );
        mainView.setSubscriptions(s);
    }

    @Override
    public void queryAttractions() {
        // Cancels any request still in flight, so an older page cannot arrive after a newer one.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        mView.showProgress();
        // 分页数
        params.put("currentPage", mView.getItemCount() / LIMIT_COUNT + 1);
        subscription = attractionApi.queryScenic(params)
                .map(result -> result.code == 0 && result.data != null ? GsonUtils.<List<Attraction>>fromArray(result.data.get("scenicList"), new TypeToken<ArrayList<Attraction>>() {
                }.getType()) : null)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(mView::showAttractions, error -> {
                    mView.onError(NetworkFactory.parseErrorMessage(error));
                    L.e(error, error.getMessage());
                });


    }

    @Override
    public void changeCity(String prov, String city) {
        // Overwrites the location keys only. Any `lng`/`lat` from `start` stay in `params`.
        params.put("prov", prov);
        params.put("city", city);
        mView.clear();
        queryAttractions();
        queryThemes();
    }

    @Override
    public void filter() {
        // Reruns the list with whatever keys callers have put into `params`, starting again from
        // the first page.
        mView.clear();
        queryAttractions();
    }

    @Override
    public ArrayMap<String, Object> getParams() {
        return params;
    }
}
