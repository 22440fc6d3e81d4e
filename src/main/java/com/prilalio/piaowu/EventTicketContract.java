/*
 * Declares the view and presenter interfaces for the event-and-ticket screen. The view shows event
 * lists, ticket lists and errors, and supplies through getInfo the query keys the presenter reads
 * before each request.
 */
package com.prilalio.piaowu;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import com.prilalio.piaowu.model.PiaowuEvent;
import com.prilalio.piaowu.model.PiaowuInfo;
import com.prilalio.piaowu.model.PiaowuTicket;

import java.util.List;

interface EventTicketContract {

    interface EventView extends LoadDataView<EventPresenter> {

        void showEvents(List<PiaowuEvent> events);

        void showTickets(List<PiaowuTicket> tickets);

        void showError(String error);

        PiaowuInfo getInfo();
    }

    interface EventPresenter extends Startable {
        void stop();

        void loadTickets();
    }
}
