/*
 * Loads an event list on start and pages ticket lists on demand from the ticket API, delivering
 * each reply on the Android main thread to the view it registered with in its constructor. The
 * event request's subscription is handed to the view. The ticket request is held here, so a new
 * query or stop() cancels any ticket request still in flight. A face-price filter set beforehand
 * narrows every later ticket query.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuEvent;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuTicket;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class PiaowuTicketBookPresenter implements PiaowuTicketBookContact.Presenter {
    private final PiaowuTicketBookContact.View mView;
    private Subscription subscription;
    /**
     * Stored as a float though it is set from an int; zero or a negative value means no price
     * filter is sent.
     */
    private float facePrice;

    PiaowuTicketBookPresenter(@NonNull PiaowuTicketBookContact.View view) {
        mView = AndroidUtils.checkNotNull(view);
        // Registers this presenter with the view before any request can run.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        mView.showProgress();
        mView.setSubscriptions(BlmRetrofit.get()
                .getPiaoWuApi()
                .getEventList(mView.getPiaowuInfo().activityCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<PiaowuEvent>>>() {
                    @Override
                    public void call(Result<List<PiaowuEvent>> result) {
                        // A zero code with an empty list is still reported as an error, so
                        // showEventList only ever receives a non-empty list.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mView.showEventList(result.data);
                        } else {
                            mView.onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.onError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void queryTickets() {
        // Cancels the previous page request so only the latest request's reply reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("eventId", mView.getPiaowuInfo().eventId);
        // The offset is the number of tickets already shown. For example, with 40 tickets on
        // screen this asks for items from index 40, up to 20 of them.
        params.put("offset", mView.getTicketsCount());
        params.put("limit", 20);
        if (facePrice > 0) {
            params.put("facePrice", facePrice);
        }

        subscription = BlmRetrofit.get().getPiaoWuApi()
                .getTicketList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<PiaowuTicket>>>() {
                    @Override
                    public void call(Result<List<PiaowuTicket>> result) {
                        // Unlike start(), an empty list with code 0 is passed to showTicketList as
                        // is, and null data is not filtered here.
                        if (result.code == 0) {
                            mView.showTicketList(result.data);
                        } else {
                            mView.loadError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.loadError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void setFacePrice(int facePrice) {
        this.facePrice = facePrice;
    }

    @Override
    public void stop() {
        // Only the ticket request is cancelled here; the event request's subscription was handed
        // to the view in start().
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
