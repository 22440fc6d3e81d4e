/*
 * Pairs a view that shows parsed brand lists with a presenter that loads category lists from the
 * network or a disk cache and writes fresh ones back.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import prilalio.common.model.Category;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

import rx.Observable;

interface AllContract {

    interface View extends BaseView<Presenter> {

        void showBrands(final List<Category.Brand> categories);
    }

    interface Presenter extends BasePresenter {

        /**
         * Wrapped in Result; the presenter reads its data field.
         */
        Observable<Result<List<Category>>> queryAll();

        void loadNetwork();

        List<Category> loadCache();

        void writeCache(List<Category> categories);
    }
}
