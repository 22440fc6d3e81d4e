/*
 * Presenter for the station or airport picker, chosen by orderType: "huoche" works on stations,
 * "jipiao" on airports, and any other value sets up no DAO or stream. start() reads the whole
 * greenDAO table, falls back to a server request when it is empty, then on an io thread sorts
 * rows, collapses same-city neighbours, tags letter groups and prepends location, history and hot
 * header rows. That grouping step fills the sideBars, history and hot fields that onNext reads on
 * the main thread. Search text runs through a debounced subject wired in the constructor.
 */
package com.ralrovio.android.prilalio.life.ui.tickets;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.prilalio.greendao.Airport;
import com.prilalio.greendao.AirportDao;
import com.prilalio.greendao.Station;
import com.prilalio.greendao.StationDao;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.calbenor.utils.ArrayUtil;
import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

class ChoiceFromToPresenter implements ChoiceFromToContract.Presenter {

    private final ChoiceFromToContract.View choiceFromToView;
    /**
     * Receives each search query; the constructor's subscription debounces it, so only the last
     * text typed before 500 ms of quiet is searched.
     */
    private final PublishSubject<String> mSearchSubject;
    /**
     * Only the DAO matching orderType is assigned; the other stays null.
     */
    private StationDao stationDao;
    private AirportDao airportDao;
    private final String orderType;
    /**
     * Side bar index labels, rebuilt on each start(): a first label, then optional history and hot
     * labels at positions 1 and 2, then one letter per group.
     */
    private ArrayList<String> sideBars;
    /**
     * These lists are written on the io thread during start() and read by onNext on the main
     * thread; the hot list keeps its previous value when the hot resource array is empty.
     */
    private List<Station> historyStations;
    private List<Station> hotStations;
    private List<Airport> historyAirports;
    private List<Airport> hotAirports;

