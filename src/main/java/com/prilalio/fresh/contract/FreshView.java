package com.prilalio.fresh.contract;

import com.prilalio.fresh.model.FreshCategory;

import java.util.List;

import rx.Subscription;

/**
 * The fresh category grid as its presenter drives it: the presenter hands itself over through
 * attachPresenter and its requests through showError, so they end with the view.
 */
public interface FreshView {

    void attachPresenter(Object presenter);

    void showError(Subscription... subscriptions);

    void showLoading();

    void hideLoading();

    void onError(String message);

    /**
     * Shows the categories loaded for the supplier and area the presenter holds.
     */
    void showCategories(List<FreshCategory> categories);

    void clear();
}
