package com.prilalio.fresh.contract;

/**
 * Presenter of the fresh category grid: loads the categories of the supplier and area it holds.
 */
public interface FreshPresenter {

    /**
     * Loads the categories for the supplier and area returned by the getters below.
     */
    void loadData();

    String getSupplier();

    String getAreaId();
}
