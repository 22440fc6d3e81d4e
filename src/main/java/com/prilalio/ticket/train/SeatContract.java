/*
 * Pairs a seat-list view with its presenter. The presenter reads the ticket and date from the
 * view, loads the seats, and sends back either the list or an empty message. It also holds the
 * order being built.
 */
package com.prilalio.ticket.train;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import com.prilalio.ticket.train.model.TrainOrder;
import com.prilalio.ticket.train.model.TrainTicket;
import com.prilalio.ticket.train.model.TrainTicket.Seat;

import java.util.List;

interface SeatContract {

    interface SeatView2 extends LoadDataView<SeatPresenter> {
        void showSeats(List<Seat> seats);

        void showEmptyMessage(String message);

        String getDate();

        TrainTicket getTicket();
    }

    interface SeatPresenter extends Startable {

        void stop();

        void loadSeats();

        void setOrder(TrainOrder order);

        TrainOrder getOrder();
    }
}
