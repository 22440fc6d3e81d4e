/*
 * Runs a screen for booking a car to an airport, collecting the pickup point, airport, departure
 * time, passenger and car type into the shared params map. The pickup point comes from
 * reverse-geocoding the last known location or from a search screen, and the airport comes from a
 * dialog. Each change of place or time calls tryEstimatePrice, which waits until both place texts
 * are filled, then cancels any pending estimate and requests new prices. applyTravelInfo shows the
 * price for the selected car tab and enables the order button. Choosing another city in the
 * airport dialog chains airport, service and car-type requests, and keeps the new city only when
 * all three succeed. setCarApi must be called before any request is made, and setCity and
 * setServiceId seed cityId and serviceId.
 */
package com.prilalio.usecar.jiesongji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.PriceDetailActivity;
import prilalio.common.activity.SupportCityActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.DelayLoadFragment;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.location.LocationHelper;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.ListUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.StringUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.model.City;
import prilalio.common.model.PriceDetail;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.prilalio.usecar.CarPassengerActivity;
import com.prilalio.usecar.R;
import com.prilalio.usecar.SearchFromToActivity;
import com.prilalio.usecar.api.UsecarApi;
import com.prilalio.usecar.model.Airport;
import com.prilalio.usecar.model.TravelInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * 接送机
 */
public class SongJiFragment extends DelayLoadFragment {
    /**
     * Car type tabs; each tab's tag holds its carGroupId, which is matched against estimated
     * prices, and each tab's custom view tag holds the optional description shown in the price
     * detail.
     */
    @BindView(R.id.mHorizontalLayout_car_type) HorizontalLayout carTypeLayout;
    @BindView(R.id.tv_from_place) TextView tvFrom;
    @BindView(R.id.tv_to_place) TextView tvTo;
    @BindView(R.id.tv_passenger) TextView tvPassenger;
    @BindView(R.id.tv_leave_time) TextView tvLeaveTime;
    @BindView(R.id.tv_car_price) TextView tvPrice;

    /**
     * Shows the estimate progress and also works as a retry button: the click handler re-runs
     * requestEstimate, and the view is enabled only after a failed estimate.
     */
    @BindView(R.id.layout_progress) View layoutProgress;
    @BindView(R.id.tv_count_car_price) TextView tvCountCarPrice;

    @BindView(R.id.btn_call_car) AppCompatButton btnCallCar;

    /**
     * Request body shared by estimatePrice and createOrder. Many handlers write into it: user and
     * passenger keys, start (slat, slng, startName, startAddress), end (elat, elng, airCode,
     * endName, endAddress), departureTime, cityId, serviceId and carGroupId.
     */
    private android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
    /**
     * Built lazily on the first open and reused afterwards, so its day and time lists are fixed at
     * that moment.
     */
    private OptionsPickerView<String> datePicker;

    /**
     * Created in initView and destroyed in onDestroyView; only reverse geocoding results are
     * handled.
     */
    private GeoCoder geoCoder;
    /**
     * Current pickup point, or null when none has been chosen yet or after a city switch; while
     * null, the start search uses cityName instead of this point's city.
     */
    private PoiInfo fromPoi;
    /**
     * Name of the committed city; failed city switches restore the airport dialog title to this
     * value.
     */
    private String cityName;

    /**
     * Index of the tab whose flag icon is visible; it stays -1 until populateCarTypes sets it to
     * 0.
     */
    private int selectedCarIndex = -1;

    /**
     * Holds only the estimate request, so a new estimate can cancel the previous one; every other
     * request goes through addSubscription.
     */
    private Subscription subscription;

    private UsecarApi carApi;

    /**
     * Created on the first call to showAirportPicker, so code that runs earlier must handle null.
     */
    private AirportDialog airportPopup;
    /**
     * Last committed airport list; a failed city switch restores the dialog from it.
     */
    private ArrayList<Airport> airports;
    /**
     * Last committed end airport; a failed city switch restores it together with airports.
     */
    private Airport selectedAirport;
    /**
     * The cast means this fragment can only be attached to a JiesongJiActivity; any other host
     * throws ClassCastException here.
     */
    private JiesongJiActivity hostActivity;

    @Override protected int getLayoutId() {
        return R.layout.fm_song_ji;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (JiesongJiActivity) context;
    }

