/*
 * Declares the contract between the train seat screen and its presenter. The view supplies the
 * ticket and leave date, and it receives either a seat list or a no-seats message. The presenter
 * runs the query, can stop it, and holds a TrainOrder.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import com.ralrovio.android.prilalio.life.model.ticket.Ticket;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

interface TrainSeatContract {

    interface View extends BaseView<Presenter> {

        void showSeatInfo(List<Ticket.Seat> seatList);

        void noSeats(String message);

        String getLeaveDate();

        Ticket getTicket();

    }

    interface Presenter extends BasePresenter {

        void querySeatInfo();

        void stop();

        TrainOrder getTrainOrder();

        void setTrainOrder(TrainOrder trainOrder);
    }

}
