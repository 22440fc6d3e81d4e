/*
 * Defines the view and presenter contract for a coffee detail screen: the presenter loads data and
 * exposes JSON parameters, and the view shows the coffee, its address and a loading state.
 */
package com.prilalio.coffee;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.Address;

import com.prilalio.coffee.model.CoffeeModel;
import com.google.gson.JsonObject;

interface CoffeeDetailContract {

    interface CoffeeDetailView extends LoadDataView<CoffeeDetailPresenter> {

        void showCoffee(CoffeeModel coffee);

        void showAddress(Address address);

        void showLoading();

        void hideLoading();
    }

    interface CoffeeDetailPresenter extends Startable {

        void loadData();

        JsonObject getParams();

    }

}