    @Override protected void initView() {
        carTypeLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override public void onItemSelected(HorizontalLayout.Item tab) {
                // Clears the flag on the previously selected tab before showing it on the new one,
                // so at most one flag is visible.
                carTypeLayout.getTabAt(selectedCarIndex).getCustomView().findViewById(R.id.iv_car_flag).setVisibility
                        (View.INVISIBLE);
                tab.getCustomView().findViewById(R.id.iv_car_flag).setVisibility(View.VISIBLE);
                selectedCarIndex = tab.getPosition();

                // With an estimate present, looks up the price for the new tab's carGroupId. If
                // none matches, the price stays hidden, carGroupId is removed and the button stays
                // disabled, so no order can be sent for a car type without a price.
                if (travelInfo != null) {
                    btnCallCar.setEnabled(false);
                    tvPrice.setVisibility(View.INVISIBLE);
                    params.remove("carGroupId");
                    for (TravelInfo.CarPrice carPrice : travelInfo.prices) {
                        if (TextUtils.equals(StringUtils.toString(tab.getTag()), carPrice.carGroupId)) {
                            tvPrice.setText(FormatUtils.formatYuan(carPrice.price));
                            tvPrice.setVisibility(View.VISIBLE);
                            btnCallCar.setEnabled(true);
                            params.put("carGroupId", carPrice.carGroupId);
                            break;
                        }
                    }
                }
            }

            @Override public void onItemUnselected(HorizontalLayout.Item tab) {

            }

            @Override public void onItemReselected(HorizontalLayout.Item tab) {

            }
        });
        // Reverse geocoding is asynchronous; loadData starts it, and the listener below fills the
        // start point when the result arrives.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            // Takes the first POI of a successful result as the pickup point and writes the same
            // start keys as the search path in onActivityResult. Errors and empty lists leave the
            // start unchanged.
            @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null) return;
                if (result.error != SearchResult.ERRORNO.NO_ERROR || ListUtils.isEmpty(result.getPoiList())) return;
                fromPoi = result.getPoiList().get(0);
                tvFrom.setText(fromPoi.name);
                params.put("slat", fromPoi.location.latitude);
                params.put("slng", fromPoi.location.longitude);
                params.put("startName", fromPoi.name);
                params.put("startAddress", fromPoi.address);

                tryEstimatePrice();

            }
        });
    }

    /**
     * The user block runs once, guarded by customerUserId; placeOrder relies on that key to tell
     * whether a user was loaded.
     */
    @Override protected void loadData() {
        if (!params.containsKey("customerUserId")) {
            User user = BaseApplication.getCurrentUser();
            params.put("customerUserId", user.getId());
            params.put("userPhone", user.getPhone());

            // Defaults the passenger to the user only when no passenger text exists yet, so a
            // passenger picked earlier is not overwritten on reload.
            if (tvPassenger.length() == 0) {
                params.put("carUserPhone", user.getPhone());
                if (TextUtils.isEmpty(user.getNickname())) {
                    tvPassenger.setText(user.getPhone());
                } else {
                    params.put("userName", user.getNickname());
                    tvPassenger.setText(String.format("%1$s    %2$s", user.getNickname(), user.getPhone()));
                }
            }
        }

        // Without a known start, the last cached location is reverse-geocoded; if there is no
        // location, the start stays empty until the user searches for one.
        if (fromPoi == null) {
            BDLocation bdLocation = LocationHelper.getInstance().getLastLocation();
            if (bdLocation != null) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }
        }
    }

    /**
     * Handles three request codes: 66 for the passenger screen, 8 for the pickup search and 1 for
     * the city list opened from the airport dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 66) {
                String phone = data.getStringExtra("car_passenger_phone");
                String name = data.getStringExtra("car_passenger_name");
                params.put("carUserPhone", phone);
                params.put("userName", name);
                tvPassenger.setText(String.format("%1$s    %2$s", name, phone));
                // isSendMessage is stored only when the passenger screen returns it, so a value
                // stored earlier stays otherwise.
                if (data.hasExtra("isSendMessage")) {
                    params.put("isSendMessage", data.getIntExtra("isSendMessage", 0));
                }
            } else if (requestCode == 8) {
                // Writes the same start keys as the geocoder path, then re-estimates; a null POI
                // leaves everything unchanged.
                PoiInfo poi = data.getParcelableExtra("poi_info");
                if (poi != null) {
                    fromPoi = poi;
                    tvFrom.setText(poi.name);
                    params.put("slat", poi.location.latitude);
                    params.put("slng", poi.location.longitude);
                    params.put("startName", poi.name);
                    params.put("startAddress", poi.address);

                    tryEstimatePrice();
                }

            } else if (requestCode == 1) {
                final City city = data.getParcelableExtra("_city");
                // Parses the city's supplier JSON and takes the object under the fixed supplier
                // key, then its "start" part if present, else its "end" part; that part supplies
                // cityId, lat and lng.
                if (city != null && Validator.isJsonObject(city.supplierJson)) {
                    JsonObject json = new JsonParser().parse(city.supplierJson).getAsJsonObject();
                    String key = "shenzhou";

                    json = json.getAsJsonObject(key);

                    if (json.has("start")) {
                        json = json.getAsJsonObject("start");
                    } else {
                        json = json.getAsJsonObject("end");
                    }

                    // Scratch map for this chain only: airport_list, an airport tapped while
                    // loading, and the serviceId found. It is cleared when the new city is
                    // committed.
                    final android.support.v4.util.ArrayMap<String, Object> bundle = new android.support.v4.util.ArrayMap<>();
                    final String cityId = json.get("cityId").getAsString();
                    final JsonObject endpoint = json;
                    // Choosing the city already in params starts nothing, so the current airports
                    // and car types remain.
                    if (!TextUtils.equals(StringUtils.toString(params.get("cityId")), cityId)) {
                        addSubscription(carApi.getAirports(cityId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<Result<ArrayList<Airport>>>() {
                                    @Override public void call(Result<ArrayList<Airport>> result) {
                                        // An empty airport list shows a toast, and the filter
                                        // after this step ends the chain without touching the
                                        // dialog's current state.
                                        if (ListUtils.isEmpty(result.data)) {
                                            UiHelper.showToast("此城市没有机场");
                                        } else {
                                            bundle.put("airport_list", result.data);
                                            // The dialog shows the new city's airports at once,
                                            // but its click listener only records the tap in
                                            // bundle; nothing reaches params until services and
                                            // car types succeed.
                                            airportPopup.setAirports(result.data);
                                            airportPopup.setCityName(city.name);
                                            airportPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int
                                                        position, long id) {
                                                    airportPopup.dismiss();
                                                    bundle.put("airport", ((ArrayList<Airport>) bundle.get
                                                            ("airport_list")).get(position));
                                                }
                                            });
                                        }
                                    }
                                })
                                .filter(new Func1<Result<ArrayList<Airport>>, Boolean>() {
                                    @Override public Boolean call(Result<ArrayList<Airport>> result) {
                                        return !ListUtils.isEmpty(result.data);
                                    }
                                })
                                .flatMap(new Func1<Result<ArrayList<Airport>>, Observable<Result<JsonArray>>>() {
                                    @Override public Observable<Result<JsonArray>> call(Result<ArrayList<Airport>> resultOk) {
                                        // Services are looked up by the coordinates of the
                                        // selected city part rather than by its id.
                                        return carApi.getServices(endpoint.get("lat").getAsFloat(), endpoint.get("lng").getAsFloat());
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<Result<JsonArray>>() {
                                    @Override public void call(Result<JsonArray> res) {
                                        // Rollback used on each failure: dismiss the dialog,
                                        // restore the old city name, clear the listener so
                                        // updateAirports installs the default one again, restore
                                        // the old airports and selection, and show the unsupported
                                        // dialog.
                                        if (res.code != 0 || res.data == null || res.data.size() <= 0) {
                                            airportPopup.dismiss();
                                            airportPopup.setCityName(cityName);
                                            airportPopup.setOnItemClickListener(null);
                                            updateAirports(airports, selectedAirport);
                                            hostActivity.showUnsupportedDialog();
                                            return;
                                        }

                                        int i = 0;
                                        int len = res.data.size();
                                        JsonObject json;
                                        String name;
                                        String id;
                                        while (i < len) {
                                            json = res.data.get(i).getAsJsonObject();
                                            name = json.get("name").getAsString();
                                            id = json.get("id").getAsString();

                                            // The first service whose name contains "送机" is taken;
                                            // if none matches, the dialog is returned to the old city
                                            // and the filter below ends the chain.
                                            if (name.contains("送机")) {
                                                bundle.put("serviceId", id);
                                                break;
                                            }

                                            i++;
                                        }
                                        // Runs the same rollback when no service name matched; the
                                        // filter that follows then stops the chain.
                                        if (!bundle.containsKey("serviceId")) {
                                            airportPopup.dismiss();
                                            airportPopup.setCityName(cityName);
                                            airportPopup.setOnItemClickListener(null);
                                            updateAirports(airports, selectedAirport);
                                            hostActivity.showUnsupportedDialog();
                                        }
                                    }
                                })
                                .filter(new Func1<Result<JsonArray>, Boolean>() {
                                    @Override public Boolean call(Result<JsonArray> res) {
                                        return bundle.containsKey("serviceId");
                                    }
                                })
                                .flatMap(new Func1<Result<JsonArray>, Observable<Result<JsonArray>>>() {
                                    @Override public Observable<Result<JsonArray>> call(Result<JsonArray> res) {
                                        // The car types are fetched with the serviceId just found
                                        // in the bundle.
                                        return carApi.getCarTypes(cityId, StringUtils.toString(bundle.get("serviceId")));
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Result<JsonArray>>() {
                                    // Commits the city only when car types arrived. It rebuilds
                                    // the tabs, stores cityId and serviceId, and clears the start
                                    // point and price, because the old start belongs to the
                                    // previous city.
                                    @Override public void call(Result<JsonArray> res) {
                                        if (res.code != 0 || res.data == null || res.data.size() <= 0) {
                                            airportPopup.dismiss();
                                            airportPopup.setCityName(cityName);
                                            airportPopup.setOnItemClickListener(null);
                                            updateAirports(airports, selectedAirport);
                                            hostActivity.showUnsupportedDialog();
                                            return;
                                        }
                                        populateCarTypes(res.data);

                                        params.put("cityId", cityId);
                                        params.put("serviceId", bundle.get("serviceId"));

                                        cityName = city.name;
                                        btnCallCar.setEnabled(false);
                                        fromPoi = null;
                                        tvFrom.setText("");

                                        tvPrice.setText("");
                                        tvPrice.setVisibility(View.INVISIBLE);

                                        airportPopup.setOnItemClickListener(null);
                                        airportPopup.setCityName(city.name);
                                        ArrayList<Airport> list = (ArrayList<Airport>) bundle.get("airport_list");
                                        // The end becomes the airport tapped while the requests
                                        // ran, else the first in the list. For example, tapping
                                        // index 2 during loading selects list.get(2).
                                        updateAirports(list, bundle.containsKey("airport") ? (Airport) bundle.get
                                                ("airport") : list.get(0));

                                        // Emptied so a later run of this chain starts with no
                                        // leftover serviceId or airport.
                                        bundle.clear();
                                    }
                                }, new Action1<Throwable>() {
                                    // Any error in the chain runs the same rollback as a failed
                                    // response and is logged.
                                    @Override public void call(Throwable throwable) {
                                        airportPopup.dismiss();
                                        airportPopup.setCityName(cityName);
                                        airportPopup.setOnItemClickListener(null);
                                        updateAirports(airports, selectedAirport);
                                        hostActivity.showUnsupportedDialog();
                                        ErrorLogger.log(throwable, throwable.getMessage());
                                    }
                                }));
                    }
                }
            }
        }
    }

    /**
     * Cancels only the pending estimate and releases the geocoder; requests added through
     * addSubscription are outside this method.
     */
    @Override public void onDestroyView() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        geoCoder.destroy();
        super.onDestroyView();
    }


    public void setCarApi(UsecarApi carApi) {
        this.carApi = carApi;
    }

    /**
     * Only stores the id and the name; nothing is loaded, so callers follow it with setServiceId.
     */
    public void setCity(String cityId, String name) {
        params.put("cityId", cityId);
        cityName = name;
    }

    /**
     * Loads car types at once using cityId from params, so setCity must run first, and carApi must
     * already be set.
     */
    public void setServiceId(String serviceId) {
        params.put("serviceId", serviceId);
        loadCarTypes();
    }

    /**
     * Stores the list and selection, refreshes the dialog if it exists, and makes the selected
     * airport the end point. The selected airport is dereferenced below, so it must not be null.
     */
    public void updateAirports(ArrayList<Airport> list, Airport airport) {
        this.airports = list;
        this.selectedAirport = airport;

        if (airportPopup != null) {
            airportPopup.setAirports(this.airports);

            // Installs the default listener only when none is set; the city-switch code clears the
            // listener first so this method can install it again.
            if (airportPopup.getOnItemClickListener() == null) {
                airportPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        airportPopup.dismiss();
                        selectedAirport = airports.get(position);
                        tvTo.setText(selectedAirport.name);
                        params.put("elat", selectedAirport.lat);
                        params.put("elng", selectedAirport.lng);
                        params.put("airCode", selectedAirport.code);
                        params.put("endName", selectedAirport.name);
                        params.put("endAddress", selectedAirport.name);

                        tryEstimatePrice();
                    }
                });
            }
        }

        // The end address is filled with the airport name as well, since the airport has no
        // separate address here.
        tvTo.setText(selectedAirport.name);
        params.put("elat", selectedAirport.lat);
        params.put("elng", selectedAirport.lng);
        params.put("airCode", selectedAirport.code);
        params.put("endName", selectedAirport.name);
        params.put("endAddress", selectedAirport.name);

        tryEstimatePrice();
    }

    private void tryEstimatePrice() {
        // Needs both a start and an end text before estimating; for example, a start set by
        // geocoding waits until an airport is chosen.
        if (tvFrom.length() == 0 || tvTo.length() == 0) {
            return;
        }

        // Until a time is picked, each estimate sends the current time as departureTime.
        // placeOrder still demands an explicit time.
        if (tvLeaveTime.length() == 0) {
            params.put("departureTime", DateUtils2.formatDateTime(Calendar.getInstance().getTime()));
        }

        requestEstimate();
    }

    private void showAirportPicker(String title) {
        // The dialog and its listeners are built once; later calls only update the title and show
        // it.
        if (airportPopup == null) {
            airportPopup = new AirportDialog(getContext());
            if (airports != null) {
                airportPopup.setAirports(airports);
            }

            // Opens the city list for the end side; the chosen city returns under request code 1
            // to onActivityResult.
            airportPopup.setOnCityClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Bundle bundle = new Bundle(3);
                    bundle.putString("order_type", "zhuanche");
                    bundle.putString("supplier", "shenzhou");
                    bundle.putString("type", "end");
                    startForResult(SupportCityActivity.class, 1, bundle);
                }
            });

            airportPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    airportPopup.dismiss();
                    selectedAirport = airports.get(position);
                    tvTo.setText(selectedAirport.name);
                    params.put("elat", selectedAirport.lat);
                    params.put("elng", selectedAirport.lng);
                    params.put("airCode", selectedAirport.code);
                    params.put("endName", selectedAirport.name);
                    params.put("endAddress", selectedAirport.name);

                    tryEstimatePrice();
                }
            });
        }
        airportPopup.setTitle(title);

        airportPopup.show();
    }

    /**
     * Builds the choices once, today (when it still has times) and the next three days. The lists are fixed when
     * built, so the times offered for today are those valid when the picker was first opened.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            String[] array1 = getResources().getStringArray(R.array.picker_date_hours);
            final ArrayList<String> hours = new ArrayList<>(array1.length);
            Collections.addAll(hours, array1);

            array1 = getResources().getStringArray(R.array.picker_date_minutes);
            ArrayList<String> minutes = new ArrayList<>(array1.length);
            Collections.addAll(minutes, array1);

            final Calendar calendar = Calendar.getInstance();

            final ArrayList<String> dates = new ArrayList<>(4);
            final ArrayList<String> dateLabels = new ArrayList<>(4);
            final ArrayList<ArrayList<String>> timeOptions = new ArrayList<>(4);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            dates.add(sdf.format(calendar.getTime()));
            dateLabels.add(String.format(Locale.CHINA, "%1$d月%2$d日  %3$s", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), "今天"));

            // today only offers times more than ten minutes from now
            ArrayList<String> options = new ArrayList<>();
            // At 14:25, for example, earlier hours are skipped, hour 14 keeps only minute entries
            // above 35, and later hours keep every minute entry. From minute 40 on, the current
            // hour is dropped without checking its minutes.
            int h = calendar.get(Calendar.HOUR_OF_DAY), m = calendar.get(Calendar.MINUTE);
            int min;
            for (String hour : hours) {
                min = FormatUtils.parseIntOrDefault(hour, 0);
                if (min < h) {
                    continue;
                }
                if (min == h) {
                    if (m < 40) {
                        for (String minute : minutes) {
                            if (FormatUtils.parseIntOrDefault(minute, 0) > m + 10) {
                                options.add(hour + ":" + minute);
                            }
                        }
                    }
                } else {
                    for (String minute : minutes) {
                        options.add(hour + ":" + minute);
                    }
                }
            }
            // When no time is left today, today is removed so index 0 means tomorrow; dates,
            // dateLabels and timeOptions stay aligned by index for the listener.
            if (options.isEmpty()) {
                dates.remove(0);
                dateLabels.remove(0);
            } else {
                timeOptions.add(options);
            }

            // Adds the next three days, each offering every hour and minute pair, with the weekday
            // name in the label.
            for (int j = 0; j < 3; j++) {
                calendar.add(Calendar.DATE, 1);
                dates.add(sdf.format(calendar.getTime()));
                dateLabels.add(String.format(Locale.CHINA, "%1$d月%2$d日  %3$s", calendar.get(Calendar.MONTH) + 1, calendar
                        .get
                                (Calendar.DAY_OF_MONTH), DateUtils2.getDayOfWeekName(calendar.get(Calendar.DAY_OF_WEEK))));

                options = new ArrayList<>(144);

                for (String hour : hours) {
                    for (String minute : minutes) {
                        options.add(hour + ":" + minute);
                    }
                }
                timeOptions.add(options);
            }
            datePicker = new OptionsPickerView<>(getContext());
            datePicker.setPicker(dateLabels, timeOptions, true);
            datePicker.setCyclic(false);

            datePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                // option1 indexes the aligned day lists and option2 indexes that day's times.
                // departureTime is the date, a space and the time, for example an hour entry 08
                // with a minute entry 30 gives 08:30 after the date.
                @Override public void onOptionsSelect(int option1, int option2, int option3) {
                    String date = dates.get(option1);
                    String time = timeOptions.get(option1).get(option2);
                    String hm = date + " " + time;
                    params.put("departureTime", hm);
                    tvLeaveTime.setText(dateLabels.get(option1) + "  " + time);

                    tryEstimatePrice();
                }
            });
        }
        datePicker.show();
    }

    /**
     * Rebuilds the tabs from the car type array: the tab tag is the id used to match prices, and
     * the view tag is the optional desc.
     */
    private void populateCarTypes(JsonArray data) {
        carTypeLayout.removeAllTabs();

        selectedCarIndex = 0;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Each tab takes a third of the screen width less 32dp; on a 1080px screen where 32dp is
        // 96px, each tab is 328px wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((DisplayUtils.getScreenWidth(getContext()) -
                DisplayUtils.dpToPx(32.0F)) / 3, ViewGroup.LayoutParams.MATCH_PARENT);

        int len = data.size();
        int i = 0;
        JsonObject carType;
        String name;
        for (; i < len; i++) {
            carType = data.get(i).getAsJsonObject();

            name = carType.get("name").getAsString();
            View typeView = inflater.inflate(R.layout.item_car_type, null);
            ((TextView) typeView.findViewById(android.R.id.text1)).setText(name);
            typeView.setLayoutParams(lp);
            // desc is optional and may be JSON null; without it the view has no tag, and the price
            // detail subtitle then omits the description.
            if (carType.has("desc") && !carType.get("desc").isJsonNull()) {
                typeView.setTag(carType.get("desc").getAsString());
            }
            String carGroupId = carType.get("id").getAsString();
            carTypeLayout.addTab(carTypeLayout.newTab()
                    .setCustomView(typeView)
                    .setTag(carGroupId));
        }
    }

    /**
     * Latest successful estimate; requestEstimate sets it to null, so while a request is pending,
     * tab changes show no price.
     */
    private TravelInfo travelInfo;

    /**
     * Shows the price for the currently selected tab. If no price matches, the button stays
     * disabled, since requestEstimate disabled it.
     */
    private void applyTravelInfo(TravelInfo travelInfo) {
        layoutProgress.setVisibility(View.GONE);
        this.travelInfo = travelInfo;
        for (TravelInfo.CarPrice carPrice : travelInfo.prices) {
            if (TextUtils.equals(StringUtils.toString(carTypeLayout.getSelectedItem().getTag()), carPrice.carGroupId)) {
                tvPrice.setText(FormatUtils.formatYuan(carPrice.price));
                tvPrice.setVisibility(View.VISIBLE);

                btnCallCar.setEnabled(true);

                params.put("carGroupId", carPrice.carGroupId);
                break;
            }
        }
    }

    /**
     * Reads cityId and serviceId from params; an empty or failed response shows the unsupported
     * dialog, while errors are only logged.
     */
    private void loadCarTypes() {
        addSubscription(carApi.getCarTypes(StringUtils.toString(params.get("cityId")), StringUtils.toString(params.get("serviceId")))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override public void call(Result<JsonArray> res) {
                        if (res.code != 0 || res.data == null || res.data.size() <= 0) {
                            hostActivity.showUnsupportedDialog();
                            return;
                        }
                        populateCarTypes(res.data);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    private void requestEstimate() {
        // Cancelling first stops an older, slower response from overwriting the price for newer
        // params.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        btnCallCar.setEnabled(false);

        // The progress view is disabled during loading, so it cannot trigger a retry until a
        // failure enables it again.
        layoutProgress.setEnabled(false);
        tvPrice.setText("");
        tvPrice.setVisibility(View.INVISIBLE);
        layoutProgress.setVisibility(View.VISIBLE);
        tvCountCarPrice.setText("费用预估中");

        travelInfo = null;

        subscription = carApi.estimatePrice(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<TravelInfo>>() {
                    @Override public void call(Result<TravelInfo> result) {
                        layoutProgress.setVisibility(View.GONE);
                        // A failed response shows the server message, and the button stays
                        // disabled because no price is applied.
                        if (result.code != 0 || result.data == null || ListUtils.isEmpty(result.data.prices)) {
                            new android.support.v7.app.AlertDialog.Builder(getContext())
                                    .setMessage(result.message)
                                    .setPositiveButton(R.string.i_know, null)
                                    .show();
                        } else {
                            applyTravelInfo(result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    // On error the progress view stays visible with a retry text and becomes
                    // clickable; clicking it calls requestEstimate again.
                    @Override public void call(Throwable throwable) {
                        tvCountCarPrice.setText("费用预估失败，点击重试");
                        layoutProgress.setEnabled(true);
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * Restores the button and shows the message with an action that retries placeOrder using the
     * same params.
     */
    private void showCallCarError(String message) {
        btnCallCar.setText("叫车");
        btnCallCar.setEnabled(true);
        showMessage(message, -1, new View.OnClickListener() {
            @Override public void onClick(View view) {
                placeOrder();
            }
        });
    }

    private void placeOrder() {
        // A missing customerUserId means loadData has not stored a user, so the login screen opens
        // instead.
        if (!params.containsKey("customerUserId")) {
            Router.login();
            return;
        }

        // An explicit time is required even though estimates fall back to the current time.
        if (tvLeaveTime.length() == 0) {
            UiHelper.showToast("请选择出发时间");
            return;
        }

        btnCallCar.setText("正在下单...");
        btnCallCar.setEnabled(false);

        addSubscription(carApi.createOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderResult>>() {
                    @Override public void onNext(Result<OrderResult> result) {
                        if (result.code != 0 || result.data == null) {
                            showCallCarError(result.message);
                            return;
                        }

                        // The order result is posted sticky so the payment screen opened next can
                        // read it after it starts.
                        org.greenrobot.eventbus.EventBus.getDefault()
                                .postSticky(result.data);

                        Router.openPayOrder();
                    }

                    // Also runs after the error branch of onNext, and leaves the button reset to
                    // its normal text.
                    @Override public void onCompleted() {
                        btnCallCar.setText("叫车");
                        btnCallCar.setEnabled(true);
                    }

                    @Override public void onError(Throwable throwable) {
                        showCallCarError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @OnClick void onClickListener(View v) {
        // A second click that comes too soon is ignored, so double taps do not open two screens or
        // send two orders.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }

        int vid = v.getId();
        if (vid == R.id.layout_passenger) {
            Intent intent = new Intent(hostActivity, CarPassengerActivity.class);
            // Passes the current passenger, name and message flag to the passenger screen so it
            // can prefill them; the answer is handled under code 66.
            if (params.containsKey("carUserPhone")) {
                intent.putExtra("car_passenger_phone", params.get("carUserPhone").toString());
                if (params.containsKey("userName")) {
                    intent.putExtra("car_passenger_name", params.get("userName").toString());
                }
                if (params.containsKey("isSendMessage")) {
                    intent.putExtra("isSendMessage", StringUtils.toInt(params.get("isSendMessage")));
                }
            }
            hostActivity.startActivityForResult(intent, 66);
        } else if (vid == R.id.layout_from_time) {
            showDatePicker();
        } else if (vid == R.id.layout_from_place) {
            Intent intent = new Intent(getContext(), SearchFromToActivity.class);
            intent.putExtra("order_type", "zhuanche");
            intent.putExtra("search_hint", "您从哪儿上车");
            intent.putExtra("supplier", "shenzhou");
            intent.putExtra("type", "start");
            // Searches in the committed city until a start exists, then in the start's city, and
            // passes that start so the search can show it.
            if (fromPoi == null) {
                intent.putExtra("search_city", cityName);
            } else {
                intent.putExtra("search_city", fromPoi.city);
                intent.putExtra("show_poi_info", fromPoi);
            }
            startActivityForResult(intent, 8);
        } else if (vid == R.id.layout_to_place) {
            showAirportPicker("选择下车地点");
        } else if (vid == R.id.layout_valuation_price) {
            // The button is enabled only when the selected tab has a price, so travelInfo and
            // carGroupId are both set past this check.
            if (!btnCallCar.isEnabled()) {
                return;
            }

            TravelInfo.CarPrice pri = null;
            for (TravelInfo.CarPrice p : travelInfo.prices) {
                if (TextUtils.equals(p.carGroupId, StringUtils.toString(params.get("carGroupId")))) {
                    pri = p;
                    break;
                }
            }
            if (pri == null) {
                return;
            }

            PriceDetail priceDetail = new PriceDetail();
            priceDetail.title = "价格预估";
            priceDetail.price = pri.price;
            priceDetail.url = "http://m.baidu.com";

            StringBuilder sb = new StringBuilder();

            // The subtitle starts with the selected tab's desc, if any, followed by the start fee,
            // the per-kilometre rate and the per-minute rate.
            String name = StringUtils.toString(carTypeLayout.getSelectedItem().getCustomView().getTag());
            if (!TextUtils.isEmpty(name)) {
                sb.append(name).append("\n");
            }

            sb.append(FormatUtils.formatYuan(pri.startPrice))
                    .append(" +")
                    .append(FormatUtils.formatYuan(pri.perKilometrePrice))
                    .append("/公里")
                    .append(" +")
                    .append(FormatUtils.formatYuan(pri.perTimePrice))
                    .append("/分钟");
            priceDetail.subTitle = sb.toString();

            priceDetail.detail = new ArrayList<>();

            // Each fee line appears only when positive. The quantity is the fee divided by its
            // unit price, rounded to two places; for example, a distance fee of 30 at 2.5 per
            // kilometre shows 12.0 kilometres.
            if (pri.startPrice > 0) {
                PriceDetail.Detail detail = new PriceDetail.Detail();
                detail.display = "起租价";
                detail.displayPrice = FormatUtils.formatYuan(pri.startPrice);
                detail.price = pri.startPrice;
                priceDetail.detail.add(detail);
            }

            if (pri.kilometrePrice > 0) {
                PriceDetail.Detail detail = new PriceDetail.Detail();
                detail.display = "里程费(" + MathUtils.round(pri.kilometrePrice / pri
                        .perKilometrePrice, 2) + " * " + FormatUtils.formatYuan(pri.perKilometrePrice) + "/公里)";
                detail.displayPrice = FormatUtils.formatYuan(pri.kilometrePrice);
                detail.price = pri.kilometrePrice;
                priceDetail.detail.add(detail);
            }

            if (pri.timePrice > 0) {
                PriceDetail.Detail detail = new PriceDetail.Detail();
                detail.display = "时长费(" + MathUtils.round(pri.timePrice / pri.perTimePrice, 2)
                        + " * " + FormatUtils.formatYuan(pri.perTimePrice) + "/分钟)";
                detail.displayPrice = FormatUtils.formatYuan(pri.timePrice);
                detail.price = pri.timePrice;
                priceDetail.detail.add(detail);
            }

            if (pri.longDistancePrice > 0) {
                PriceDetail.Detail detail = new PriceDetail.Detail();
                detail.display = "远途费(" + MathUtils.round(pri.longDistancePrice / pri
                        .perLongDistancePrice, 2) + " * " + FormatUtils.formatYuan(pri.perLongDistancePrice) + "/公里)";
                detail.displayPrice = FormatUtils.formatYuan(pri.longDistancePrice);
                detail.price = pri.longDistancePrice;
                priceDetail.detail.add(detail);
            }

            // Posted sticky so PriceDetailActivity can read it after it starts.
            org.greenrobot.eventbus.EventBus.getDefault()
                    .postSticky(priceDetail);

            PriceDetailActivity.start(getContext());

        } else if (vid == R.id.layout_progress) {
            requestEstimate();
        } else if (vid == R.id.btn_call_car) {
            placeOrder();
        }
    }
}
