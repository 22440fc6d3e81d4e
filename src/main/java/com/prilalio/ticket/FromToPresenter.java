/*
 * Runs a city picker for two order types, train stations for "huoche" and airports for "jipiao",
 * and the constructor fixes which one applies. start() loads the full list from the local greenDAO
 * table, or from the server when the table is empty, and saves a good reply. Still off the main
 * thread, it sorts the list by pinyin, drops repeated cities, assigns letter headers and adds
 * marker rows for the located city, recent history and hot cities. It then gives everything to the
 * view on the main thread. filterCities() pushes keywords into a subject whose debounced search
 * pipeline, built in the constructor, shows results merged per city.
 */
package com.prilalio.ticket;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.prilalio.greendao.Airport;
import com.prilalio.greendao.AirportDao;
import com.prilalio.greendao.Station;
import com.prilalio.greendao.StationDao;
import prilalio.common.location.LocationHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;

import com.prilalio.ticket.aircraft.api.FlightApi;
import com.prilalio.ticket.train.api.TrainApi;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class FromToPresenter implements ChoiceContract.Presenter {

    /**
     * Every subscription made here is handed to this view through addSubscription instead of being
     * kept by the presenter.
     */
    private final ChoiceContract.View2 view;
    /**
     * Only "huoche" and "jipiao" are acted on. For any other value no DAO or API is created and no
     * search pipeline subscribes.
     */
    private final String orderType;

    private TrainApi trainApi;
    private StationDao stationDao;

    private List<Station> historyStations;
    /**
     * Index labels for the sectioned list. Slot 0 is the location label. The history and hot
     * labels are inserted at 1 and 2 when present, and one label per pinyin first letter follows.
     */
    private ArrayList<String> headers;
    private List<Station> hotStations;
    /**
     * As a PublishSubject it keeps no buffer, so a keyword sent while nothing is subscribed is
     * dropped. That happens for every order type other than the two handled.
     */
    private final PublishSubject<String> querySubject;
    private FlightApi aircraftApi;
    private AirportDao airportDao;
    private List<Airport> historyAirports;
    private List<Airport> hotAirports;

    FromToPresenter(ChoiceContract.View2 view, String orderType) {
        this.view = Preconditions.checkNotNull(view, "ChoiceFromToView can not be null");
        // Hands this presenter to the view before orderType and querySubject are assigned, so both
        // are still null at that moment.
        this.view.onSuccess(this);
        this.orderType = orderType;
        this.querySubject = PublishSubject.create();

        if ("huoche".equals(orderType)) {
            this.trainApi = ApiClient.of().createService(TrainApi.class);
            this.stationDao = BaseApplication.getDaoSession().getStationDao();
            // Typing "b", "be" and "bei" less than 500 ms apart runs a single search, for "bei". A
            // pause longer than that between keys searches each prefix in turn.
            this.view.addSubscription(querySubject
                    .debounce(500L, TimeUnit.MILLISECONDS)// 防抖动
                    .observeOn(Schedulers.io()) // 在后台线程中进行查询
                    .map(new Func1<String, List<Station>>() {// 查询结果
                        @Override
                        public List<Station> call(String keyword) {
                            return searchStations(keyword);
                        }

                    }).observeOn(AndroidSchedulers.mainThread()) // 在主线程中更新UI
                    .subscribe(new Action1<List<Station>>() {
                        @Override
                        public void call(List<Station> stations) {
                            bindStations(stations);
                        }

                        public void bindStations(List<Station> stations) {
                            view.showStations(stations);
                        }
                    }));
        } else if ("jipiao".equals(orderType)) {
            // Same pipeline as the station branch, but it ends in showAirports, and a query can
            // match city, city pinyin, airport name or airport pinyin.
            this.aircraftApi = ApiClient.of().createService(FlightApi.class);
            airportDao = BaseApplication.getDaoSession().getAirportDao();
            this.view.addSubscription(querySubject
                    .debounce(500L, TimeUnit.MILLISECONDS)// 防抖动
                    .observeOn(Schedulers.io()) // 在后台线程中进行查询
                    .map(new Func1<String, List<Airport>>() {// 查询结果
                        @Override
                        public List<Airport> call(String keyword) {
                            return searchAirports(keyword);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()) // 在主线程中更新UI
                    .subscribe(new Action1<List<Airport>>() {
                        @Override
                        public void call(List<Airport> airports) {
                            bindAirports(airports);
                        }

                        public void bindAirports(List<Airport> airports) {
                            view.showAirports(airports);
                        }
                    }));
        }
    }

    @Override
    public void start() {

        view.showProgress();
        if ("huoche".equals(orderType)) {
            view.addSubscription(Observable
                    .fromCallable(new Callable<List<Station>>() {
                        @Override
                        public List<Station> call() throws Exception {
                            // Reads the whole station table. An empty table becomes null, so the
                            // flatMap below downloads the list instead.
                            List<Station> list = stationDao.queryBuilder().list();
                            return ListUtils.isEmpty(list) ? null : list;
                        }
                    }).subscribeOn(Schedulers.io())
                    .flatMap(new Func1<List<Station>, Observable<List<Station>>>() {
                        @Override
                        public Observable<List<Station>> call(List<Station> list) {
                            // Stored rows are emitted as they are. Otherwise the server list is
                            // fetched and passed through the save step.
                            return ListUtils.isEmpty(list) ? trainApi.getStations()
                                    .map(new Func1<Result<List<Station>>, List<Station>>() {
                                        @Override
                                        public List<Station> call(Result<List<Station>> listResult) {
                                            // The reply is saved only when code is 0 and the list
                                            // is non-empty, yet data is passed on whatever the
                                            // code is. A list that was not stored can still reach
                                            // the display.
                                            if (listResult.code == 0 && !ListUtils.isEmpty(listResult.data)) {
                                                stationDao.insertInTx(listResult.data);
                                            }
                                            return listResult.data;
                                        }
                                    }) : Observable.just(list);
                        }

                    }).doOnNext(new Action1<List<Station>>() {
                        @Override
                        public void call(List<Station> stations) {
                            bindStations(stations);
                        }

                        // Runs before the switch to the main thread. It rewrites the passed list
                        // and the headers, historyStations and hotStations fields that onNext
                        // reads next. For a null or empty list it does nothing, and those fields
                        // keep their earlier values.
                        public void bindStations(List<Station> stations) {
                            if (!ListUtils.isEmpty(stations)) {
                                // The duplicate check below compares each station only with the
                                // one before it. It removes a repeated city only when the sort has
                                // placed that city's rows next to each other.
                                Collections.sort(stations, new StationPinyinComparator());
                                headers = new ArrayList<>();
                                headers.add("定位");

                                String preCity = null;
                                String preHeader = null;
                                Iterator<Station> it = stations.iterator();
                                int headerId = 0;
                                while (it.hasNext()) {
                                    Station station = it.next();
                                    // Example: sorted rows (city, pinyin) (X, "anqing"), (Y,
                                    // "baoding"), (Y, "baodingdong"), (Z, "beijing") keep X, Y and
                                    // Z. X gets header "A" with id 1, Y and Z share "B" with id 2,
                                    // and headers becomes ["定位", "A", "B"].
                                    if (TextUtils.equals(preCity, station.getCity())) {
                                        it.remove();
                                        continue;
                                    }
                                    preCity = station.getCity();
                                    // A station without pinyin keeps whatever header name it
                                    // already had and is grouped by that value.
                                    if (!TextUtils.isEmpty(station.getPinyin())) {
                                        station.setHeaderName(station.getPinyin().substring(0, 1).toUpperCase());
                                    }
                                    if (!TextUtils.equals(preHeader, station.getHeaderName())) {
                                        headerId++;
                                        preHeader = station.getHeaderName();
                                        headers.add(preHeader);
                                    }
                                    station.setHeaderId(headerId);
                                }
                                // Marker row for the located city, placed first with header id -3.
                                // The history and hot marker rows below use -2 and -1, so letter
                                // groups keep ids from 1 upward.
                                Station pos = new Station();
                                pos.setHeaderName("定位城市");
                                pos.setHeaderId(-3);
                                BDLocation location = LocationHelper.getInstance().getLocation();
                                if (location != null && !TextUtils.isEmpty(location.getCity())) {
                                    // A trailing "市" is cut from the located name, so a city
                                    // reported as "X市" is stored as "X".
                                    pos.setCity(location.getCity().endsWith("市") ? location.getCity().substring(0, location.getCity().length() - 1) : location.getCity());
                                } else {
                                    // Id "-1" together with the placeholder city marks that no
                                    // location was available.
                                    pos.setId("-1");
                                    pos.setCity("定位失败");
                                }
                                stations.add(0, pos);
                                // History is every stored station whose UpdateAt is above 0,
                                // newest first.
                                historyStations = stationDao.queryBuilder()
                                        .where(StationDao.Properties.UpdateAt.gt(0))
                                        .orderDesc(StationDao.Properties.UpdateAt).list();
                                if (ListUtils.size(historyStations) > 0) {
                                    // When history exists, its label takes index 1 of headers and
                                    // its marker row takes index 1 of the list, right after the
                                    // location entries.
                                    headers.add(1, "历史");
                                    Station hisStation = new Station();
                                    hisStation.setHeaderId(-2);
                                    hisStation.setHeaderName("最近查询");
                                    stations.add(1, hisStation);
                                    if (historyStations.size() > 9) {
                                        // Keeps only the nine most recent entries. subList gives a
                                        // view over the queried list, not a new list.
                                        historyStations = historyStations.subList(0, 9);
                                    }
                                }

                                String[] cities = BaseApplication.getInstance().getResources().getStringArray(TicketResources.String2.hot_station);
                                if (ArrayUtils.length(cities) > 0) {
                                    // The hot label and marker go to index 1 when there is no
                                    // history and to index 2 otherwise. The final order is
                                    // location, history, hot, then letters, for example ["定位",
                                    // "历史", "热门", "A", "B"].
                                    headers.add(ListUtils.isEmpty(historyStations) ? 1 : 2, "热门");
                                    Station hotStation = new Station();
                                    hotStation.setHeaderId(-1);
                                    hotStation.setHeaderName("热门城市");
                                    stations.add(ListUtils.isEmpty(historyStations) ? 1 : 2, hotStation);
                                    // Hot stations come from the resource array alone and only
                                    // their city is set, so they are new objects rather than rows
                                    // from the table.
                                    hotStations = new ArrayList<>(cities.length);
                                    for (String city : cities) {
                                        Station station = new Station();
                                        station.setCity(city);
                                        hotStations.add(station);
                                    }
                                }
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()) // 在主线程中更新UI
                    .subscribe(new Observer<List<Station>>() {
                        @Override
                        public void onNext(List<Station> stations) {
                            showStationResult(stations);
                        }

                        public void showStationResult(List<Station> stations) {
                            // Null or empty covers both an empty server reply and a failed save.
                            // Progress is hidden only by onCompleted() or onError().
                            if (ListUtils.isEmpty(stations)) {
                                view.onError("获取车站数据失败，请重试~");
                            } else {
                                view.showStationCities(stations, historyStations, hotStations, headers);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            view.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any exception from the table read, the download, the save or the
                            // binding step ends the stream here, so onNext and onCompleted are not
                            // called.
                            view.hideProgress();
                            view.onError(ErrorHelper.getErrorMessage(e));
                            ErrorLogger.log(e, e.getMessage());
                        }
                    }));
        } else if ("jipiao".equals(orderType)) {
            view.addSubscription(Observable
                    .fromCallable(new Callable<List<Airport>>() {
                        @Override
                        public List<Airport> call() throws Exception {
                            List<Airport> list = airportDao.queryBuilder().list();
                            return ListUtils.isEmpty(list) ? null : list;
                        }
                    }).subscribeOn(Schedulers.io())
                    .flatMap(new Func1<List<Airport>, Observable<List<Airport>>>() {
                        @Override
                        public Observable<List<Airport>> call(List<Airport> list) {
                            return ListUtils.isEmpty(list) ? aircraftApi.queryAirports()
                                    .map(new Func1<Result<List<Airport>>, List<Airport>>() {
                                        @Override
                                        public List<Airport> call(Result<List<Airport>> listResult) {
                                            // Same save rule as for stations: a list with a
                                            // non-zero code is still passed on but not stored.
                                            if (listResult.code == 0 && !ListUtils.isEmpty(listResult.data)) {
                                                airportDao.insertInTx(listResult.data);
                                            }
                                            return listResult.data;
                                        }
                                    }) : Observable.just(list);
                        }
                    }).doOnNext(new Action1<List<Airport>>() {
                        @Override
                        public void call(List<Airport> airports) {
                            bindAirports(airports);
                        }

                        public void bindAirports(List<Airport> airports) {
                            if (!ListUtils.isEmpty(airports)) {
                                // Sorted by city pinyin rather than airport name, so the city
                                // check below can drop a city's later airports when they sort next
                                // to each other.
                                Collections.sort(airports, new AirportPinyinComparator());
                                headers = new ArrayList<>();
                                headers.add("定位");

                                String preCity = null;
                                String preHeader = null;
                                Iterator<Airport> it = airports.iterator();
                                int headerId = 0;
                                while (it.hasNext()) {
                                    Airport airport = it.next();
                                    if (TextUtils.equals(preCity, airport.getCity())) {
                                        it.remove();
                                        continue;
                                    }
                                    preCity = airport.getCity();
                                    if (!TextUtils.isEmpty(airport.getCityPy())) {
                                        airport.setHeaderName(airport.getCityPy().substring(0, 1).toUpperCase());
                                    }
                                    if (!TextUtils.equals(preHeader, airport.getHeaderName())) {
                                        headerId++;
                                        preHeader = airport.getHeaderName();
                                        headers.add(preHeader);
                                    }
                                    airport.setHeaderId(headerId);
                                }
                                Airport pos = new Airport();
                                pos.setHeaderName("定位城市");
                                pos.setHeaderId(-3);
                                // The located city is trimmed the same way as for stations, then
                                // looked up in the airport table by exact city name.
                                String cityName = null;
                                BDLocation location = LocationHelper.getInstance().getLocation();
                                if (location != null && !TextUtils.isEmpty(location.getCity())) {
                                    cityName = location.getCity().endsWith("市") ? location.getCity().substring(0, location.getCity().length() - 1) : location.getCity();
                                }

                                if (TextUtils.isEmpty(cityName)) {
                                    // Id -1 means there is no location. Id -2 below means the
                                    // located city has no airport in the table. Otherwise the row
                                    // carries the code of the first airport found for that city.
                                    pos.setId((long) -1);
                                    pos.setCity("定位失败");
                                } else {
                                    pos.setCity(cityName);
                                    List<Airport> list = airportDao.queryBuilder()
                                            .where(AirportDao.Properties.City.eq(cityName)).list();
                                    if (ListUtils.isEmpty(list)) {
                                        pos.setId((long) -2);
                                    } else {
                                        pos.setCode(list.get(0).getCode());
                                    }
                                }
                                airports.add(0, pos);

                                historyAirports = airportDao.queryBuilder()
                                        .where(AirportDao.Properties.UpdateAt.gt(0))
                                        .orderDesc(AirportDao.Properties.UpdateAt).list();
                                if (ListUtils.size(historyAirports) > 0) {
                                    headers.add(1, "历史");
                                    Airport hisAirport = new Airport();
                                    hisAirport.setHeaderId(-2);
                                    hisAirport.setHeaderName("最近查询");
                                    airports.add(1, hisAirport);
                                    if (historyAirports.size() > 9) {
                                        historyAirports = historyAirports.subList(0, 9);
                                    }
                                }

                                // Each hot city name is looked up by exact name or substring
                                // match, and the first airport found is used. Names without a
                                // match are skipped, so hotAirports can be shorter than the
                                // resource array, or empty.
                                String[] cities = BaseApplication.getInstance().getResources().getStringArray(TicketResources.String2.hot_airport);
                                if (ArrayUtils.length(cities) > 0) {
                                    headers.add(ListUtils.isEmpty(historyAirports) ? 1 : 2, "热门");
                                    Airport hotAirport = new Airport();
                                    hotAirport.setHeaderId(-1);
                                    hotAirport.setHeaderName("热门城市");
                                    airports.add(ListUtils.isEmpty(historyAirports) ? 1 : 2, hotAirport);
                                    hotAirports = new ArrayList<>(cities.length);
                                    for (String city : cities) {
                                        List<Airport> list = airportDao.queryBuilder().
                                                whereOr(AirportDao.Properties.City.eq(city), AirportDao.Properties.City.like("%" + city + "%"))
                                                .list();
                                        if (list.size() > 0) {
                                            Airport airport = list.get(0);
                                            hotAirports.add(airport);
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()) // 在主线程中更新UI
                    .subscribe(new Observer<List<Airport>>() {
                        @Override
                        public void onNext(List<Airport> airports) {
                            showAirportResult(airports);
                        }

                        public void showAirportResult(List<Airport> airports) {
                            // An empty server reply also lands here, because the binding step
                            // leaves empty lists untouched.
                            if (ListUtils.isEmpty(airports)) {
                                view.onError("获取机场数据失败，请重试~");
                            } else {
                                view.showAirportCities(airports, historyAirports, hotAirports, headers);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            view.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideProgress();
                            view.onError(ErrorHelper.getErrorMessage(e));
                            ErrorLogger.log(e, e.getMessage());
                        }
                    }));
        }
    }

    @Override
    public void filterCities(String queryString) {
        // Only feeds the debounced pipeline set up in the constructor. Results arrive later
        // through showStations or showAirports, not as a return value.
        querySubject.onNext(queryString);
    }

    /**
     * Matches the keyword anywhere in city, full pinyin or short pinyin, and % or _ in the keyword
     * act as LIKE wildcards. Consecutive rows of the same city are then collapsed into the first
     * one, whose nameBuilder lists all their names.
     */
    public List<Station> searchStations(String keyword) {
        List<Station> result = stationDao.queryBuilder()
                .whereOr(StationDao.Properties.City.like("%" + keyword + "%"),
                        StationDao.Properties.Pinyin.like("%" + keyword + "%"),
                        StationDao.Properties.ShortPinyin.like("%" + keyword + "%"))
                .list();
        if (!ListUtils.isEmpty(result)) {
            Station station = null;
            Iterator<Station> it = result.iterator();
            while (it.hasNext()) {
                Station sta = it.next();
                // Example: rows (X, "N1"), (X, "N2"), (Y, "N3") leave two rows. The X row's
                // nameBuilder reads "包含：N1、N2" and the Y row's reads "包含：N3". No ordering is
                // requested, so rows of one city merge only when the query returns them next to
                // each other.
                if (station == null || !TextUtils.equals(sta.getCity(), station.getCity())) {
                    station = sta;
                    if (station.nameBuilder == null) {
                        station.nameBuilder = new StringBuilder();
                    } else {
                        // A builder left on the same object by an earlier search is emptied, so
                        // names do not pile up across searches.
                        station.nameBuilder.setLength(0);
                    }
                    station.nameBuilder.append("包含：").append(station.getName());
                } else {
                    station.nameBuilder.append("、").append(sta.getName());
                    it.remove();
                }
            }
        }
        return result;
    }

    /**
     * Same merge as searchStations, but it matches four columns and lists airport names instead of
     * station names.
     */
    public List<Airport> searchAirports(String keyword) {
        List<Airport> result = airportDao.queryBuilder()
                .whereOr(AirportDao.Properties.City.like("%" + keyword + "%"),
                        AirportDao.Properties.CityPy.like("%" + keyword + "%"),
                        AirportDao.Properties.Airport.like("%" + keyword + "%"),
                        AirportDao.Properties.AirportPy.like("%" + keyword + "%"))
                .list();
        if (!ListUtils.isEmpty(result)) {
            Airport airport = null;
            Iterator<Airport> it = result.iterator();
            while (it.hasNext()) {
                Airport ai = it.next();
                if (airport == null || !TextUtils.equals(ai.getCity(), airport.getCity())) {
                    airport = ai;
                    if (airport.nameBuilder == null) {
                        airport.nameBuilder = new StringBuilder();
                    } else {
                        airport.nameBuilder.setLength(0);
                    }
                    airport.nameBuilder.append("包含：").append(airport.getAirport());
                } else {
                    airport.nameBuilder.append("、").append(ai.getAirport());
                    it.remove();
                }
            }
        }
        return result;
    }

    /**
     * Orders stations by full pinyin, ignoring case. This order also drives the first-letter
     * grouping in start().
     */
    private static class StationPinyinComparator implements Comparator<Station> {
        public int compare(Station o1, Station o2) {
            return compareByPinyin(o1, o2);
        }

        public int compareByPinyin(Station o1, Station o2) {
            return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
        }
    }

    /**
     * Orders airports by city pinyin, ignoring case, so airports with the same city pinyin sort
     * next to each other.
     */
    private static class AirportPinyinComparator implements Comparator<Airport> {
        public int compare(Airport o1, Airport o2) {
            return compareByPinyin(o1, o2);
        }

        public int compareByPinyin(Airport o1, Airport o2) {
            return o1.getCityPy().compareToIgnoreCase(o2.getCityPy());
        }
    }

}
