/*
 * Loads the brand list for the category screen, first from a disk cache and then, when needed,
 * from the server. start() reads the cached category list on an IO thread, parses it into brands
 * and shows them on the main thread. It then calls requestCategories() if the cache gave nothing
 * or forceRefresh is set, and any fresh, non-empty result is written back through writeCache()
 * before it is shown. refresh() skips the cache and goes straight to the server. Both pipelines
 * show progress at their start, hide it on completion or error, and hand their Subscription to the
 * view.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v4.util.ArrayMap;

import prilalio.common.api.ApiClient;
import prilalio.common.model.Category;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.text.CharsetUtils;

import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

class CategoryPresenter implements CategoryContract.Presenter {

    private final CategoryContract.View2 view;
    private okhttp3.internal.cache.DiskLruCache diskCache;
    /**
     * Set only by the constructor. When true, start() asks the server even if the cache already
     * produced brands.
     */
    private boolean forceRefresh;
    /**
     * Query parameters sent with every category request. They are built once in the constructor,
     * so userId is the id of the user who was current when this presenter was created.
     */
    final private ArrayMap<String, String> requestParams;

    CategoryPresenter(CategoryContract.View2 view,
                      okhttp3.internal.cache.DiskLruCache diskCache, boolean forceRefresh) {
        this.view = Preconditions.requireNonNull(view, "AllView can not be null");
        // Hands this presenter to the view before diskCache, forceRefresh and the request
        // parameters are assigned, so the view must not call back into the presenter from
        // setPresenter.
        this.view.setPresenter(this);
        this.diskCache = diskCache;
        this.forceRefresh = forceRefresh;
        // Sized for the three entries put below.
        requestParams = new ArrayMap<>(3);
        requestParams.put("userId", AppContext.getCurrentUser().getId());
        requestParams.put("version", "4.2.1");
        requestParams.put("system", "Android");
    }

    @Override
    public void start() {
        view.showProgress();
        // Emits the cached list once, or null when there is no entry or reading fails. The
        // isUnsubscribed check skips the disk read if the subscriber has already gone.
        Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<List<Category>>() {
            @Override
            public void call(Subscriber<? super List<Category>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    List<Category> categories = readCache();
                    subscriber.onNext(categories);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<List<Category>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(List<Category> services) {
                        return Category.parseList(services);
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new rx.functions.Action1<List<Category.Brand>>() {
                    @Override
                    public void call(List<Category.Brand> brands) {
                        showBrandsIfAny(brands);
                    }

                    public void showBrandsIfAny(List<Category.Brand> brands) {
                        // Cached brands are shown early only when the list is non-empty. An empty
                        // or null cache leaves the view showing progress until the server answers.
                        if (!ListUtils.isEmpty(brands)) {
                            view.showBrands(brands);
                        }
                    }
                }).flatMap(new rx.functions.Func1<List<Category.Brand>, rx.Observable<Result<List<Category>>>>() {
                    @Override
                    public rx.Observable<Result<List<Category>>> call(List<Category.Brand> brands) {
                        return fetchIfNeeded(brands);
                    }

                    public rx.Observable<Result<List<Category>>> fetchIfNeeded(List<Category.Brand> brands) {
                        // Goes to the server when the cache gave no brands or a forced refresh was
                        // asked for. For example, with two cached brands and forceRefresh false,
                        // no request is made.
                        if (ListUtils.isEmpty(brands) || forceRefresh) {
                            return requestCategories();
                        }
                        // Otherwise a single null result is emitted, which extractBrands maps to
                        // null.
                        return rx.Observable.just(null);
                    }
                })
                .map(new rx.functions.Func1<Result<List<Category>>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(Result<List<Category>> services) {
                        return extractBrands(services);
                    }

                    public List<Category.Brand> extractBrands(Result<List<Category>> services) {
                        // A result is used only when it exists and carries a non-empty data list.
                        // It is cached before parsing so that the next start() can show it without
                        // a request.
                        if (services != null && !ListUtils.isEmpty(services.data)) {
                            List<Category.Brand> brands = null;
                            writeCache(services.data);
                            brands = Category.parseList(services.data);
                            return brands;
                        }
                        return null;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Category.Brand>>() {
                    @Override
                    public void onNext(List<Category.Brand> brands) {
                        showBrandsOrError(brands);
                    }

                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Progress is hidden here as well, because onCompleted is not called after
                        // an error.
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    // An empty or null brand list is reported through onError with a fixed message
                    // instead of being shown.
                    public void showBrandsOrError(List<Category.Brand> brands) {
                        if (!ListUtils.isEmpty(brands)) {
                            view.showBrands(brands);
                        } else {
                            view.onError("获取数据失败");
                        }
                    }
                });
        view.addSubscription(subscription);
    }

    /**
     * Requests the server directly and never reads the cache. A non-empty result is cached and
     * shown, and an empty one is reported as an error in the same way as in start().
     */
    @Override
    public void refresh() {
        view.showProgress();
        view.addSubscription(
                requestCategories().map(new rx.functions.Func1<Result<List<Category>>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(Result<List<Category>> services) {
                        return extractBrands(services);
                    }

                    public List<Category.Brand> extractBrands(Result<List<Category>> services) {
                        List<Category.Brand> brands = null;
                        if (!ListUtils.isEmpty(services.data)) {
                            writeCache(services.data);
                            brands = Category.parseList(services.data);
                        }
                        return brands;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<List<Category.Brand>>() {
                    @Override
                    public void onNext(List<Category.Brand> brands) {
                        showBrandsOrError(brands);
                    }

                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    public void showBrandsOrError(List<Category.Brand> brands) {
                        if (!ListUtils.isEmpty(brands)) {
                            view.showBrands(brands);
                        } else {
                            view.onError("获取数据失败");
                        }
                    }
                }));
    }

    /**
     * Reads the single cache entry stored under a fixed key, decoding value index 0 as UTF-8 JSON
     * into a list of Category. Returns null when the entry is absent or when any step throws,
     * since the exception is only printed.
     */
    public List<Category> readCache() {
        List<Category> categories = null;
        try {
            okhttp3.internal.cache.DiskLruCache.Snapshot snapshot = diskCache.
                    get("62sb3ief1fe01imhego2s8la9");
            if (snapshot != null) {
                // The source and snapshot are closed before parsing, so the cache entry is
                // released even if the JSON cannot be parsed.
                okio.BufferedSource source = okio.Okio.buffer(snapshot.getSource(0));
                String json = source.readString(CharsetUtils.forName("UTF-8"));
                source.close();
                snapshot.close();
                categories = GsonUtils.fromJson(json, new TypeToken<ArrayList<Category>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Replaces the same cache entry with the list serialised as JSON. Failures are printed and
     * swallowed, so callers carry on as if the write happened.
     */
    public void writeCache(List<Category> categories) {
        try {
            okhttp3.internal.cache.DiskLruCache.Editor editor = diskCache.edit("62sb3ief1fe01imhego2s8la9");
            // DiskLruCache.edit returns null while another edit of this entry is open, and in that
            // case nothing is written.
            if (editor != null) {
                okio.BufferedSink sink = okio.Okio.buffer(editor.newSink(0));
                sink.writeUtf8(GsonUtils.toJson(categories));
                sink.flush();
                // The sink is flushed and closed before commit, so the bytes are complete when the
                // entry is published.
                sink.close();
                editor.commit();
                // Reached only after a successful commit.
                DeviceIdStore.markUpdated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the API's observable for the categories. When no network is available, it returns an
     * observable that fails at once with a fixed message, which the subscribers in start() and
     * refresh() show through onError.
     */
    public rx.Observable<Result<List<Category>>> requestCategories() {
        if (NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            return ApiClient.of().getCommonApi().getCategories(requestParams);
        } else {
            return rx.Observable.error(new Throwable("您的网络好像不太给力，请稍后再试"));
        }
    }
}
