/*
 * Loads brand categories for the view from a disk LRU cache and from the network, and keeps the
 * cache filled with the latest non-empty response. start reads the cache on an io thread and shows
 * any cached brands on the main thread. It then calls queryAll when the cache is empty or
 * canUpdateCache is set, and caches and shows what comes back. loadNetwork runs only that second
 * half. Both pipelines show progress first, hide it on completion or error, and give their
 * Subscription to the view.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import prilalio.common.model.Category;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.io.Charsets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.cache.DiskLruCache;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class AllPresenter implements AllContract.Presenter {

    /**
     * Single cache key for the whole list; loadCache and writeCache both use it with value index
     * 0, stored as one JSON array.
     */
    private static final String ALL_CATEGORY_KEY = "62sb3ief1fe01imhego2s8la9";

    private final AllContract.View mAllView;

    private DiskLruCache mDiskLruCache;
    /**
     * When false, a non-empty cache ends start without a network call; when true, the network
     * result replaces the cached brands on screen.
     */
    private boolean canUpdateCache;

    AllPresenter(@NonNull AllContract.View allView
            , DiskLruCache diskCache, boolean canUpdateCache) {
        // Registers itself as the view's presenter. The disk cache is not checked here; if it were
        // null, loadCache and writeCache would catch the resulting exception, returning null and
        // writing nothing.
        mAllView = AndroidUtils.checkNotNull(allView, "AllView can not be null");
        mAllView.setPresenter(this);
        mDiskLruCache = diskCache;
        this.canUpdateCache = canUpdateCache;
    }

    @Override
    public void start() {
        mAllView.showProgress();
        // subscribeOn(io) keeps the disk read and JSON parse off the main thread; the first
        // observeOn then moves the cached result to the main thread for showBrands.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<Category>>() {
            @Override
            public void call(Subscriber<? super List<Category>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(loadCache());
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<List<Category>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(List<Category> list) {
                        return Category.parseList(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Category.Brand>>() {
                    @Override
                    public void call(List<Category.Brand> brands) {
                        // Cached brands appear at once; an empty or missing cache shows nothing
                        // here and forces the network query below.
                        if (!ListUtils.isEmpty(brands)) {
                            mAllView.showBrands(brands);
                        }
                    }
                })
                .flatMap(new Func1<List<Category.Brand>, Observable<Result<List<Category>>>>() {
                    @Override
                    public Observable<Result<List<Category>>> call(List<Category.Brand> list) {
                        // Only hit the network when there is no cache or the cache may be refreshed
                        return ListUtils.isEmpty(list) || canUpdateCache ? queryAll() : Observable.<Result<List<Category>>>empty();
                    }
                })
                .map(new Func1<Result<List<Category>>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(Result<List<Category>> pair) {
                        // Stays null for an empty response; onNext then
                        // reports the failure text.
                        List<Category.Brand> result = null;
                        if (pair != null && !ListUtils.isEmpty(pair.data)) {
                            // Caching before parsing means the next start shows this response
                            // first; writeCache also marks the network load in preferences.
                            writeCache(pair.data);
                            result = Category.parseList(pair.data);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Category.Brand>>() {
                    @Override
                    public void onCompleted() {
                        mAllView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAllView.hideProgress();
                        mAllView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Category.Brand> data) {
                        if (!ListUtils.isEmpty(data)) {
                            mAllView.showBrands(data);
                        } else {
                            // Reached when the network response was empty; a skipped refresh
                            // emits nothing and only completes.
                            mAllView.onError("获取数据失败");
                        }
                    }
                });
        // The presenter keeps no reference to the subscription, so cancelling it is left to the
        // view.
        mAllView.setSubscriptions(subscription);
    }

    @Override
    public void loadNetwork() {
        // Skips the cache read and always queries; the rest mirrors the tail of start, including
        // the failure text for empty data.
        mAllView.showProgress();
        Subscription subscription = queryAll()
                .map(new Func1<Result<List<Category>>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(Result<List<Category>> resultResult) {
                        List<Category.Brand> result = null;
                        if (!ListUtils.isEmpty(resultResult.data)) {
                            writeCache(resultResult.data);
                            result = Category.parseList(resultResult.data);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Category.Brand>>() {
                    @Override
                    public void onCompleted() {
                        mAllView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAllView.hideProgress();
                        mAllView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Category.Brand> data) {
                        if (!ListUtils.isEmpty(data)) {
                            mAllView.showBrands(data);
                        } else {
                            mAllView.onError("获取数据失败");
                        }
                    }
                });
        mAllView.setSubscriptions(subscription);
    }

    @Override
    public List<Category> loadCache() {
        // Stays null when no entry exists or when any read or parse step throws, so callers treat
        // null as an empty cache.
        List<Category> result = null;
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(ALL_CATEGORY_KEY);
            if (snapshot != null) {
                BufferedSource source = Okio.buffer(snapshot.getSource(0));
                String json = source.readString(Charsets.toCharset("UTF-8"));
                source.close();
                snapshot.close();
                // TypeToken keeps the ArrayList<Category> element type that erasure would lose, so
                // Gson builds Category objects.
                Type type = new TypeToken<ArrayList<Category>>() {
                }.getType();
                result = GsonUtils.fromArray(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeCache(List<Category> categoryList) {
        try {
            // edit returns null while another edit of this key is open; the list is then dropped
            // and the preference flag left unset.
            DiskLruCache.Editor editor = mDiskLruCache.edit(ALL_CATEGORY_KEY);
            if (editor != null) {
                final BufferedSink sink = Okio.buffer(editor.newSink(0));
                sink.writeUtf8(GsonUtils.toJson(categoryList));
                sink.flush();
                sink.close();
                // Only a committed entry sets the preference flag; any exception before it is
                // printed and swallowed, so callers cannot tell the write failed.
                editor.commit();
                PreferenceUtil.setLoadNetwork();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Observable<Result<List<Category>>> queryAll() {
        Observable<Result<List<Category>>> result;
        // Connectivity is checked before any request: the error Observable makes each caller's
        // onError show the message and hide progress.
        if (NetworkUtils.isConnected(AppContext.getInstance())) {
            // The current user must be non-null here, since its id is read directly for the
            // request.
            result = BlmRetrofit.get().getMainApi().queryBrandsCategory("3.9.3"
                    , "Android", AppContext.getCurrentUser().getId());
        } else {
            result = Observable.error(new Throwable("您的网络好像不太给力，请稍后再试"));
        }
        return result;
    }
}
