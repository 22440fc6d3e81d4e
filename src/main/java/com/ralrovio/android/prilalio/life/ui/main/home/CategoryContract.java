package com.ralrovio.android.prilalio.life.ui.main.home;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.Category;

import java.util.List;

interface CategoryContract {

    /**
     * Loading of the category brands for the home screen.
     */
    interface Presenter extends Startable {
        /**
         * Refresh services data. This refresh will always request server for new data.
         */
        void refresh();
    }

    interface View2 extends LoadDataView<Presenter> {
        void showBrands(List<Category.Brand> brands);
    }

}
