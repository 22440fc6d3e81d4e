/*
 * Loads the seats for one train from the train API and hands them to the seat view. querySeatInfo
 * reads the ticket and leave date from the view, copies prices from the ticket's own seat list
 * onto the returned seats, sorts them, and delivers the result on the main thread. A later query
 * or a call to stop cancels the pending subscription. The presenter also holds a TrainOrder that
 * callers set and read.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.support.annotation.NonNull;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.ticket.Ticket;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class TrainSeatPresenter implements TrainSeatContract.Presenter {

    /**
     * The current seat request. Each querySeatInfo replaces it, and stop or the next query cancels
     * it, so only the latest response reaches the view.
     */
    private Subscription subscription;

    private TrainSeatContract.View mSeatView;

    private TrainOrder trainOrder;

    /**
     * Registers itself with the view through setPresenter, so the view can call back into this
     * presenter once it is built.
     */
    TrainSeatPresenter(@NonNull TrainSeatContract.View view) {
        mSeatView = AndroidUtils.checkNotNull(view, "TrainSeatView can not be null");
        mSeatView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * Unsubscribes a pending seat request so none of the Observer callbacks reach the view after
     * the screen stops. Does nothing when no request was made or it has already finished.
     */
    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public TrainOrder getTrainOrder() {
        return trainOrder;
    }

    @Override
    public void setTrainOrder(TrainOrder trainOrder) {
        this.trainOrder = trainOrder;
    }

    @Override
    public void querySeatInfo() {
        // Progress is shown before the null-ticket check. When getTicket returns null, no request
        // is sent and hideProgress is not called here.
        mSeatView.showProgress();
        // Cancels any earlier request first, so an older, slower response cannot overwrite the
        // seats of this one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        Ticket ticket = mSeatView.getTicket();
        if (ticket != null) {
            // The query keys are the ticket's from, to and number plus the view's leave date; map
            // then unwraps the Result to its data list.
            subscription = BlmRetrofit.get().getTrainApi()
                    .queryTickets(ticket.from, ticket.to, mSeatView.getLeaveDate(),
                            ticket.number)
                    .map(new Func1<Result<List<Ticket.Seat>>, List<Ticket.Seat>>() {
                        @Override
                        public List<Ticket.Seat> call(Result<List<Ticket.Seat>> result) {
                            return result.data;
                        }
                    })
                    .doOnNext(new Action1<List<Ticket.Seat>>() {
                        @Override
                        public void call(List<Ticket.Seat> seatList) {
                            // Runs before observeOn, so it executes on whatever thread the API
                            // observable emits on. Each seat in the view ticket's list whose name
                            // starts with a returned seat's name gives that seat its price; with
                            // several matches the last one wins, and a seat with no match keeps
                            // its own price. For example, returned "A" with ticket seats "A1" at
                            // 100 and "A2" at 120 ends with price 120.
                            if (!ListUtils.isEmpty(seatList)) {
                                for (Ticket.Seat seat : seatList) {
                                    for (Ticket.Seat _seat : mSeatView.getTicket().seats) {
                                        if (_seat.name.startsWith(seat.name)) {
                                            seat.price = _seat.price;
                                        }
                                    }
                                }
                                //排序
                                Collections.sort(seatList, new SeatSortComparator());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Ticket.Seat>>() {

                        @Override
                        public void onCompleted() {
                            // Both onCompleted and onError hide the progress, since the stream
                            // ends with one or the other.
                            mSeatView.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mSeatView.hideProgress();
                            mSeatView.onError(NetworkFactory.parseErrorMessage(e));
                            L.e(e, e.getMessage());
                        }

                        @Override
                        public void onNext(List<Ticket.Seat> seatList) {
                            // An empty list shows the no-tickets message instead of an empty seat
                            // list.
                            if (ListUtils.isEmpty(seatList)) {
                                mSeatView.noSeats("今天没有票了哦~");
                            } else {
                                mSeatView.showSeatInfo(seatList);
                            }
                        }
                    });
        }
    }

    /**
     * Puts seats that still have tickets (yupiao not 0) first, then the seat named 无座 after the
     * others, then sorts by ascending price. When both yupiao are 0 it returns 0, so the stable
     * Collections.sort keeps sold-out seats in their returned order. Example: lhs yupiao 0 and rhs
     * 5 gives 1; both at 5 with prices 300 and 200 gives 1, so the cheaper seat comes first.
     */
    private static class SeatSortComparator implements Comparator<Ticket.Seat> {

        @Override
        public int compare(Ticket.Seat lhs, Ticket.Seat rhs) {
            int compare = 0;
            if (lhs.yupiao != 0 || rhs.yupiao != 0) {
                // Sold-out seats go after seats that still have tickets, whichever side they are on.
                if (lhs.yupiao == 0 && rhs.yupiao > 0) {
                    compare = 1;
                } else if (lhs.yupiao > 0 && rhs.yupiao == 0) {
                    compare = -1;
                } else if (lhs.name.equals("无座") && !rhs.name.equals("无座")) {
                    compare = 1;
                } else if (rhs.name.equals("无座") && !lhs.name.equals("无座")) {
                    compare = -1;
                } else if (lhs.price > rhs.price) {
                    compare = 1;
                } else if (lhs.price < rhs.price) {
                    compare = -1;
                }
            }
            return compare;
        }
    }
}
