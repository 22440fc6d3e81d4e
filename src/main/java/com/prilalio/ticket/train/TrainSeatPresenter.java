/*
 * Loads the seats of one train for the view's ticket and date. It fills in their prices from the
 * ticket's own seat list, sorts them, and hands them to the view or reports an empty list. Only
 * one seat request is kept: loadSeats and stop both cancel the current subscription. The order is
 * only stored and returned through setOrder and getOrder, and start does nothing.
 */
package com.prilalio.ticket.train;

import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.ticket.train.api.TrainApi;
import com.prilalio.ticket.train.model.TrainOrder;
import com.prilalio.ticket.train.model.TrainTicket;
import com.prilalio.ticket.train.model.TrainTicket.Seat;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TrainSeatPresenter implements SeatContract.SeatPresenter {

    private SeatContract.SeatView2 view;
    private TrainApi api;
    private Subscription subscription;
    private TrainOrder order;

    /**
     * Rejects a null view and hands the view this presenter through onSuccess before it creates
     * the API service.
     */
    TrainSeatPresenter(SeatContract.SeatView2 view) {
        this.view = Preconditions.checkNotNullWithMessage(view, "TrainSeatView can not be null");
        this.view.onSuccess(this);

        this.api = ApiClient.of().createService(TrainApi.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public TrainOrder getOrder() {
        return order;
    }

    @Override
    public void setOrder(TrainOrder order) {
        this.order = order;
    }

    @Override
    public void loadSeats() {
        view.showProgress();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The query needs the ticket's stations and train number. With a null ticket no request
        // starts, and the previous one stays cancelled.
        TrainTicket ticket = view.getTicket();
        if (ticket != null) {
            subscription = api.getSeats(ticket.from, ticket.to, view.getDate(), ticket.number)
                    .map(new Func1<Result<List<Seat>>, List<Seat>>() {
                        @Override
                        public List<Seat> call(Result<List<Seat>> result) {
                            // Only the data list moves on and the result code is not read, so null
                            // data reaches showSeatList as an empty case.
                            return result.data;
                        }
                    })
                    .doOnNext(new Action1<List<Seat>>() {
                        @Override
                        public void call(List<Seat> seats) {
                            applyPrices(seats);
                        }

                        // Each returned seat takes the price of every ticket seat whose name
                        // starts with its name, and the last match in the ticket list wins. For
                        // example, seat "A" with ticket seats "A1" at 100 and "A2" at 120 ends at
                        // 120. A seat with no match keeps its own price.
                        private void applyPrices(List<Seat> seats) {
                            if (!ListUtils.isNullOrEmpty(seats)) {
                                for (Seat seat : seats) {
                                    for (Seat ticketSeat : view.getTicket().seats) {
                                        if (ticketSeat.name.startsWith(seat.name)) {
                                            seat.price = ticketSeat.price;
                                        }
                                    }
                                }
                                // Sorting runs inside doOnNext, before observeOn, so the view gets
                                // the list already ordered.
                                Collections.sort(seats, new SeatPriceComparator());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Seat>>() {
                        @Override
                        public void onCompleted() {
                            view.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Progress is hidden here because onCompleted is not called after an
                            // error.
                            view.hideProgress();
                            view.onError(ErrorHelper.getErrorMessage(e));
                            ErrorLogger.log(e, e.getMessage());
                        }

                        @Override
                        public void onNext(List<Seat> seats) {
                            showSeatList(seats);
                        }

                        private void showSeatList(List<Seat> seats) {
                            // A null list and an empty list both lead to the fixed empty message.
                            if (ListUtils.isNullOrEmpty(seats)) {
                                view.showEmptyMessage("今天没有票了哦~");
                            } else {
                                view.showSeats(seats);
                            }
                        }
                    });
        }
    }

    private static class SeatPriceComparator implements Comparator<Seat> {
        @Override
        public int compare(Seat lhs, Seat rhs) {
            int i = 0;

            // If both yupiao are 0, the pair compares equal and the stable sort keeps their order.
            // Otherwise a sold-out seat against an available one goes later, a "无座" seat goes
            // later, and the rest are ordered by ascending price.
            if ((lhs.yupiao != 0) || (rhs.yupiao != 0)) {
                // Example: lhs yupiao 0 against rhs yupiao 5 returns 1, so the sold-out seat goes
                // after. Two seats with 3 left each and prices 200 and 150 return 1, so the
                // cheaper one comes first.
                if ((lhs.yupiao == 0) && (rhs.yupiao > 0)) {
                    i = 1;
                } else if ((lhs.yupiao > 0) && (rhs.yupiao == 0)) {
                    i = -1;
                } else if (lhs.name.equals("无座") && !rhs.name.equals("无座")) {
                    i = 1;
                } else if (rhs.name.equals("无座") && !lhs.name.equals("无座")) {
                    i = -1;
                } else if (lhs.price > rhs.price) {
                    i = 1;
                } else if (lhs.price < rhs.price) {
                    i = -1;
                }
            }

            return i;
        }
    }
}
