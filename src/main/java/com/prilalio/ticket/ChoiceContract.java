/*
 * Pairs the city-choice screen with its presenter. The presenter pushes stations or airports to
 * View2, either as lettered city lists or as search results, and the view drives it through start
 * and filterCities.
 */
package com.prilalio.ticket;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import com.prilalio.greendao.Airport;
import com.prilalio.greendao.Station;

import java.util.ArrayList;
import java.util.List;

interface ChoiceContract {
	interface View2 extends LoadDataView<Presenter> {
		void showStationCities(List<Station> header, List<Station> hotCityList, List<Station> sectionList, ArrayList<String> sideBarLetters);

		void showStations(List<Station> stations);

		void showAirports(List<Airport> airports);

		void showAirportCities(List<Airport> header, List<Airport> hotCityList, List<Airport> sectionList, ArrayList<String> sideBarLetters);
	}

	interface Presenter extends Startable {

		/**
		 * ChoiceFromToActivity calls this only with non-empty search text; the results come back
		 * through showStations or showAirports.
		 */
		void filterCities(String keyword);
	}
}
