/*
 * Pairs a ticket-list view with its presenter: the presenter reads event info and the current
 * ticket count from the view, then pushes event lists, ticket lists or error messages back to it.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuEvent;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuInfo;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuTicket;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

/**
 * Piaowu Ticket Book MVP contract
 */
interface PiaowuTicketBookContact {
    interface View extends BaseView<Presenter> {
        void showTicketList(List<PiaowuTicket> tickets);

        void showEventList(List<PiaowuEvent> tickets);

        PiaowuInfo getPiaowuInfo();

        /**
         * The presenter sends this count as the paging offset, so it must match the number of
         * tickets already shown.
         */
        int getTicketsCount();

        void loadError(String msg);
    }

    interface Presenter extends BasePresenter {
        void queryTickets();

        void setFacePrice(int price);

        void stop();
    }
}