    ChoiceFromToPresenter(@NonNull ChoiceFromToContract.View view, String orderType) {
        choiceFromToView = AndroidUtils.checkNotNull(view, "ChoiceFromToView can not be null");
        choiceFromToView.setPresenter(this);
        this.orderType = orderType;
        mSearchSubject = PublishSubject.create();

        if ("huoche".equals(orderType)) {
            stationDao = AppContext.getDaoSession().getStationDao();
            // Example: typing "b", "be", "bei" within 500 ms gives a single findStations("bei")
            // call on an io thread, and the matches are shown on the main thread. The subscription
            // is passed to the view through setSubscriptions.
            choiceFromToView.setSubscriptions(mSearchSubject.debounce(500, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
                    .map(new Func1<String, List<Station>>() {
                        @Override
                        public List<Station> call(String s) {
                            return findStations(s);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Station>>() {
                        @Override
                        public void call(List<Station> stations) {
                            choiceFromToView.showStations(stations);
                        }
                    }));
        } else if ("jipiao".equals(orderType)) {
            airportDao = AppContext.getDaoSession().getAirportDao();
            // Same debounced pipeline as the station branch, but querying and showing airports.
            choiceFromToView.setSubscriptions(mSearchSubject.debounce(500, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
                    .map(new Func1<String, List<Airport>>() {
                        @Override
                        public List<Airport> call(String s) {
                            return findAirports(s);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Airport>>() {
                        @Override
                        public void call(List<Airport> airports) {
                            choiceFromToView.showAirports(airports);
                        }
                    }));
        }
    }

    @Override
    public void start() {
        // Progress is hidden in both onCompleted and onError, so every finished load clears it.
        choiceFromToView.showProgress();
        if ("huoche".equals(orderType)) {
            choiceFromToView.setSubscriptions(Observable.fromCallable(new Callable<List<Station>>() {
                        @Override
                        public List<Station> call() throws Exception {
                            // An empty table becomes null here, so the next step goes to the
                            // server instead of showing nothing.
                            List<Station> list = stationDao.queryBuilder().list();
                            return ListUtils.isEmpty(list) ? null : list;
                        }
                    }).subscribeOn(Schedulers.io())
                            .flatMap(new Func1<List<Station>, Observable<List<Station>>>() {
                                @Override
                                public Observable<List<Station>> call(List<Station> stations) {
                                    // Local rows are reused when present; otherwise the station
                                    // list comes from the train API.
                                    return ListUtils.isEmpty(stations)
                                            ? BlmRetrofit.get().getTrainApi().queryStations().map(new Func1<Result<List<Station>>, List<Station>>() {
                                                @Override
                                                public List<Station> call(Result<List<Station>> result) {
                                                    // Server rows are stored in one transaction only
                                                    // when the call succeeded with data, so a later
                                                    // start() reads them locally. result.data is passed
                                                    // on either way, and an empty value ends as an error
                                                    // message in onNext.
                                                    if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                                                        stationDao.insertInTx(result.data);
                                                    }
                                                    return result.data;
                                                }
                                            })
                                            : Observable.just(stations);
                                }
                            }).doOnNext(new Action1<List<Station>>() {
                                @Override
                                public void call(List<Station> stations) {
                                    if (!ListUtils.isEmpty(stations)) {
                                        // The loop below only compares each row with the one just
                                        // before it, so its de-duplication and letter grouping
                                        // depend on this order.
                                        Collections.sort(stations, new StationSortComparator());
                                        sideBars = new ArrayList<>();
                                        sideBars.add("定位");
                                        int headerId = 0;
                                        String lastCity = null;
                                        String lastHeaderName = null;
                                        // Single pass: a row whose city equals the previous row's
                                        // city is removed. Otherwise its header name becomes the
                                        // uppercase first pinyin letter, and headerId rises by one
                                        // at each new header. Example: pinyin "aa", "ab", "ba"
                                        // with cities X, X, Y drops the second row. The first gets
                                        // header "A" and id 1, the third "B" and id 2, and
                                        // sideBars gains "A" and "B".
                                        Iterator<Station> iterator = stations.iterator();
                                        while (iterator.hasNext()) {
                                            Station next = iterator.next();
                                            if (TextUtils.equals(lastCity, next.getCity())) {
                                                iterator.remove();
                                            } else {
                                                lastCity = next.getCity();
                                                // Rows with empty pinyin keep whatever header name
                                                // they already had.
                                                if (!TextUtils.isEmpty(next.getPinyin()))
                                                    next.setHeaderName(next.getPinyin().substring(0, 1).toUpperCase());
                                                if (!TextUtils.equals(lastHeaderName, next.getHeaderName())) {
                                                    headerId += 1;
                                                    lastHeaderName = next.getHeaderName();
                                                    sideBars.add(lastHeaderName);
                                                }
                                                next.setHeaderId(headerId);
                                            }
                                        }

                                        // The location row gets header id -3 and goes first in the
                                        // list. Its city is the located city with a trailing 市
                                        // removed, e.g. "XY市" becomes "XY".
                                        Station station = new Station();
                                        station.setHeaderName("定位城市");
                                        station.setHeaderId(-3);
                                        BDLocation location = LocationService.getInstance().getLocation();
                                        if (location != null && !TextUtils.isEmpty(location.getCity())) {
                                            String city;
                                            if (location.getCity().endsWith("市")) {
                                                city = location.getCity().substring(0, location.getCity().length() - 1);
                                            } else {
                                                city = location.getCity();
                                            }
                                            station.setCity(city);
                                        } else {
                                            // With no located city, the row gets id "-1" and a
                                            // failure label as its city.
                                            station.setId("-1");
                                            station.setCity("定位失败");
                                        }
                                        //noinspection ConstantConditions
                                        stations.add(0, station);

                                        // 历史查询
                                        historyStations = stationDao
                                                .queryBuilder()
                                                .where(StationDao.Properties.UpdateAt.gt(0))
                                                .orderDesc(StationDao.Properties.UpdateAt)
                                                .list();
                                        // Rows with a positive UpdateAt, newest first, form the
                                        // history. When there is any, its side bar label and a
                                        // header row with id -2 both go to index 1, right after
                                        // the location entries.
                                        if (ListUtils.getSize(historyStations) > 0) {
                                            sideBars.add(1, "历史");
                                            Station s = new Station();
                                            s.setHeaderId(-2);
                                            s.setHeaderName("最近查询");
                                            //noinspection ConstantConditions
                                            stations.add(1, s);
                                            // 只需要保留9个
                                            if (historyStations.size() > 9) {
                                                // subList returns a view backed by the query result,
                                                // not a new list.
                                                historyStations = historyStations.subList(0, 9);
                                            }
                                        }

                                        final String[] hotStringArray = AppContext.getInstance().getResources().getStringArray(R.array.hot_station);
                                        if (ArrayUtil.getLength(hotStringArray) > 0) {
                                            // The hot label and its header row (id -1) go to index
                                            // 2 when history was added and to index 1 otherwise.
                                            // This keeps the order location, history, hot,
                                            // letters. Hot stations are new objects carrying only
                                            // a city name from the resource array.
                                            sideBars.add(ListUtils.isEmpty(historyStations) ? 1 : 2, "热门");
                                            Station s = new Station();
                                            s.setHeaderId(-1);
                                            s.setHeaderName("热门城市");
                                            //noinspection ConstantConditions
                                            stations.add(ListUtils.isEmpty(historyStations) ? 1 : 2, s);
                                            // 硬编码城市
                                            hotStations = new ArrayList<>(hotStringArray.length);
                                            for (String cityName : hotStringArray) {
                                                Station hotStation = new Station();
                                                hotStation.setCity(cityName);
                                                hotStations.add(hotStation);
                                            }
                                        }
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Station>>() {
                                @Override
                                public void onCompleted() {
                                    choiceFromToView.hideProgress();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    choiceFromToView.hideProgress();
                                    choiceFromToView.onError(NetworkFactory.parseErrorMessage(e));
                                    L.e(e, e.getMessage());
                                }

                                @Override
                                public void onNext(List<Station> stations) {
                                    // An empty or null list reaches here when neither the table
                                    // nor the server supplied stations.
                                    if (ListUtils.isEmpty(stations)) {
                                        choiceFromToView.onError("获取车站数据失败，请重试~");
                                    } else {
                                        choiceFromToView.showAllStations(stations, historyStations, hotStations, sideBars);
                                    }
                                }
                            }));
        } else if ("jipiao".equals(orderType)) {
            choiceFromToView.setSubscriptions(Observable.fromCallable(new Callable<List<Airport>>() {
                        @Override
                        public List<Airport> call() throws Exception {
                            // Same fallback as for stations: an empty airport table sends the flow
                            // to the aircraft API, and non-empty successful results are stored in
                            // one transaction.
                            List<Airport> list = airportDao.queryBuilder().list();
                            return ListUtils.isEmpty(list) ? null : list;
                        }
                    }).subscribeOn(Schedulers.io())
                    .flatMap(new Func1<List<Airport>, Observable<List<Airport>>>() {
                        @Override
                        public Observable<List<Airport>> call(List<Airport> airports) {
                            return ListUtils.isEmpty(airports)
                                    ? BlmRetrofit.get().getAircraftApi().queryAirports().map(new Func1<Result<List<Airport>>, List<Airport>>() {
                                @Override
                                public List<Airport> call(Result<List<Airport>> result) {
                                    if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                                        airportDao.insertInTx(result.data);
                                    }
                                    return result.data;
                                }
                            })
                                    : Observable.just(airports);
                        }
                    }).doOnNext(new Action1<List<Airport>>() {
                        @Override
                        public void call(List<Airport> airports) {
                            if (!ListUtils.isEmpty(airports)) {
                                // Grouping mirrors the station branch, using the city pinyin from
                                // getCityPy for both order and header letters.
                                Collections.sort(airports, new AirportSortComparator());
                                sideBars = new ArrayList<>();
                                sideBars.add("定位");
                                int headerId = 0;
                                String lastCity = null;
                                String lastHeaderName = null;
                                Iterator<Airport> iterator = airports.iterator();
                                while (iterator.hasNext()) {
                                    Airport next = iterator.next();
                                    if (TextUtils.equals(lastCity, next.getCity())) {
                                        iterator.remove();
                                    } else {
                                        lastCity = next.getCity();
                                        if (!TextUtils.isEmpty(next.getCityPy()))
                                            next.setHeaderName(next.getCityPy().substring(0, 1).toUpperCase());
                                        if (!TextUtils.equals(lastHeaderName, next.getHeaderName())) {
                                            headerId += 1;
                                            lastHeaderName = next.getHeaderName();
                                            sideBars.add(lastHeaderName);
                                        }
                                        next.setHeaderId(headerId);
                                    }
                                }

                                // Unlike stations, the located city is stripped of a trailing 市
                                // and then matched against the airport table, exactly or as a
                                // substring.
                                String cityName = null;
                                BDLocation location = LocationService.getInstance().getLocation();
                                if (location != null && !TextUtils.isEmpty(location.getCity())) {
                                    if (location.getCity().endsWith("市")) {
                                        cityName = location.getCity().substring(0, location.getCity().length() - 1);
                                    } else {
                                        cityName = location.getCity();
                                    }
                                }
                                Airport a;
                                // No located city: a new row with id -1 and a failure label.
                                if (TextUtils.isEmpty(cityName)) {
                                    a = new Airport();
                                    a.setId(-1L);
                                    a.setCity("定位失败");
                                } else {
                                    List<Airport> list = airportDao.queryBuilder()
                                            .whereOr(AirportDao.Properties.City.eq(cityName), AirportDao.Properties.City.like("%" + cityName + "%"))
                                            .list();
                                    // A located city with no matching airport gives a new row with
                                    // id 0 carrying the city name.
                                    if (ListUtils.isEmpty(list)) {
                                        a = new Airport();
                                        a.setId(0L);
                                        a.setCity(cityName);
                                    } else {
                                        a = list.get(0);
                                        // The cached instance is also in the letter groups, so a
                                        // separate instance of the same row is loaded here.
                                        airportDao.detach(a);
                                        a = airportDao.load(airportDao.getKey(a));
                                        airportDao.detach(a);
                                    }
                                }
                                // Header fields are set on whichever row was chosen. In the
                                // matched case this is the reloaded copy, so the letter-group row
                                // keeps its own header.
                                a.setHeaderName("定位城市");
                                a.setHeaderId(-3);
                                airports.add(0, a);

                                // 历史查询
                                historyAirports = airportDao
                                        .queryBuilder()
                                        .where(AirportDao.Properties.UpdateAt.gt(0))
                                        .orderDesc(AirportDao.Properties.UpdateAt)
                                        .list();
                                // History and hot headers follow the same index rules as in the
                                // station branch.
                                if (ListUtils.getSize(historyAirports) > 0) {
                                    sideBars.add(1, "历史");
                                    Airport airport = new Airport();
                                    airport.setHeaderId(-2);
                                    airport.setHeaderName("最近查询");
                                    //noinspection ConstantConditions
                                    airports.add(1, airport);
                                    // 只需要保留9个
                                    if (historyAirports.size() > 9) {
                                        historyAirports = historyAirports.subList(0, 9);
                                    }
                                }

                                final String[] hotStringArray = AppContext.getInstance().getResources().getStringArray(R.array.hot_airport);
                                if (ArrayUtil.getLength(hotStringArray) > 0) {
                                    sideBars.add(ListUtils.isEmpty(historyAirports) ? 1 : 2, "热门");
                                    Airport hotAirport = new Airport();
                                    hotAirport.setHeaderId(-1);
                                    hotAirport.setHeaderName("热门城市");
                                    //noinspection ConstantConditions
                                    airports.add(ListUtils.isEmpty(historyAirports) ? 1 : 2, hotAirport);
                                    // 硬编码城市
                                    hotAirports = new ArrayList<>(hotStringArray.length);
                                    // Each hot city name is matched against the airport table and
                                    // only the first hit is kept. Names with no airport are
                                    // skipped, so hotAirports can be shorter than the resource
                                    // array.
                                    for (String city : hotStringArray) {
                                        List<Airport> list = airportDao.queryBuilder()
                                                .whereOr(AirportDao.Properties.City.eq(city), AirportDao.Properties.City.like("%" + city + "%"))
                                                .list();
                                        if (list.size() > 0) {
                                            Airport airport = list.get(0);
                                            hotAirports.add(airport);
                                        }
                                    }
                                }
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Airport>>() {
                        @Override
                        public void onCompleted() {
                            choiceFromToView.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            choiceFromToView.hideProgress();
                            choiceFromToView.onError(NetworkFactory.parseErrorMessage(e));
                            L.e(e, e.getMessage());
                        }

                        @Override
                        public void onNext(List<Airport> airports) {
                            // An empty list here means neither the table nor the server supplied
                            // airports.
                            if (ListUtils.isEmpty(airports)) {
                                choiceFromToView.onError("获取机场数据失败，请重试~");
                            } else {
                                choiceFromToView.showAllAirports(airports, historyAirports, hotAirports, sideBars);
                            }
                        }
                    }));
        }
    }

    @Override
    public void searchPublishSubject(String query) {
        // Hands the query to the debounced stream built in the constructor; nothing is searched
        // synchronously here.
        mSearchSubject.onNext(query);
    }

    @Override
    public List<Station> findStations(String query) {
        // Matches rows whose city, pinyin or short pinyin contains the query anywhere. It runs on
        // the caller's thread, which is io when reached through the search stream.
        return stationDao.queryBuilder()
                .whereOr(StationDao.Properties.City.like("%" + query + "%"), StationDao.Properties.Pinyin.like("%" + query + "%"), StationDao.Properties.ShortPinyin.like("%" + query + "%"))
                .list();
    }

    @Override
    public List<Airport> findAirports(String query) {
        // Same substring match, across city name, city pinyin, airport name and airport pinyin.
        return airportDao.queryBuilder()
                .whereOr(AirportDao.Properties.City.like("%" + query + "%")
                , AirportDao.Properties.CityPy.like("%" + query + "%")
                , AirportDao.Properties.Airport.like("%" + query + "%")
                , AirportDao.Properties.AirportPy.like("%" + query + "%"))
                .list();
    }

    private static class StationSortComparator implements Comparator<Station> {
        @Override
        public int compare(Station o1, Station o2) {
            // Case-insensitive pinyin order; the letter grouping in start() relies on it.
            return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
        }
    }

    private static class AirportSortComparator implements Comparator<Airport> {
        @Override
        public int compare(Airport o1, Airport o2) {
            // Case-insensitive city pinyin order, used before grouping airports by letter.
            return o1.getCityPy().compareToIgnoreCase(o2.getCityPy());
        }
    }
}
