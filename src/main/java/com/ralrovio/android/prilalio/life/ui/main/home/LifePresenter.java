/*
 * Loads the life page as a fixed chain of five sections (banners, services, activities, brands,
 * items), combining a disk-cached Life snapshot with network requests and pushing each section to
 * the view on the main thread as it arrives. start() first reads the cache on an io thread and
 * shows it, then requests only the sections the snapshot lacks unless forceRefresh is set.
 * refresh() requests all five unconditionally. Both chains fill in the shared life field stage by
 * stage and write it back to disk once the items stage has a response, and the running chain is
 * kept in subscription so stop() can cancel it and refresh() can refuse to overlap it.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import prilalio.common.api.ApiClient;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.text.CharsetUtils;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.model.Life;

import android.support.v4.util.ArrayMap;

import java.util.List;

import okhttp3.internal.cache.DiskLruCache;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class LifePresenter implements LifeContract.Presenter {

    /**
     * Single cache entry key under which the whole Life snapshot is stored and read back as one
     * JSON value.
     */
    private static final String DISK_KEY = "4bnfck26t09u0lchx7ucdesq9";
    /**
     * Query parameters sent unchanged with every section request; they are built once in the
     * constructor, so the user id is the one current at construction time.
     */
    private final ArrayMap<String, String> params;
    private final LifeContract.View2 view;
    /**
     * In-memory aggregate of all sections: start() sets it to the cached snapshot or to a fresh
     * Life, each successful stage then replaces one of its lists, and saveLife serializes it.
     */
    private Life life;
    /**
     * The chain last started, running or finished; stop() and refresh() test isUnsubscribed rather
     * than null to tell whether it is still active.
     */
    private Subscription subscription;
    /**
     * Shared disk cache; readCachedLife and saveLife both use the entry DISK_KEY at value index 0.
     */
    private DiskLruCache diskCache;
    /**
     * When true, start() requests every section even if the cached snapshot already holds it.
     */
    private boolean forceRefresh;

    /**
     * Calls view.setPresenter(this) before the other fields are set, so the view must not call back
     * into start() or getLife() from that callback.
     */
    LifePresenter(LifeContract.View2 view, DiskLruCache diskCache, boolean forceRefresh) {
        this.view = Preconditions.checkNotNull(view, "LifeView can not be null");
        this.view.setPresenter(this);
        this.diskCache = diskCache;
        this.forceRefresh = forceRefresh;
        // Capacity matches the three entries put below.
        params = new ArrayMap<>(3);
        params.put("userId", AppContext.getCurrentUser().getId());
        params.put("version", "4.2.1");
        params.put("system", "Android");
    }

    @Override
    public void start() {
        // Progress is shown before any work starts; only onCompleted and onError hide it again.
        view.showProgress();
        // Every stage follows one pattern: a flatMap decides whether to request a section, and the
        // next doOnNext, after switching to the main thread, applies a non-null successful result
        // to the view and to life. A skipped request emits null, which each apply step ignores, so
        // the chain still passes through all five stages. For example, with a cache holding
        // banners and services but no activities and forceRefresh false, the first two stages pass
        // null, activities are requested, and brands and items each depend on their own cached
        // list.
        subscription = Observable.create(new Observable.OnSubscribe<Life>() {
            @Override
            public void call(Subscriber<? super Life> subscriber) {
                // Emits exactly one value, null when nothing is cached or the read fails, then
                // completes; subscribeOn below puts this disk read on an io thread.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(readCachedLife());
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Life>() {
                    @Override
                    public void call(Life life) {
                        handleLife(life);
                    }

                    // Keeps the cached snapshot and shows it whole; with no snapshot life becomes
                    // an empty Life, so later stages can read its lists directly and will request
                    // every section.
                    public void handleLife(Life result) {
                        if (result != null) {
                            LifePresenter.this.life = result;
                            view.showLife(result);
                        } else {
                            LifePresenter.this.life = new Life();
                        }
                    }
                }).flatMap(new Func1<Life, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Life life) {
                        // The emitted value itself is not used; the decision reads the life field
                        // that handleLife has just set.
                        return loadBanners(life);
                    }

                    public Observable<Result<List<LifeModel>>> loadBanners(Life life) {
                        // Only request when nothing is cached or a refresh is forced
                        return ListUtils.isEmpty(LifePresenter.this.life.bannerList) || forceRefresh
                                ? fetchBanners()
                                : Observable.<Result<List<LifeModel>>>just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyBanners(result);
                    }

                    public void applyBanners(Result<List<LifeModel>> result) {
                        // Skips null (nothing requested), a non-zero code and an empty list, so a
                        // failed or empty response leaves the cached banners in place both on
                        // screen and in life.
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            for (LifeModel bannerListBean : result.data) {
                                if (bannerListBean.extra != null && !bannerListBean.extra.isJsonNull()) {
                                    // Copies the raw JSON extra into its string form extras; a
                                    // missing or JSON-null extra leaves extras untouched. Banners,
                                    // activities and items get this conversion, services and
                                    // brands do not.
                                    bannerListBean.extras = bannerListBean.extra.toString();
                                }
                            }
                            view.showRecommended(result.data);
                            LifePresenter.this.life.bannerList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> listResult) {
                        return loadServices(listResult);
                    }

                    public Observable<Result<List<LifeModel>>> loadServices(Result<List<LifeModel>> result) {
                        // Same rule as for banners: request when the cached services list is empty
                        // or a refresh is forced, otherwise pass null on.
                        return ListUtils.isEmpty(LifePresenter.this.life.serviceList) || forceRefresh
                                ? fetchServices()
                                : Observable.<Result<List<LifeModel>>>just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyServices(result);
                    }

                    public void applyServices(Result<List<LifeModel>> result) {
                        // Services are shown and kept only for a zero code with a non-empty list.
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            view.showServices(result.data);
                            LifePresenter.this.life.serviceList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> listResult) {
                        return loadActivities(listResult);
                    }

                    public Observable<Result<List<LifeModel>>> loadActivities(Result<List<LifeModel>> itemsResult) {
                        // Same decision for activities, made on the cached activityList.
                        return ListUtils.isEmpty(LifePresenter.this.life.activityList) || forceRefresh
                                ? fetchActivities()
                                : Observable.<Result<List<LifeModel>>>just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyActivities(result);
                    }

                    public void applyActivities(Result<List<LifeModel>> result) {
                        // Activities are delivered through showHotServices after the same extras
                        // conversion as banners.
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            for (LifeModel bannerListBean : result.data) {
                                if (bannerListBean.extra != null && !bannerListBean.extra.isJsonNull()) {
                                    bannerListBean.extras = bannerListBean.extra.toString();
                                }
                            }
                            view.showHotServices(result.data);
                            LifePresenter.this.life.activityList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> listResult) {
                        return loadBrands(listResult);
                    }

                    public Observable<Result<List<LifeModel>>> loadBrands(Result<List<LifeModel>> itemsResult) {
                        // Same decision for brands, made on the cached brandList.
                        return ListUtils.isEmpty(LifePresenter.this.life.brandList) || forceRefresh
                                ? fetchBrands()
                                : Observable.<Result<List<LifeModel>>>just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyBrands(result);
                    }

                    public void applyBrands(Result<List<LifeModel>> result) {
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            // Brands go to showBanners; the banner section itself is delivered
                            // through showRecommended.
                            view.showBanners(result.data);
                            LifePresenter.this.life.brandList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> listResult) {
                        return loadItems(listResult);
                    }

                    public Observable<Result<List<LifeModel>>> loadItems(Result<List<LifeModel>> itemsResult) {
                        // The items stage ends the chain; when it is skipped, mapItems below
                        // receives null.
                        return ListUtils.isEmpty(LifePresenter.this.life.itemList) || forceRefresh
                                ? fetchItems()
                                : Observable.<Result<List<LifeModel>>>just(null);
                    }
                })
                .map(new Func1<Result<List<LifeModel>>, List<LifeModel>>() {
                    @Override
                    public List<LifeModel> call(Result<List<LifeModel>> listResult) {
                        return mapItems(listResult);
                    }

                    // Turns the items response into the list the observer shows. No observeOn
                    // precedes this map, so it runs on whichever thread the items request emits
                    // on, and saveLife does its disk write there.
                    public List<LifeModel> mapItems(Result<List<LifeModel>> result) {
                        if (result != null) {
                            if (!ListUtils.isEmpty(result.data)) {
                                for (LifeModel itemBean : result.data) {
                                    if (itemBean.extra != null && !itemBean.extra.isJsonNull()) {
                                        itemBean.extras = itemBean.extra.toString();
                                    }
                                }
                            }
                            // Unlike the other sections, itemList takes the response data whatever
                            // its code, rather than keeping the previous list on failure.
                            LifePresenter.this.life.itemList = result.data;
                            // The snapshot is saved only when an items response arrived; a skipped
                            // items stage takes the null branch below without writing.
                            saveLife(LifePresenter.this.life);
                            // Only a zero code with a non-empty list reaches the view; otherwise
                            // null is emitted and showItems ignores it.
                            return result.code == 0 && !ListUtils.isEmpty(result.data) ? result.data : null;
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<LifeModel>>() {
                    @Override
                    public void onCompleted() {
                        // Runs after the single onNext, once every stage has completed.
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(List<LifeModel> result) {
                        showItems(result);
                    }

                    // Null means items were skipped or unusable, so the items section keeps
                    // whatever showLife put there.
                    public void showItems(List<LifeModel> result) {
                        if (result != null) {
                            view.showNewServices(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from any stage, such as fetchBanners without a network, ends
                        // the whole chain: later sections are not requested and nothing is saved.
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                });

    }

    @Override
    public void stop() {
        // Cancels the running chain so no further view callbacks arrive; a chain that already
        // finished reports unsubscribed and is left as it is.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void refresh() {
        // A chain still in progress blocks a new refresh, and the call only hides the progress
        // indicator. A finished chain is unsubscribed by RxJava after its terminal event, so it
        // does not block.
        if (subscription != null && !subscription.isUnsubscribed()) {
            view.hideProgress();
            return;
        }
        // Same five stages as start() but with no cache read and no skipping: every section is
        // requested in order, each request waiting for the previous one. Each apply step writes
        // into life, so this relies on start() having set it first.
        subscription = fetchBanners()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyBanners(result);
                    }

                    public void applyBanners(Result<List<LifeModel>> result) {
                        // No null branch here, since no stage of this chain substitutes a null
                        // placeholder for a request.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            for (LifeModel bannerListBean : result.data) {
                                if (bannerListBean.extra != null && !bannerListBean.extra.isJsonNull()) {
                                    bannerListBean.extras = bannerListBean.extra.toString();
                                }
                            }
                            view.showRecommended(result.data);
                            LifePresenter.this.life.bannerList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> result) {
                        return loadServices(result);
                    }

                    public Observable<Result<List<LifeModel>>> loadServices(Result<List<LifeModel>> result) {
                        // The previous result is ignored and services are always requested.
                        return fetchServices();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyServices(result);
                    }

                    public void applyServices(Result<List<LifeModel>> result) {
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            view.showServices(result.data);
                            LifePresenter.this.life.serviceList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> result) {
                        return loadActivities(result);
                    }

                    public Observable<Result<List<LifeModel>>> loadActivities(Result<List<LifeModel>> result) {
                        return fetchActivities();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyActivities(result);
                    }

                    public void applyActivities(Result<List<LifeModel>> result) {
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            for (LifeModel bannerListBean : result.data) {
                                if (bannerListBean.extra != null && !bannerListBean.extra.isJsonNull()) {
                                    bannerListBean.extras = bannerListBean.extra.toString();
                                }
                            }
                            view.showHotServices(result.data);
                            LifePresenter.this.life.activityList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> result) {
                        return loadBrands(result);
                    }

                    public Observable<Result<List<LifeModel>>> loadBrands(Result<List<LifeModel>> result) {
                        return fetchBrands();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        applyBrands(result);
                    }

                    public void applyBrands(Result<List<LifeModel>> result) {
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            view.showBanners(result.data);
                            LifePresenter.this.life.brandList = result.data;
                        }
                    }
                })
                .flatMap(new Func1<Result<List<LifeModel>>, Observable<Result<List<LifeModel>>>>() {
                    @Override
                    public Observable<Result<List<LifeModel>>> call(Result<List<LifeModel>> result) {
                        return loadItems(result);
                    }

                    public Observable<Result<List<LifeModel>>> loadItems(Result<List<LifeModel>> result) {
                        return fetchItems();
                    }
                })
                .map(new Func1<Result<List<LifeModel>>, List<LifeModel>>() {
                    @Override
                    public List<LifeModel> call(Result<List<LifeModel>> result) {
                        return mapItems(result);
                    }

                    public List<LifeModel> mapItems(Result<List<LifeModel>> result) {
                        // Same conversion as in start(), without the null guard.
                        if (!ListUtils.isEmpty(result.data)) {
                            for (LifeModel itemBean : result.data) {
                                if (itemBean.extra != null && !itemBean.extra.isJsonNull()) {
                                    itemBean.extras = itemBean.extra.toString();
                                }
                            }
                        }
                        // As in start(), itemList takes the data whatever the code.
                        LifePresenter.this.life.itemList = result.data;
                        saveLife(LifePresenter.this.life);
                        // A non-zero code or an empty list yields null, which showItems skips.
                        return result.code == 0 && !ListUtils.isEmpty(result.data) ? result.data : null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<LifeModel>>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(List<LifeModel> result) {
                        showItems(result);
                    }

                    public void showItems(List<LifeModel> result) {
                        if (result != null) {
                            view.showNewServices(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                });
    }

    public Observable<Result<List<LifeModel>>> fetchBanners() {
        // Only the banners request checks connectivity; without a network the returned Observable
        // fails at once with a user-facing message, which ends refresh() at its first stage, and
        // start() too when banners are requested.
        if (NetworkUtils.isNetworkAvailable(AppContext.getContext()))
            return ApiClient.getInstance().getCommonApi().getBanners(params);
        else
            return Observable.error(new Throwable("您的网络好像不太给力，请稍后再试"));
    }

    public Observable<Result<List<LifeModel>>> fetchServices() {
        // No connectivity check here; the call goes straight to the common API with the shared
        // params, as do the three fetches below.
        return ApiClient.getInstance().getCommonApi().getServices(params);
    }

    public Observable<Result<List<LifeModel>>> fetchActivities() {
        return ApiClient.getInstance().getCommonApi().getActivities(params);
    }

    public Observable<Result<List<LifeModel>>> fetchBrands() {
        return ApiClient.getInstance().getCommonApi().getBrands(params);
    }

    public Observable<Result<List<LifeModel>>> fetchItems() {
        return ApiClient.getInstance().getCommonApi().getItems(params);
    }

    /**
     * Returns null when no entry exists under DISK_KEY or when anything fails while reading or
     * parsing, so a corrupt entry behaves like an empty cache; start() then requests every
     * section.
     */
    private Life readCachedLife() {
        try {
            // get returns null when the cache holds no readable entry for the key.
            final DiskLruCache.Snapshot snapshot = diskCache.get(DISK_KEY);
            if (snapshot == null) return null;
            final BufferedSource source = Okio.buffer(snapshot.getSource(0));
            // Reads the whole stream as UTF-8, matching writeUtf8 in saveLife.
            final String json = source.readString(CharsetUtils.forName("UTF-8"));
            source.close();
            snapshot.close();
            return GsonUtils.fromJson(json, Life.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveLife(Life life) {
        try {
            // A null editor, as when another edit of the same entry is open, means the write is
            // skipped and not retried.
            final DiskLruCache.Editor editor = diskCache.edit(DISK_KEY);
            if (editor == null) {
                return;
            }

            BufferedSink sink = Okio.buffer(editor.newSink(0));
            sink.writeUtf8(GsonUtils.toJson(life));
            sink.flush();
            sink.close();
            // The new value becomes readable only after this commit; an exception before it skips
            // the commit, so the previous snapshot, if any, stays the one get returns.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Life getLife() {
        // Null until the first stage of start() has run; afterwards it reflects every section
        // applied so far.
        return life;
    }
}
