package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v4.util.ArrayMap;

import prilalio.common.api.ApiClient;
import prilalio.common.model.Category;
import prilalio.common.model.Result;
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

import e.f_2;
import e.k;
import e.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows cached brands first, then fetches from the server when the cache gave none or a refresh is
 * forced. Fetched data rewrites the cache.
 */
class CategoryPresenter implements CategoryContract.Presenter {

    private final CategoryContract.View2 view;
    private b.a.a.d_2 diskCache;
    private boolean forceRefresh;
    final private ArrayMap<String, String> requestParams;

    CategoryPresenter(CategoryContract.View2 view,
                      b.a.a.d_2 diskCache, boolean forceRefresh) {
        this.view = Preconditions.requireNonNull(view, "AllView can not be null");
        // Hands itself to the view, which keeps it as its presenter.
        this.view.onSuccess(this);
        this.diskCache = diskCache;
        this.forceRefresh = forceRefresh;
        requestParams = new ArrayMap<>(3);
        requestParams.put("userId", AppContext.getCurrentUser().getId());
        requestParams.put("version", "4.2.1");
        requestParams.put("system", "Android");
    }

    @Override
    public void start() {
        view.showProgress();
        // The cache is read on a background scheduler. Any cached brands are shown at once on the
        // main thread.
        l subscription = e.e_2.b(new e.e_2.a_2<List<Category>>() {
            @Override
            public void call(k<? super List<Category>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    List<Category> categories = readCache();
                    subscriber.aK(categories);
                    subscriber.nw();
                }
            }
        }).c(e.h.a_2.LT())
                .c(new e.c.f<List<Category>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(List<Category> services) {
                        return Category.parseList(services);
                    }
                }).b(e.a.b.a_2.KB()).b(new e.c.b_2<List<Category.Brand>>() {
                    @Override
                    public void call(List<Category.Brand> brands) {
                        showBrandsIfAny(brands);
                    }

                    public void showBrandsIfAny(List<Category.Brand> brands) {
                        if (!ListUtils.isEmpty(brands)) {
                            view.showBrands(brands);
                        }
                    }
                }).b(new e.c.f<List<Category.Brand>, e.e_2<Result<List<Category>>>>() {
                    @Override
                    public e.e_2<Result<List<Category>>> call(List<Category.Brand> brands) {
                        return fetchIfNeeded(brands);
                    }

                    public e.e_2<Result<List<Category>>> fetchIfNeeded(List<Category.Brand> brands) {
                        // No network request when the cache gave brands and no refresh is forced.
                        // The null result then maps to null brands.
                        if (ListUtils.isEmpty(brands) || forceRefresh) {
                            return requestCategories();
                        }
                        return e.e_2.bu(null);
                    }
                })
                .c(new e.c.f<Result<List<Category>>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(Result<List<Category>> services) {
                        return extractBrands(services);
                    }

                    public List<Category.Brand> extractBrands(Result<List<Category>> services) {
                        // A null result or empty data yields null, and the subscriber reports that
                        // as a load failure. When brands were already shown from cache, the view
                        // still gets onError and decides what to show.
                        if (services != null && !ListUtils.isEmpty(services.data)) {
                            List<Category.Brand> brands = null;
                            writeCache(services.data);
                            brands = Category.parseList(services.data);
                            return brands;
                        }
                        return null;
                    }
                }).b(e.a.b.a_2.KB())
                .a(new f_2<List<Category.Brand>>() {
                    @Override
                    public void aK(List<Category.Brand> brands) {
                        showBrandsOrError(brands);
                    }

                    @Override
                    public void nw() {
                        view.hideProgress();
                    }

                    @Override
                    public void f(Throwable e) {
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
                });
        view.addSubscription(subscription);
    }

    @Override
    public void refresh() {
        view.showProgress();
        view.addSubscription(
                requestCategories().c(new e.c.f<Result<List<Category>>, List<Category.Brand>>() {
                    @Override
                    public List<Category.Brand> call(Result<List<Category>> services) {
                        return extractBrands(services);
                    }

                    public List<Category.Brand> extractBrands(Result<List<Category>> services) {
                        List<Category.Brand> brands = null;
                        // Unlike start(), services is not null-checked here.
                        if (!ListUtils.isEmpty(services.data)) {
                            writeCache(services.data);
                            brands = Category.parseList(services.data);
                        }
                        return brands;
                    }
                }).b(e.a.b.a_2.KB()).a(new f_2<List<Category.Brand>>() {
                    @Override
                    public void aK(List<Category.Brand> brands) {
                        showBrandsOrError(brands);
                    }

                    @Override
                    public void nw() {
                        view.hideProgress();
                    }

                    @Override
                    public void f(Throwable e) {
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
     * Returns null on a cache miss or any read or parse failure. Errors are printed and never
     * propagated.
     */
    public List<Category> readCache() {
        List<Category> categories = null;
        try {
            b.a.a.d_2.c_2 snapshot = diskCache.
                    eB("62sb3ief1fe01imhego2s8la9");
            if (snapshot != null) {
                c.e_2 source = c.l.c(snapshot.hz(0));
                String json = source.b(CharsetUtils.forName("UTF-8"));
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
     * Write failures are swallowed. The cache is only committed after the stream is flushed and
     * closed.
     */
    public void writeCache(List<Category> categories) {
        try {
            b.a.a.d_2.a_2 editor = diskCache.eC("62sb3ief1fe01imhego2s8la9");
            if (editor != null) {
                c.d_2 sink = c.l.c(editor.hy(0));
                sink.eQ(GsonUtils.toJson(categories));
                sink.flush();
                sink.close();
                editor.commit();
                DeviceIdStore.markUpdated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public e.e_2<Result<List<Category>>> requestCategories() {
        // Without a network, this fails right away with a message to show the user instead of
        // making the call.
        if (NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            return ApiClient.of().getCommonApi().getCategories(requestParams);
        } else {
            return e.e_2.t(new Throwable("您的网络好像不太给力，请稍后再试"));
        }
    }
}
