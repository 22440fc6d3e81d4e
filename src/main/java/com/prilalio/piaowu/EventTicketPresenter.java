/*
 * Loads the event list for an activity and, on demand, the ticket list for one event, and delivers
 * both to the view on the Android main thread. Both requests read their keys from view.getInfo()
 * at call time, so the view must have filled those in before start() or loadTickets() runs. The
 * event request is handed to the view through addSubscription. The ticket request is kept in a
 * field here, so a later loadTickets call or stop() can cancel it.
 */
package com.prilalio.piaowu;

import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.piaowu.api.PiaowuApi;
import com.prilalio.piaowu.model.PiaowuEvent;
import com.prilalio.piaowu.model.PiaowuInfo;
import com.prilalio.piaowu.model.PiaowuTicket;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.List;

/**
 * 票务场馆的 Presenter
 */

class EventTicketPresenter implements EventTicketContract.EventPresenter {
    private final EventTicketContract.EventView view;
    private PiaowuApi service;
    /**
     * The in-flight ticket request; loadTickets replaces it and stop() cancels and clears it.
     */
    private Subscription subscription;

    EventTicketPresenter(EventTicketContract.EventView eventView) {
        this.view = Preconditions.checkNotNull(eventView);
        this.view.onSuccess(this);
        this.service = ApiClient.of().createService(PiaowuApi.class);
    }

    @Override
    public void start() {
        view.showProgress();
        PiaowuInfo info = view.getInfo();
        // This subscription goes to the view, so stop() does not touch it.
        view.addSubscription(service.queryEventList(info.activityCode, info.channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<PiaowuEvent>>>() {
                    @Override
                    public void call(Result<List<PiaowuEvent>> listResult) {
                        handleEvents(listResult);
                    }

                    void handleEvents(Result<List<PiaowuEvent>> result) {
                        // result.data is passed on as is; result.code is not checked here.
                        view.showEvents(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the progress indicator is hidden before the message is shown,
                        // and the throwable is logged as well.
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void loadTickets() {
        // Cancels a ticket request still running, so only the newest request's response reaches
        // the view.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        PiaowuInfo info = view.getInfo();
        // Argument order here is channel, activity code, event id, which differs from
        // queryEventList's activity code, channel.
        subscription = service.queryTicketList(info.channel, info.activityCode, info.eventId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<PiaowuTicket>>>() {
                    @Override
                    public void call(Result<List<PiaowuTicket>> listResult) {
                        handleTickets(listResult);
                    }

                    void handleTickets(Result<List<PiaowuTicket>> result) {
                        view.showTickets(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Ticket errors go to showError rather than onError, and the progress
                        // indicator is left alone.
                        view.showError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }
}
