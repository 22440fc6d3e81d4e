/*
 * Contract between the ticket city picker's presenter and its view: the presenter loads station or
 * airport lists and runs searches, and the view shows either the full grouped list or only the
 * search matches.
 */
package com.ralrovio.android.prilalio.life.ui.tickets;

import com.prilalio.greendao.Airport;
import com.prilalio.greendao.Station;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
interface ChoiceFromToContract {

    interface Presenter extends BasePresenter{

        /**
         * Pushes a query into a debounced stream; the matches reach the view later through
         * showStations or showAirports, not as a return value.
         */
        void searchPublishSubject(String query);

        List<Airport> findAirports(String query);

        List<Station> findStations(String query);

    }

    interface View extends BaseView<Presenter> {

        void showAllAirports(List<Airport> airports, List<Airport> historyAirports, List<Airport> hotAirports, ArrayList<String> sideBars);

        void showAllStations(List<Station> stations, List<Station> historyStations, List<Station> hotStations, ArrayList<String> sideBars);

        void showAirports(List<Airport> airportList);

        void showStations(List<Station> stationList);
    }
}
