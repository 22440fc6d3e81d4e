package com.prilalio.food;

import prilalio.common.app.Startable;

import com.google.gson.JsonObject;

import rx.Subscription;

/**
 * Contract between a restaurant's business page (FoodBusinessFragment) and FoodBusinessPresenter:
 * the restaurant's details, then its photos.
 */
interface FoodBusinessContract {

    interface BusinessView {

        /**
         * FoodBusinessPresenter calls this from its constructor with itself.
         */
        void bindPresenter(Object presenter);

        void showBusinessInfo(JsonObject info);

        void showBusinessImages(JsonObject image);

        /**
         * Receives each request's subscription as soon as it is made.
         */
        void showMessages(Subscription... messages);

        void onLoadStart();

        void onLoadFinish();

        void onError(String error);
    }

    /**
     * loadBusinessInfo keeps the channel and restaurant that start() then loads the photos of.
     */
    interface Presenter extends Startable {

        /**
         * Call this before start(); the photo request uses the channel and id kept here.
         */
        void loadBusinessInfo(String channel, int restaurantId);
    }
}
