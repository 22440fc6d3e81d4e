/*
 * Declares the contract of the ticketing screen: a Presenter that owns supplier, city and filter
 * state, a MainView implemented by the activity for the header, and a View implemented by the list
 * fragment. The activity passes user choices to the Presenter, which replies through MainView for
 * suppliers and categories and through View for the activity list. For the filter methods an empty
 * string means no filter, matching what the activity sends for the first row of each popup.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import com.google.gson.JsonArray;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

import rx.Subscription;

public interface PiaoWuContract {

    interface Presenter extends BasePresenter {

        /**
         * Counterpart of start; stops the presenter's work.
         */
        void stop();

        /**
         * 更改供应商
         *
         * @param supplier 供应商
         */
        void changeSupplier(String supplier);

        /**
         * Stores a supplier key without the reload that changeSupplier implies.
         */
        void setSupplier(String supplier);

        String getSupplier();

        /**
         * 点击改变城市
         *
         * @param city 城市
         */
        void changeCity(City city);

        /**
         * 获取城市
         *
         * @return 城市id
         */
        String getCityId();

        /**
         * Name of the current city, passed with getCityId when opening search.
         */
        String getCityName();

        /**
         * 获取活动列表
         */
        void getActivityList();

        /**
         * 改变分类
         */
        void changeCategory(String typeHash);

        /**
         * 获取筛选分类
         */
        void getActivityCategory();

        /**
         * 排序 :time|hot
         */
        void changeSortBy(String by);

        /**
         * 时间段: in_week|in_month
         */
        void changeTimeRange(String range);
    }

    /**
     * Implemented by the activity for the header: supplier row, category data, error snackbar and
     * city title.
     */
    interface MainView {

        /**
         * Subscriptions handed over here are kept by the activity.
         */
        void setSubscriptions(Subscription... s);

        void showSuppliers(List<LifeModel> suppliers);

        void noSupplier(String msg);

        void showActivityCategory(JsonArray classification);

        String getCityName();

    }

    /**
     * Implemented by the list fragment that displays the activities.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 设置查询返回activity列表
         *
         * @param activity 活动列表
         */
        void showActivityList(List<PiaowuModel> activity);

        /**
         * return items count
         */
        int getCount();

        void clear();

    }
}
