/*
 * Declares the contract between a presenter that can be started, stopped and refreshed and that
 * exposes the current Life, and a view that receives that Life plus banner, recommended, hot, new
 * and general service lists.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.LifeModel;

import com.ralrovio.android.prilalio.life.model.Life;

import java.util.List;

interface LifeContract {

    interface Presenter extends Startable {

        void stop();

        void refresh();

        Life getLife();

    }

    interface View2 extends LoadDataView<Presenter> {

        void showServices(List<LifeModel> services);

        void showLife(Life life);

        void showBanners(List<LifeModel> banners);

        void showRecommended(List<LifeModel> services);

        void showHotServices(List<LifeModel> services);

        void showNewServices(List<LifeModel> services);

    }

}
