/*
 * Splits the scenic list screen in two. ScenicMainView receives banners, topic names and errors,
 * and keeps the subscriptions for them. ScenicListView receives pages of scenics.
 * ScenicListPresenter drives both, reloads when the channel or location changes or on refresh, and
 * exposes its request parameter map.
 */
package com.prilalio.scenic;

import android.support.v4.util.ArrayMap;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.LifeModel;

import com.prilalio.scenic.model.Scenic;

import rx.Subscription;

import java.util.List;

interface ScenicContract {

    interface ScenicMainView {

        void showError(String message);

        void showBanners(List<LifeModel> bannerModels);

        void showTopics(List<String> topics);

        void addSubscriptions(Subscription... subscriptions);
    }

    //View
    interface ScenicListView extends LoadDataView<ScenicListPresenter> {

        void showScenics(List<Scenic> scenics);

        /**
         * Number of items shown so far; the presenter derives the next page number from it.
         */
        int getItemCount();

        void clear();
    }

    //Presenter
    interface ScenicListPresenter extends Startable {

        void loadTopics();

        void loadBanners();

        void setChannel(String channel);

        void refreshScenicList();

        void loadScenicList();

        void changeLocation(String prov, String city);

        String getChannel();

        void stop();

        ArrayMap<String, Object> getParams();
    }

}
