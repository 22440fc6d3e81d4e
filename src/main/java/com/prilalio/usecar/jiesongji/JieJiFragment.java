/*
 * Lets a user book an airport pickup car: they choose a start airport (and may switch city), a
 * destination, either a departure time or a flight with free waiting minutes, a passenger and a
 * car type, then get a price estimate and place an order. Each choice is written into the shared
 * params map, which is passed as is to estimatePrice and createOrder. Choices that affect the
 * price call requestPriceIfReady, which starts fetchPrice once a time or flight, a start and a
 * destination are all shown. showPrice then picks the price for the selected car tile and enables
 * the call button. Switching city runs a chained airport, service and car-type lookup that commits
 * into params only after all three succeed, and otherwise restores the previous city's airports.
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
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.DelayLoadFragment;
import prilalio.common.model.City;
import prilalio.common.model.PriceDetail;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.usecar.CarPassengerActivity;
import com.prilalio.usecar.SearchFromToActivity;
import com.prilalio.usecar.UsecarResources;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class JieJiFragment extends DelayLoadFragment {
	@BindView(UsecarResources.Id.tv_flight_no)
	TextView tvFlightNo;
	@BindView(UsecarResources.Id.tv_from_time)
	TextView tvLeaveTime;
	@BindView(UsecarResources.Id.tv_passenger)
	TextView tvPassenger;
	@BindView(UsecarResources.Id.tv_from_place)
	TextView tvFrom;
	@BindView(UsecarResources.Id.tv_flight_arrive_time)
	TextView tvFlightArriveTime;
	@BindView(UsecarResources.Id.tv_to_place)
	TextView tvTo;
	@BindView(UsecarResources.Id.car_type_layout)
	HorizontalLayout carTypeLayout;
	@BindView(UsecarResources.Id.layout_flight_no)
	View viewFlightNo;
	@BindView(UsecarResources.Id.layout_free_wait)
	View viewFreeWait;
	@BindView(UsecarResources.Id.tv_flight_no_hint)
	View viewFlightNoHint;
	@BindView(UsecarResources.Id.tv_price)
	TextView tvPrice;
	@BindView(UsecarResources.Id.layout_progress)
	View layoutProgress;
	@BindView(UsecarResources.Id.tv_count_price)
	TextView tvCountCarPrice;
	@BindView(UsecarResources.Id.btn_call_car)
	AppCompatButton btnCallCar;
	/**
	 * Host activity, set by the cast in onAttach; used to start the passenger screen and to show
	 * the unsupported-city dialog.
	 */
	private JiesongJiActivity activity;
	private OptionsPickerView<String> delayPicker;
	private OptionsPickerView<String> leaveTimePicker;
	/**
	 * Committed airport list and start airport for the current city; a city switch holds its
	 * candidates in a local staging map and replaces these only through showAirports.
	 */
	private ArrayList<Airport> airports;
	private Airport selectedAirport;
	/**
	 * Created on the first tap of the start-place row; the city-switch chain and the failure paths
	 * use it, and they can only be reached through its city button.
	 */
	private AirportDialog airportDialog;
	private UsecarApi api;
	private PoiInfo endPoi;
	private String cityName;
	/**
	 * Latest successful estimate; set to null while a new estimate is pending, which makes the
	 * car-tile listener only move the flag.
	 */
	private TravelInfo travelInfo;
	/**
	 * Holds only the price-estimate request, so fetchPrice can cancel an older estimate and
	 * onDestroyView can stop it; other requests go through addSubscription.
	 */
	private Subscription subscription;
	/**
	 * Holds every request field. Keys are only added or overwritten, except the flight keys, which
	 * the clear button removes, and carGroupId, which is removed when the selected car type has no
	 * price.
	 */
	private android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
	/**
	 * Index of the flagged car tile; stays -1 until showCarTypes fills the row and resets it to 0.
	 */
	private int selectedCarIndex = -1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a JiesongJiActivity, otherwise this cast throws a ClassCastException
		// when the fragment attaches.
		activity = (JiesongJiActivity) context;
	}

	@Override
	protected int getLayoutId() {
		return UsecarResources.Layout.fm_jie_ji;
	}


	@Override
	protected void setupListeners() {
		// Each tile carries its carGroupId as its tag, so a selection is matched to a price entry
		// by that id.
		carTypeLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
			@Override
			public void onItemSelected(HorizontalLayout.Item tab) {
				// Hides the check flag on the previously selected tile before showing it on the
				// new one, so exactly one tile is flagged.
				View oldQuotationsView = carTypeLayout.getItemAt(selectedCarIndex).getCustomView();
				View oldFlagView = oldQuotationsView.findViewById(UsecarResources.Id.iv_car_flag);
				oldFlagView.setVisibility(View.INVISIBLE);
				View newQuotationsView = tab.getCustomView();
				View newFlagView = newQuotationsView.findViewById(UsecarResources.Id.iv_car_flag);
				newFlagView.setVisibility(View.VISIBLE);
				selectedCarIndex = tab.getPosition();
				// The first price entry whose carGroupId equals the tile tag wins and returns
				// early; for example, tile tag "2" with prices for "1" and "2" shows the price for
				// "2" and stores carGroupId "2".
				if (travelInfo != null) {
					for (TravelInfo.CarPrice carPrice : travelInfo.prices) {
						if (TextUtils.equals(StringUtils.toString(tab.getTag()), carPrice.carGroupId)) {
							tvPrice.setText(FormatUtils.formatYuan(carPrice.price));
							tvPrice.setVisibility(View.VISIBLE);
							btnCallCar.setEnabled(true);
							params.put("carGroupId", carPrice.carGroupId);
							return;
						}
					}
					// This car type has no price in the estimate, so the price is hidden and
					// ordering is blocked until another tile is chosen.
					tvPrice.setText("");
					tvPrice.setVisibility(View.INVISIBLE);
					btnCallCar.setEnabled(false);
					params.remove("carGroupId");
				}
			}

			@Override
			public void onItemUnselected(HorizontalLayout.Item tab) {

			}

			@Override
			public void onItemReselected(HorizontalLayout.Item tab) {

			}
		});
	}

	@Override
	protected void loadUserInfo() {
		// Runs its body only once; customerUserId also serves as the logged-in marker that
		// placeOrder checks.
		if (!params.containsKey("customerUserId")) {
			User user = BaseApplication.getCurrentUser();
			params.put("customerUserId", user.getId());
			params.put("userPhone", user.getPhone());
			// The current user becomes the default passenger only when none is shown yet, so a
			// passenger picked earlier is kept.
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
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		// Result of the flight screen started with code 55: switches the time row into flight mode
		// with a default 30-minute wait and stores the flight keys.
		if (requestCode == 55) {//航班
			String flightNo = data.getStringExtra("flight_no");
			viewFlightNo.setVisibility(View.VISIBLE);
			viewFreeWait.setVisibility(View.INVISIBLE);
			viewFlightNoHint.setVisibility(View.INVISIBLE);
			tvFlightNo.setText(flightNo);
			tvFlightArriveTime.setText(data.getStringExtra("flight_date_str") + "  起飞");
			// A non-null tag on the time view marks flight mode; onClickListener then opens the
			// waiting-time picker instead of the departure-time picker.
			tvLeaveTime.setTag(30);
			DisplayUtils.highlightTextColor(tvLeaveTime, "航班到达后30分钟上车", "30分钟", android.support.v4.content.ContextCompat.getColor(getContext(), UsecarResources.Color2.a1_orange));
			params.put("flt", flightNo);
			params.put("flightDate", data.getStringExtra("flight_date"));
			params.put("flightDelayTime", 30);
			// Index 2 maps to 30 minutes in the delay picker ((2 + 1) * 10), keeping the picker in
			// step with the 30 set above.
			if (delayPicker != null) {
				delayPicker.setSelectOptions(2);
			}
			requestPriceIfReady();
		} else if (requestCode == 66) {//乘车人
			String phone = data.getStringExtra("car_passenger_phone");
			String name = data.getStringExtra("car_passenger_name");
			params.put("carUserPhone", phone);
			params.put("userName", name);
			tvPassenger.setText(String.format("%1$s    %2$s", name, phone));
			if (data.hasExtra("isSendMessage")) {
				params.put("isSendMessage", data.getIntExtra("isSendMessage", 0));
			}
		} else if (requestCode == 9) {//目的地
			// Result of the destination search started with code 9; a missing POI leaves the
			// previous destination untouched.
			PoiInfo poiInfo = data.getParcelableExtra("poi_info");
			if (poiInfo != null) {
				endPoi = poiInfo;
				tvTo.setText(endPoi.name);
				params.put("elat", endPoi.location.latitude);
				params.put("elng", endPoi.location.longitude);
				params.put("endName", endPoi.name);
				params.put("endAddress", endPoi.address);
				requestPriceIfReady();
			}
		} else if (requestCode == 1) {
			// Result of the city list started with code 1 from the airport dialog's city button;
			// cities without a JSON object in supplierJson are ignored.
			final City city = data.getParcelableExtra("_city");
			if (city != null && Validator.isJsonObject(city.supplierJson)) {
				JsonObject airportJson = new JsonParser().parse(city.supplierJson).getAsJsonObject().getAsJsonObject("shenzhou");
				final JsonObject locationJson;
				// Uses the city's start location when present and falls back to the end location;
				// its cityId, lat and lng drive the whole lookup chain.
				if (airportJson.has("start")) {
					locationJson = airportJson.getAsJsonObject("start");
				} else {
					locationJson = airportJson.getAsJsonObject("end");
				}
				final android.support.v4.util.ArrayMap<String, Object> airportParams = new android.support.v4.util.ArrayMap<>();
				final String cityId = locationJson.get("cityId").getAsString();
				// Picking the city that is already active skips all three requests and keeps the
				// current airports.
				if (TextUtils.equals(StringUtils.toString(params.get("cityId")), cityId)) {
					//cityId相同无需重新加载
					return;
				}
				// Airports, then services at the city location, then car types are fetched in
				// sequence; airportParams holds the staged airport list, service id and airport
				// choice until the last step succeeds.
				addSubscription(api.getAirports(cityId)
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(new Action1<Result<ArrayList<Airport>>>() {
							@Override
							public void call(Result<ArrayList<Airport>> result) {
								if (ListUtils.isEmpty(result.data)) {
									UiHelper.showToast("此城市没有机场");
								} else {
									// The new airports are shown at once, but the dialog listener
									// only records a tap into the staging map, so params and the
									// start field keep the old airport until the chain succeeds.
									airportParams.put("airport_list", result.data);
									airportDialog.setAirports(result.data);
									airportDialog.setCityName(city.name);
									airportDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											airportDialog.dismiss();
											// Taps made while the later requests run are kept here
											// and become the start airport when the chain commits.
											airportParams.put("airport", ((ArrayList<Airport>) airportParams.get("airport_list")).get(position));
										}
									});
								}
							}
						})
						.filter(new Func1<Result<ArrayList<Airport>>, Boolean>() {
							@Override
							public Boolean call(Result<ArrayList<Airport>> result) {
								// An empty airport list stops the chain after the toast, so no
								// service or car-type request is made.
								return !ListUtils.isEmpty(result.data);
							}
						})
						.flatMap(new Func1<Result<ArrayList<Airport>>, Observable<Result<JsonArray>>>() {
							@Override
							public Observable<Result<JsonArray>> call(Result<ArrayList<Airport>> result) {
								// Services are looked up by the city location's coordinates.
								return api.getServices(locationJson.get("lat").getAsFloat(), locationJson.get("lng").getAsFloat());
							}
						})
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(new Action1<Result<JsonArray>>() {
							@Override
							public void call(Result<JsonArray> result) {
								// Any failure from here on dismisses the dialog, restores the
								// previous city name and airports and clears the listener, so
								// showAirports reinstalls the committing one.
								if (result.code != 0 || result.data == null || result.data.size() <= 0) {
									airportDialog.dismiss();
									airportDialog.setCityName(cityName);
									airportDialog.setOnItemClickListener(null);
									showAirports(airports, selectedAirport);
									activity.showUnsupportedDialog();
									return;
								}
								int size = result.data.size();
								for (int i = 0; i < size; i++) {
									JsonObject itemJson = result.data.get(i).getAsJsonObject();
									String serviceName = itemJson.get("name").getAsString();
									String serviceId = itemJson.get("id").getAsString();
									// Takes the first service whose name contains the pickup word.
									// If none matches, the previous city is restored and the
									// filter below stops the chain.
									if (serviceName.contains("接机")) {
										airportParams.put("serviceId", serviceId);
										return;
									}
								}
								airportDialog.dismiss();
								airportDialog.setCityName(cityName);
								airportDialog.setOnItemClickListener(null);
								showAirports(airports, selectedAirport);
								activity.showUnsupportedDialog();
							}
						})
						.filter(new Func1<Result<JsonArray>, Boolean>() {
							@Override
							public Boolean call(Result<JsonArray> result) {
								// Passes only when the previous step found a pickup service;
								// otherwise the restore has already run and the chain ends here.
								return airportParams.containsKey("serviceId");
							}
						})
						.flatMap(new Func1<Result<JsonArray>, Observable<Result<JsonArray>>>() {
							@Override
							public Observable<Result<JsonArray>> call(Result<JsonArray> result) {
								// Car types are requested for the new cityId and the staged
								// serviceId.
								return api.getCarTypes(cityId, StringUtils.toString(airportParams.get("serviceId")));
							}
						})
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Result<JsonArray>>() {
							@Override
							public void call(Result<JsonArray> result) {
								// An empty or failed car-type list restores the previous city
								// exactly like the earlier failures.
								if (result.code != 0 || result.data == null || result.data.size() <= 0) {
									airportDialog.dismiss();
									airportDialog.setCityName(cityName);
									airportDialog.setOnItemClickListener(null);
									showAirports(airports, selectedAirport);
									activity.showUnsupportedDialog();
									return;
								}
								// Commit point: only now are the new cityId, serviceId and city
								// name stored, so a failure anywhere earlier leaves the old city
								// fully in effect.
								showCarTypes(result.data);
								params.put("cityId", cityId);
								params.put("serviceId", airportParams.get("serviceId"));
								cityName = city.name;
								// The destination belonged to the old city, so it, the price and
								// the order button are reset; requestPriceIfReady then finds no
								// destination and does not estimate.
								endPoi = null;
								btnCallCar.setEnabled(false);
								tvTo.setText("");
								tvPrice.setText("");
								tvPrice.setVisibility(View.INVISIBLE);
								// Clearing the listener first is needed because showAirports
								// installs its committing listener only when none is set;
								// otherwise the staging listener would stay.
								airportDialog.setOnItemClickListener(null);
								airportDialog.setCityName(city.name);
								ArrayList<Airport> airportList = (ArrayList<Airport>) airportParams.get("airport_list");
								// Uses the airport tapped during the chain, or the first airport
								// of the new list when none was tapped.
								showAirports(airportList, airportParams.containsKey("airport") ? (Airport) airportParams.get("airport") : airportList.get(0));
								// Empties the staging map so nothing from this switch carries into
								// the next one.
								airportParams.clear();
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								// A network or parsing error restores the previous city like the
								// failure paths above and is then logged.
								airportDialog.dismiss();
								airportDialog.setCityName(cityName);
								airportDialog.setOnItemClickListener(null);
								showAirports(airports, selectedAirport);
								activity.showUnsupportedDialog();
								ErrorLogger.log(throwable, throwable.getMessage());
							}
						}));
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending price estimate so its callback cannot touch views that are being
		// destroyed.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
			subscription = null;
		}
		super.onDestroyView();
	}

	public void setApi(UsecarApi api) {
		this.api = api;
	}

	public void setCityInfo(String cityId, String cityName) {
		// Sets the starting city; cityName is also the search city for the destination until a
		// destination is chosen.
		params.put("cityId", cityId);
		this.cityName = cityName;
	}

	public void selectService(String serviceId) {
		// loadCarTypes sends the cityId and serviceId held in params, so the city set by
		// setCityInfo is the one queried.
		params.put("serviceId", serviceId);
		loadCarTypes();
	}

	/**
	 * @param airports        机场列表
	 * @param selectedAirport 选中的机场
	 */
	public void showAirports(ArrayList<Airport> airports, Airport selectedAirport) {
		// Replaces the committed airport list and start airport, writes the start keys into params
		// and re-requests the price.
		this.airports = airports;
		this.selectedAirport = selectedAirport;
		if (airportDialog != null) {
			airportDialog.setAirports(airports);
			// An existing listener is kept; callers that need this committing listener clear the
			// old one first.
			if (airportDialog.getOnItemClickListener() == null) {
				airportDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						airportDialog.dismiss();
						JieJiFragment.this.selectedAirport = JieJiFragment.this.airports.get(position);
						tvFrom.setText(JieJiFragment.this.selectedAirport.name);
						params.put("slat", JieJiFragment.this.selectedAirport.lat);
						params.put("slng", JieJiFragment.this.selectedAirport.lng);
						params.put("airCode", JieJiFragment.this.selectedAirport.code);
						params.put("startName", JieJiFragment.this.selectedAirport.name);
						params.put("startAddress", JieJiFragment.this.selectedAirport.name);
						requestPriceIfReady();
					}
				});
			}
		}
		// The start name is also sent as startAddress, since an airport has only a name here.
		tvFrom.setText(this.selectedAirport.name);
		params.put("slat", this.selectedAirport.lat);
		params.put("slng", this.selectedAirport.lng);
		params.put("airCode", this.selectedAirport.code);
		params.put("startName", this.selectedAirport.name);
		params.put("startAddress", this.selectedAirport.name);
		requestPriceIfReady();
	}

	/**
	 * 时间或航班、出发地与目的地均已填写时更新车价
	 */
	private void requestPriceIfReady() {
		// Either a departure time or a flight is enough for the time part; flight mode fills the
		// time view with the waiting text, so its length is non-zero too.
		if (((tvLeaveTime.length() != 0) || (tvFlightNo.length() != 0))
				&& tvFrom.length() != 0 && tvTo.length() != 0) {
			fetchPrice();
		}
	}

	/**
	 * 显示到达后等待时长选择
	 */
	private void showDelayPicker() {
		if (delayPicker == null) {
			// Built once and reused; its items come from a string array resource, and the index
			// maps to minutes by the formula in the listener.
			ArrayList<String> minutesList = new ArrayList<>(Arrays.asList(getResources().getStringArray(UsecarResources.Array.pick_wait_minutes)));
			delayPicker = new OptionsPickerView<>(getContext(), "若航班延误，我们会免费等候您");
			delayPicker.setTextSize(12);
			delayPicker.setItems(minutesList);
			delayPicker.setLabels("到达后", "分钟");
			delayPicker.setCyclic(false);
			// Starts on index 2, the same 30 minutes that flight selection sets by default.
			delayPicker.setSelectOptions(2);
			delayPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// Minutes are derived from the index, not from the item text: index 0 gives
					// 10, index 2 gives 30, index 5 gives 60.
					int waitTimeMin = (options1 + 1) * 10;
					tvLeaveTime.setTag(waitTimeMin);
					params.put("flightDelayTime", waitTimeMin);
					DisplayUtils.highlightTextColor(tvLeaveTime,
							String.format(Locale.CHINA, "航班到达后%1$d分钟上车", waitTimeMin),
							waitTimeMin + "分钟",
							android.support.v4.content.ContextCompat.getColor(getContext(), UsecarResources.Color2.a1_orange));
					requestPriceIfReady();
				}
			});
		}
		delayPicker.show();
	}

	/**
	 * 显示用车时间选择
	 */
	private void showLeaveTimePicker() {
		if (leaveTimePicker == null) {
			// Built once, so the offered dates and times are fixed at first opening and do not
			// move forward while the fragment lives.
			String[] hours = getResources().getStringArray(UsecarResources.Array.picker_date_hours);
			ArrayList<String> hoursList = new ArrayList<>(hours.length);
			Collections.addAll(hoursList, hours);
			String[] minutes = getResources().getStringArray(UsecarResources.Array.picker_date_minutes);
			ArrayList<String> minutesList = new ArrayList<>(minutes.length);
			Collections.addAll(minutesList, minutes);
			// Today (when it still has times) and the next three days are offered.
			Calendar calendar = Calendar.getInstance();
			final ArrayList<String> dates = new ArrayList<>(4);
			final ArrayList<String> dateLabels = new ArrayList<>(4);
			final ArrayList<ArrayList<String>> timeLists = new ArrayList<>(4);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			//第一天
			dates.add(dateFormat.format(calendar.getTime()));
			dateLabels.add(String.format(Locale.CHINA, "%1$d月%2$d日  %3$s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "今天"));
			ArrayList<String> timeArray = new ArrayList<>();
			// Today offers only hours from the current hour on; earlier hours are skipped.
			int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
			int minuteNow = calendar.get(Calendar.MINUTE);
			for (String hourStr : hoursList) {
				int hour = FormatUtils.parseIntOrDefault(hourStr, 0);
				if (hour < hourNow) {
					continue;
				}
				if (hour == hourNow) {
					// In the current hour, slots are offered only before minute 40; from minute 40
					// on the whole current hour is dropped.
					if (minuteNow < 40) {
						for (String minuteStr : minutesList) {
							int minute = FormatUtils.parseIntOrDefault(minuteStr, 0);
							// A slot must be more than 10 minutes ahead: at 14:25 the limit is 35,
							// so an entry "30" is dropped and "40" is kept.
							if (minute <= minuteNow + 10) {
								continue;
							}
							timeArray.add(hourStr + ":" + minuteStr);
						}
					}
					continue;
				}
				for (String minuteStr : minutesList) {
					timeArray.add(hourStr + ":" + minuteStr);
				}
			}
			// When no time is left today, today is removed so dates, labels and time lists stay
			// aligned index by index.
			if (timeArray.isEmpty()) {
				dates.remove(0);
				dateLabels.remove(0);
			} else {
				timeLists.add(timeArray);
			}
			//之后三天
			for (int i = 0; i < 3; i++) {
				// The next three days are offered with every hour and minute entry and labelled
				// with their weekday.
				calendar.add(Calendar.DATE, 1);
				dates.add(dateFormat.format(calendar.getTime()));
				dateLabels.add(String.format(Locale.CHINA, "%1$d月%2$d日  %3$s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), DateUtils2.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK))));
				timeArray = new ArrayList<>(144);
				for (String hourStr : hoursList) {
					for (String minuteStr : minutesList) {
						timeArray.add(hourStr + ":" + minuteStr);
					}
				}
				timeLists.add(timeArray);
			}
			leaveTimePicker = new OptionsPickerView<>(getContext());
			leaveTimePicker.setLinkedItems(dateLabels, timeLists, true);
			leaveTimePicker.setCyclic(false);
			leaveTimePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int option1, int option2, int options3) {
					// The first picker index selects the day in all three parallel lists, the
					// second the time within that day.
					String timeStr = timeLists.get(option1).get(option2);
					// departureTime is the yyyy-MM-dd date, a space, then the picked hour:minute
					// text.
					params.put("departureTime", dates.get(option1) + " " + timeStr);
					tvLeaveTime.setText(dateLabels.get(option1) + "  " + timeStr);
					requestPriceIfReady();
				}
			});

		}
		leaveTimePicker.show();
	}

	private void showAirportPicker(String title) {
		// Built on first use; its default listener commits a tapped airport straight into the
		// start field and params.
		if (airportDialog == null) {
			airportDialog = new AirportDialog(getContext());
			if (airports != null) {
				airportDialog.setAirports(airports);
			}
			// The city button opens the city list with request code 1, which starts the lookup
			// chain in onActivityResult.
			airportDialog.setOnCityClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle(3);
					extras.putString("order_type", "zhuanche");
					extras.putString("supplier", "shenzhou");
					extras.putString("type", "start");
					startForResult(SupportCityActivity.class, 1, extras);
				}
			});
			// Reads the airports field at tap time, so the list set later by showAirports is the
			// one indexed.
			airportDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					airportDialog.dismiss();
					selectedAirport = airports.get(position);
					tvFrom.setText(selectedAirport.name);
					params.put("slat", selectedAirport.lat);
					params.put("slng", selectedAirport.lng);
					params.put("airCode", selectedAirport.code);
					params.put("startName", selectedAirport.name);
					params.put("startAddress", selectedAirport.name);
					requestPriceIfReady();
				}
			});
		}
		airportDialog.setTitle(title);
		airportDialog.show();
	}

	private void showCarTypes(JsonArray data) {
		// Rebuilding the row resets the selection to the first tile.
		carTypeLayout.removeAllTabs();
		selectedCarIndex = 0;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each tile gets a third of the screen width minus 32dp of margins: on a 1080px screen at
		// density 3, (1080 - 96) / 3 = 328px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(32)) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
		int size = data.size();
		for (int i = 0; i < size; i++) {
			JsonObject itemJson = data.get(i).getAsJsonObject();
			String name = itemJson.get("name").getAsString();
			View layout = inflater.inflate(UsecarResources.Layout.item_car_type, null);
			TextView tvName = (TextView) layout.findViewById(android.R.id.text1);
			tvName.setText(name);
			layout.setLayoutParams(layoutParams);
			if (itemJson.has("desc") && !itemJson.get("desc").isJsonNull()) {
				// The custom view's tag holds the car description that the price-detail screen
				// shows; the item's own tag holds the carGroupId.
				layout.setTag(itemJson.get("desc").getAsString());
			}
			String carGroupId = itemJson.get("id").getAsString();
			carTypeLayout.addItem(carTypeLayout.newItem().setCustomView(layout).setTag(carGroupId));
		}
	}

	private void showPrice(TravelInfo data) {
		// Only the selected tile's price is shown; when no entry matches, the price stays hidden
		// and the button stays disabled as fetchPrice left them.
		travelInfo = data;
		for (TravelInfo.CarPrice carPrice : data.prices) {
			if (TextUtils.equals(StringUtils.toString(carTypeLayout.getSelectedItem().getTag()), carPrice.carGroupId)) {
				tvPrice.setText(FormatUtils.formatYuan(carPrice.price));
				tvPrice.setVisibility(View.VISIBLE);
				btnCallCar.setEnabled(true);
				params.put("carGroupId", carPrice.carGroupId);
				break;
			}
		}
	}


	//加载车型列表
	private void loadCarTypes() {
		// Reloads the car row for the cityId and serviceId in params; errors are only logged,
		// while an empty result shows the unsupported dialog.
		addSubscription(api.getCarTypes(StringUtils.toString(params.get("cityId")), StringUtils.toString(params.get("serviceId")))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Result<JsonArray>>() {
					@Override
					public void call(Result<JsonArray> result) {
						if (result.code != 0 || result.data == null || result.data.size() <= 0) {
							activity.showUnsupportedDialog();
							return;
						}
						showCarTypes(result.data);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ErrorLogger.log(throwable, throwable.getMessage());
					}
				}));
	}

	//获取车价格
	private void fetchPrice() {
		// Unsubscribes the previous estimate so a slower older response cannot overwrite a newer
		// price.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		btnCallCar.setEnabled(false);
		// The progress row is tappable only after a failure, when it acts as the retry button; it
		// stays disabled while an estimate is running.
		layoutProgress.setEnabled(false);
		tvPrice.setText("");
		tvPrice.setVisibility(View.INVISIBLE);
		layoutProgress.setVisibility(View.VISIBLE);
		tvCountCarPrice.setText("费用预估中");
		// Cleared so tile changes during the request do not show a price from the previous
		// estimate.
		travelInfo = null;
		subscription = api.estimatePrice(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Result<TravelInfo>>() {
					@Override
					public void call(Result<TravelInfo> travelInfoResult) {
						layoutProgress.setVisibility(View.GONE);
						// A server-side error or an empty price list shows the server message in a
						// dialog and leaves the price hidden.
						if (travelInfoResult.code != 0 || travelInfoResult.data == null || ListUtils.isEmpty(travelInfoResult.data.prices)) {
							//有错误，弹框提示
							new android.support.v7.app.AlertDialog.Builder(getContext())
									.setMessage(travelInfoResult.message)
									.setPositiveButton(UsecarResources.Strings.i_know, null)
									.show();
							return;
						}
						showPrice(travelInfoResult.data);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Only transport errors turn the progress row into a retry button; a tap
						// reaches fetchPrice through onClickListener.
						tvCountCarPrice.setText("费用预估失败，点击重试");
						layoutProgress.setEnabled(true);
						ErrorLogger.log(throwable, throwable.getMessage());
					}
				});
	}

	private void showOrderError(String market) {
		// Resets the button from its "ordering" state and offers the same placeOrder as a retry
		// action with the error text.
		btnCallCar.setText("叫车");
		btnCallCar.setEnabled(true);
		showActionMessage(market, -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placeOrder();
			}
		});
	}

	private void placeOrder() {
		// Without a stored customerUserId, loadUserInfo has not run, so the user is sent to log in
		// instead of ordering.
		if (!params.containsKey("customerUserId")) {
			Router.login();
			return;
		}
		btnCallCar.setText("正在下单...");
		btnCallCar.setEnabled(false);
		addSubscription(api.createOrder(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result<OrderResult>>() {
					@Override
					public void onNext(Result<OrderResult> orderResultResult) {
						if (orderResultResult.code != 0 || orderResultResult.data == null) {
							showOrderError(orderResultResult.message);
							return;
						}
						// The order result is posted sticky so the payment screen opened next can
						// read it after it starts.
						EventBus.getDefault().postSticky(orderResultResult.data);
						Router.openPayOrder();
					}

					@Override
					public void onCompleted() {
						// Restores the button after a completed request, including after a
						// successful order that opened the payment screen.
						btnCallCar.setText("叫车");
						btnCallCar.setEnabled(true);
					}

					@Override
					public void onError(Throwable throwable) {
						showOrderError(ErrorHelper.getErrorMessage(throwable));
						ErrorLogger.log(throwable, throwable.getMessage());
					}
				}));
	}

	@OnClick
	void onClickListener(View v) {
		// Ignores taps that come too quickly after the last one, so one tap cannot start two
		// orders or open a screen twice.
		if (DisplayUtils.isFastDoubleClick()) {
			return;
		}
		int viewId = v.getId();
		if (viewId == UsecarResources.Id.layout_passenger) {//乘车人
			Intent intent = new Intent(activity, CarPassengerActivity.class);
			// Pre-fills the passenger screen with the current passenger; the name and message flag
			// are sent only when a phone is stored.
			if (params.containsKey("carUserPhone")) {
				intent.putExtra("car_passenger_phone", params.get("carUserPhone").toString());
				if (params.containsKey("userName")) {
					intent.putExtra("car_passenger_name", params.get("userName").toString());
				}
				if (params.containsKey("isSendMessage")) {
					intent.putExtra("isSendMessage", StringUtils.toInt(params.get("isSendMessage")));
				}
			}
			activity.startActivityForResult(intent, 66);
		} else if (viewId == UsecarResources.Id.layout_flight_no) {//航班信息
			startActivityForResult(new Intent(getContext(), EditFlightActivity.class), 55);
		} else if (viewId == UsecarResources.Id.iv_btn_clear) {//航班信息清除按钮
			// Leaves flight mode: the flight keys are removed and the time, destination and price
			// are cleared, so ordering stays blocked until they are chosen again.
			btnCallCar.setEnabled(false);
			viewFlightNo.setVisibility(View.INVISIBLE);
			viewFreeWait.setVisibility(View.VISIBLE);
			viewFlightNoHint.setVisibility(View.VISIBLE);
			tvFlightNo.setText("");
			tvLeaveTime.setText("");
			tvLeaveTime.setTag(null);
			tvTo.setText("");
			tvPrice.setText("");
			tvPrice.setVisibility(View.INVISIBLE);
			params.remove("flt");
			params.remove("flightDate");
			params.remove("flightDelayTime");
		} else if (viewId == UsecarResources.Id.layout_from_time) {
			// A null tag means no flight is set, so the departure-time picker opens; in flight
			// mode the tag holds the waiting minutes and the waiting picker opens.
			if (tvLeaveTime.getTag() == null) {//出发时间选择
				showLeaveTimePicker();
			} else {//到达后等待时长选择
				showDelayPicker();
			}
		} else if (viewId == UsecarResources.Id.layout_from_place) {//上车地点
			showAirportPicker("选择上车地点");
		} else if (viewId == UsecarResources.Id.layout_to_place) {//到哪儿去
			Intent intent = new Intent(getContext(), SearchFromToActivity.class);
			intent.putExtra("order_type", "zhuanche");
			intent.putExtra("search_hint", "您到哪儿去");
			intent.putExtra("supplier", "shenzhou");
			intent.putExtra("type", "end");
			// The destination search uses the active city until a destination exists, then that
			// destination's city and the POI itself.
			if (endPoi == null) {
				intent.putExtra("search_city", cityName);
			} else {
				intent.putExtra("search_city", endPoi.city);
				intent.putExtra("show_poi_info", endPoi);
			}
			startActivityForResult(intent, 9);
		} else if (viewId == UsecarResources.Id.layout_valuation_price) {//查看明细
			// An enabled call button implies a finished estimate with a price for the selected car
			// type, so travelInfo is non-null past this check.
			if (!btnCallCar.isEnabled()) {
				return;
			}
			// Finds the price for the carGroupId stored by the tile selection or by showPrice; no
			// match shows nothing.
			TravelInfo.CarPrice carPrice = null;
			for (TravelInfo.CarPrice temp : travelInfo.prices) {
				if (TextUtils.equals(temp.carGroupId, StringUtils.toString(params.get("carGroupId")))) {
					carPrice = temp;
					break;
				}
			}
			if (carPrice == null) {
				return;
			}
			PriceDetail priceDetail = new PriceDetail();
			priceDetail.title = "价格预估";
			priceDetail.price = carPrice.price;
			priceDetail.url = "http://m.baidu.com";
			StringBuilder builder = new StringBuilder();
			View view = carTypeLayout.getSelectedItem().getCustomView();
			// The description tag from showCarTypes is the first subtitle line when present.
			String carName = StringUtils.toString(view.getTag());
			if (!TextUtils.isEmpty(carName)) {
				builder.append(carName).append("\n");
			}
			builder.append(FormatUtils.formatYuan(carPrice.startPrice)).append(" +")
					.append(FormatUtils.formatYuan(carPrice.perKilometrePrice)).append("/公里 +")
					.append(FormatUtils.formatYuan(carPrice.perTimePrice)).append("/分钟");
			priceDetail.subTitle = builder.toString();
			priceDetail.detail = new ArrayList<>();
			// Only positive price components become detail rows; a zero or negative charge is left
			// out.
			if (carPrice.startPrice > 0) {
				PriceDetail.Detail detail = new PriceDetail.Detail();
				detail.display = "起租价";
				detail.displayPrice = FormatUtils.formatYuan(carPrice.startPrice);
				detail.price = carPrice.startPrice;
				priceDetail.detail.add(detail);
			}
			if (carPrice.kilometrePrice > 0) {
				PriceDetail.Detail detail = new PriceDetail.Detail();
				// The distance is recovered from the charge and the unit price: 36 yuan at 2.5
				// yuan per kilometre shows 14.4 kilometres.
				detail.display = "里程费(" + MathUtils.round(carPrice.kilometrePrice / carPrice.perKilometrePrice, 2) + " * " + FormatUtils.formatYuan(carPrice.perKilometrePrice) + "/公里)";
				detail.displayPrice = FormatUtils.formatYuan(carPrice.kilometrePrice);
				detail.price = carPrice.kilometrePrice;
				priceDetail.detail.add(detail);
			}
			if (carPrice.timePrice > 0) {
				PriceDetail.Detail detail = new PriceDetail.Detail();
				detail.display = "时长费(" + MathUtils.round(carPrice.timePrice / carPrice.perTimePrice, 2) + " * " + FormatUtils.formatYuan(carPrice.perTimePrice) + "/分钟)";
				detail.displayPrice = FormatUtils.formatYuan(carPrice.timePrice);
				detail.price = carPrice.timePrice;
				priceDetail.detail.add(detail);
			}
			if (carPrice.longDistancePrice > 0) {
				PriceDetail.Detail detail = new PriceDetail.Detail();
				detail.display = "远途费(" + MathUtils.round(carPrice.longDistancePrice / carPrice.perLongDistancePrice, 2) + " * " + FormatUtils.formatYuan(carPrice.perLongDistancePrice) + "/公里)";
				detail.displayPrice = FormatUtils.formatYuan(carPrice.longDistancePrice);
				detail.price = carPrice.longDistancePrice;
				priceDetail.detail.add(detail);
			}
			// The detail is posted sticky so PriceDetailActivity can read it once it starts.
			EventBus.getDefault().postSticky(priceDetail);
			PriceDetailActivity.start(getContext());
		} else if (viewId == UsecarResources.Id.layout_progress) {//重试费用预估
			// Retry tap on the progress row; it only arrives here when a failed estimate has
			// enabled the row.
			fetchPrice();
		} else if (v.getId() == UsecarResources.Id.btn_call_car) {//叫车
			// Orders with the current params; the button is enabled only after a matching price
			// has been shown.
			placeOrder();
		}
	}
}
