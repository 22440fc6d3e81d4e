/*
 * Loads an existing flight order and lets the user pick passengers either for a date change or for
 * a refund, depending on the "is_change" extra. initView sets up the mode and calls loadOrder,
 * which maps the order detail into flightEvent and passengers; showFlightInfo then renders the
 * flight and adds one checkbox row per cancellable passenger, and checkbox changes keep
 * selectedCodes in sync. In change mode the submit button loads daily prices, opens a calendar,
 * and the picked date returns through onActivityResult to start ChangeFlightActivity. In refund
 * mode it confirms and posts a refund, with an optional Base64 photo supplied by takeSuccess.
 * selectedCodes can only fill after showFlightInfo has built rows, so the empty-selection guard
 * keeps both submit paths from running before an order is loaded.
 */
package com.prilalio.ticket.aircraft.change;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.calendar.ChoiceCalendarActivity;
import prilalio.common.calendar.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.api.ApiClient;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.io.IoUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.calendar.CalendarData;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import okio.BufferedSource;
import okio.Okio;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.ticket.R;
import com.prilalio.ticket.aircraft.FlightPriceDialog;
import com.prilalio.ticket.aircraft.api.FlightApi;
import com.prilalio.ticket.model.AircraftOrder;
import com.prilalio.ticket.model.Flight;
import com.prilalio.ticket.model.FlightEvent;
import com.prilalio.ticket.model.PriceDaily;
import com.prilalio.ticket.model.PriceInfo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.takephoto.TakePhotoActivity;
import com.takephoto.model.CompressConfig;
import com.takephoto.model.CropOptions;
import com.takephoto.model.TResult;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * The route path lets the router open this screen. As a TakePhotoActivity it receives capture and
 * pick results through takeSuccess, takeFail and takeCancel. It also acts as the click listener
 * for passenger rows and the checked-change listener for their checkboxes.
 */
@Route(path = "/jipiao/change")
public class ChangeAircraftActivity extends TakePhotoActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * True means date change and false means refund. It is read once in initView and decides both
     * the widgets shown and which passenger field becomes a checkbox tag.
     */
    private boolean changeMode;
    /**
     * Created on first use by getAircraftService and then reused for every request.
     */
    private FlightApi aircraftService;
    /**
     * Assigned only in loadOrder's map step when the response holds a flightSchedule. onNext
     * treats a null value as a failed load.
     */
    private FlightEvent flightEvent;
    /**
     * Null means prices have not been requested yet. loadPriceDaily stores an empty list after an
     * empty or failed response, so later taps skip the request and showCalendar falls back to the
     * plain date picker.
     */
    private ArrayList<PriceDaily> priceDailyList;
    /**
     * Parsed from the order's "passengers" array. It keeps its earlier value when a response lacks
     * that key.
     */
    private ArrayList<AircraftOrder.Passenger> passengers;
    /**
     * Tags of the checked rows: ticket numbers in change mode and credential codes in refund mode.
     * The same list is forwarded to ChangeFlightActivity or sent as "credentialCodes".
     */
    private final ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * Built on the first tap of the refund-reason row and reused afterwards, so the option list
     * and listener are created once.
     */
    private OptionsPickerView<String> reasonPicker;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_submit_change_flight)
    Button btnChange;
    @BindView(R.id.view_upload_image)
    View viewImage;
    @BindView(R.id.iv_selected_image)
    ImageView ivSelectedImage;
    @BindView(R.id.tv_refund_reason)
    TextView tvReason;

    @Override
    protected int getLayoutId() {
        return R.layout.act_change_aircraft;
    }

    @Override
    protected void initView() {
        setToolbar(toolbar);
        // Without the extra the screen starts in change mode; only refund mode wires the reason
        // row and the photo buttons below.
        changeMode = getIntent().getBooleanExtra("is_change", true);
        if (changeMode) {
            btnChange.setText("选择改签日期");
        } else {
            final View layoutRefund = findViewById(R.id.layout_refund_reason);
            layoutRefund.setVisibility(View.VISIBLE);
            btnChange.setText("提交退票申请");
            layoutRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The options list is captured by the listener, so the selected index i maps
                    // straight back to the text shown in tvReason.
                    if (reasonPicker == null) {
                        final ArrayList<String> options = new ArrayList<>();
                        options.add("按客票规定自愿退票");
                        options.add("民航原因（取消／延误）");
                        options.add("因病全退");
                        options.add("只退税款");
                        options.add("其他原因");

                        reasonPicker = new OptionsPickerView<>(ChangeAircraftActivity.this, "选择退票原因");
                        reasonPicker.setOptionsData(options);
                        reasonPicker.setCyclic(false);
                        reasonPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int i, int i1, int i2) {
                                // Only the second and third reasons (indices 1 and 2, airline
                                // cancellation/delay and illness) reveal the upload area.
                                // confirmSubmit then demands a photo while that area is shown.
                                if (i == 1 || i == 2) {
                                    viewImage.setVisibility(View.VISIBLE);
                                } else {
                                    viewImage.setVisibility(View.GONE);
                                }
                                tvReason.setText(options.get(i));
                            }
                        });
                    }
                    reasonPicker.show();
                }
            });
            findViewById(R.id.iv_open_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both photo buttons compress to at most 800 by 800 and crop, so takeSuccess
                    // always receives a compressed path to display and later upload.
                    CompressConfig config = new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800).create();
                    getTakePhoto().enableCompress(config, true);
                    getTakePhoto().takeWithCrop(new CropOptions.Builder().create());
                }
            });
            findViewById(R.id.iv_add_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompressConfig config = new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800).create();
                    getTakePhoto().enableCompress(config, true);
                    // The pick limit of 1 keeps a single attachment, matching the single
                    // "attachment" field built in submitChange.
                    getTakePhoto().pickWithCrop(1, new CropOptions.Builder().create());
                }
            });
        }
        // Runs in both modes; the retry snackbar calls it again after a failure.
        loadOrder();
    }

    private void loadOrder() {
        showLoading();
        // The order is looked up by the "order_id" and "order_type" extras. Parsing happens in
        // map, and the observer is moved to the main thread because it touches views.
        addSubscription(getAircraftService()
                .getOrderDetail(getIntent().getStringExtra("order_id"), getIntent().getStringExtra("order_type"))
                .map(new Func1<Result<JsonObject>, FlightEvent>() {
                    @Override
                    public FlightEvent call(Result<JsonObject> result) {
                        // Only code 0 with data containing flightSchedule builds a new event.
                        // Otherwise the current field is returned, which is null until a load has
                        // succeeded.
                        if (result.code == 0 && result.data != null && result.data.has("flightSchedule")) {
                            flightEvent = new FlightEvent();
                            if (result.data.has("channel")) {
                                flightEvent.supplier = result.data.get("channel").getAsString();
                            }
                            // Only the first schedule entry is used; its city names come from that
                            // entry rather than from the order root.
                            final JsonObject jsonObject = result.data.getAsJsonArray("flightSchedule").get(0).getAsJsonObject();
                            flightEvent.flight = GsonUtils.fromJson(jsonObject, Flight.class);
                            flightEvent.fromCity = jsonObject.get("fromCityName").getAsString();
                            flightEvent.toCity = jsonObject.get("toCityName").getAsString();
                            // The first ten characters of fromDate are taken as the yyyy-MM-dd
                            // date. leaveDateTime then starts at index 5 to drop the year and the
                            // dash, leaving MM-dd followed by the week text.
                            flightEvent.leaveDate = flightEvent.flight.fromDate.substring(0, 10);
                            flightEvent.leaveDateTime = flightEvent.leaveDate.substring(5, flightEvent.leaveDate.length())
                                    + DateUtils2.getWeekText(flightEvent.leaveDate);
                            // The presence check and the value both come from the order object.
                            if (result.data.has("cabinRankDetail") && !result.data.get("cabinRankDetail").isJsonNull()) {
                                flightEvent.cabinRankDetail = result.data.get("cabinRankDetail").getAsString();
                            }

                            // The price info pairs the order's facePrice as settlement with the
                            // flight's airport fee and fuel tax. Settlement keeps its default when
                            // facePrice is absent or JSON null.
                            flightEvent.aduPriceInfo = new PriceInfo();
                            if (result.data.has("facePrice") && !result.data.get("facePrice").isJsonNull()) {
                                flightEvent.aduPriceInfo.settlement = result.data.get("facePrice").getAsFloat();
                            }
                            flightEvent.aduPriceInfo.airportFee = flightEvent.flight.airportFee;
                            flightEvent.aduPriceInfo.fuelTax = flightEvent.flight.fuelTax;
                            if (result.data.has("endorseAndRefundRule")) {
                                // Only the first rule object is kept.
                                flightEvent.aduPriceInfo.endorseAndRefundRule = result.data.getAsJsonArray("endorseAndRefundRule")
                                        .get(0).getAsJsonObject();
                            }
                            if (result.data.has("passengers")) {
                                // The TypeToken preserves the generic element type so Gson yields
                                // Passenger objects instead of generic maps.
                                passengers = GsonUtils.fromJsonWithType(result.data.get("passengers"),
                                        new TypeToken<ArrayList<AircraftOrder.Passenger>>() {
                                        }.getType());
                            }
                        }
                        return flightEvent;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FlightEvent>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // The error snackbar stays until its action is used, which reruns
                        // loadOrder; the throwable is also logged.
                        showErrorWithRetry(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(FlightEvent flight) {
                        // A null event means the response had no usable order, so it gets the same
                        // retry snackbar as a network error.
                        if (flight == null) {
                            showErrorWithRetry("查询失败，请重试~");
                        } else {
                            showFlightInfo();
                        }
                    }
                }));
    }

    private void showFlightInfo() {
        //城市
        ((TextView) findViewById(R.id.tv_leave_city)).setText(flightEvent.fromCity);
        ((TextView) findViewById(R.id.tv_to_city)).setText(flightEvent.toCity);
        //时间
        ((TextView) findViewById(R.id.tv_leave_time)).setText(flightEvent.flight.fromDate.
                substring(11, flightEvent.flight.fromDate.length()));
        //机场
        final TextView fromAirport = (TextView) findViewById(R.id.tv_from_airport);
        fromAirport.setText(flightEvent.flight.fromAirportName);
        // The terminal is appended directly after the airport name only when present.
        if (!TextUtils.isEmpty(flightEvent.flight.fromTower)) {
            fromAirport.append(flightEvent.flight.fromTower);
        }

        final TextView toAirport = (TextView) findViewById(R.id.tv_to_airport);
        toAirport.setText(flightEvent.flight.toAirportName);
        if (!TextUtils.isEmpty(flightEvent.flight.toTower)) {
            toAirport.append(flightEvent.flight.toTower);
        }

        ((TextView) findViewById(R.id.tv_to_time)).setText(flightEvent.flight.toDate.
                substring(11, flightEvent.flight.toDate.length()));
        ((TextView) findViewById(R.id.tv_flight_duration)).setText(String.format("历时%1$s", flightEvent.flight.flightDuration));
        ((TextView) findViewById(R.id.tv_flight_date)).setText(flightEvent.leaveDateTime);

        final TextView tvAirlineInfo = (TextView) findViewById(R.id.tv_flight_info);
        // A shared flight also shows the operating airline row and its icon, and the shared-flight
        // label is highlighted in blue inside the airline text.
        if (flightEvent.flight.isShare) {
            findViewById(R.id.layout_real_flight).setVisibility(View.VISIBLE);
            final ImageView ivAirline = (ImageView) findViewById(R.id.iv_airline_icon);
            final ImageView realAirlineIcon = (ImageView) findViewById(R.id.iv_real_airline_icon);
            ImageLoaderUtils.loadImage(this, flightEvent.flight.airlineIcon, ivAirline);
            ImageLoaderUtils.loadImage(this, flightEvent.flight.realAirlineIcon, realAirlineIcon);
            DisplayUtils.highlightTextColor(tvAirlineInfo,
                    flightEvent.flight.airline + flightEvent.flight.flightNo
                            + "  共享航班  |  " + flightEvent.flight.planeModel,
                    "共享航班", ContextCompat.getColor(this, R.color.color_blue));

            final TextView realFlightInfo = (TextView) findViewById(R.id.tv_real_flight_info);
            realFlightInfo.setText(flightEvent.flight.realAirline);
            realFlightInfo.append(flightEvent.flight.realFlightNo);
        } else {
            ImageView ivAirline = (ImageView) findViewById(R.id.iv_airline_icon);
            ImageLoaderUtils.loadImage(this, flightEvent.flight.airlineIcon, ivAirline);
            tvAirlineInfo.setText(flightEvent.flight.airline + flightEvent.flight.flightNo
                    + "  |  " + flightEvent.flight.planeModel);
        }

        // Only passengers with canCancel equal to 1 get a row. The tag on each checkbox depends on
        // the mode, and the displayed credential code is masked between positions 4 and 14 via
        // FormatUtils.replaceRange.
        if (!ListUtils.isEmpty(passengers)) {
            for (AircraftOrder.Passenger passenger : passengers) {
                if (passenger.canCancel == 1) {
                    final LinearLayout layoutPassenger = (LinearLayout) findViewById(R.id.layout_passenger);
                    final View view = getLayoutInflater().inflate(R.layout.layout_check_passenger,
                            layoutPassenger, false);
                    final AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.mCheckBox);
                    if (changeMode) {
                        checkBox.setTag(passenger.ticketNo);
                    } else {
                        checkBox.setTag(passenger.credentialCode);
                    }
                    checkBox.setOnCheckedChangeListener(this);
                    ((TextView) view.findViewById(R.id.tv_passenger_name))
                            .setText(String.format("%1$s  %2$s",
                                    passenger.name, FormatUtils.replaceRange(passenger.credentialCode, "**********", 4, 14)));
                    layoutPassenger.addView(view);
                    // A tap anywhere on the row goes to onClick, which flips the checkbox and so
                    // triggers onCheckedChanged.
                    view.setOnClickListener(this);
                }
            }
            // Enabled whenever the passenger list is non-empty, even if no one is cancellable; an
            // empty selection is caught later in onClickListener.
            btnChange.setEnabled(true);
        }
    }

    private void showErrorWithRetry(String message) {
        // The snackbar is indefinite, so the retry action stays available until the user uses it.
        showSnackbar(toolbar, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrder();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only passenger rows register this listener, and each row contains exactly one mCheckBox.
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.mCheckBox);
        checkBox.setChecked(!checkBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the ticket number or credential code set in showFlightInfo. The contains
        // checks keep each code in the list at most once.
        final String code = (String) buttonView.getTag();
        if (isChecked) {
            if (!selectedCodes.contains(code)) {
                selectedCodes.add(code);
            }
        } else if (selectedCodes.contains(code)) {
            selectedCodes.remove(code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 153 is used by both calendar launches in showCalendar, so either picker's
        // date lands here. Cancelled or empty results do nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 153 && data != null) {
            final String result = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(result)) {
                final Intent intent = new Intent(this, ChangeFlightActivity.class);
                // The original extras (order id, type, mode) are copied forward before the flight
                // details are added.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("supplier", flightEvent.supplier);
                intent.putExtra("from_name", flightEvent.fromCity);
                intent.putExtra("to_name", flightEvent.toCity);
                intent.putExtra("leave_date", result);
                // The display date drops the first five characters, the year and dash, and appends
                // the week name; a missing week extra passes -1 to getWeekName.
                intent.putExtra("leave_date_time", String.format("%1$s %2$s", result.substring(5, result.length()),
                        DateUtils2.getWeekName(data.getIntExtra("choice_result_week", -1))));
                //选择改签
                intent.putExtra("chose_change_ticket", selectedCodes);
                // The empty placeholder list left by a failed or empty price query is not
                // forwarded.
                if (!ListUtils.isEmpty(priceDailyList)) {
                    intent.putParcelableArrayListExtra("price_daily_list", priceDailyList);
                }
                startActivity(intent);
            }
        }
    }

    @OnClick({R.id.btn_submit_change_flight, R.id.tv_aircraft_info})
    void onClickListener(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.tv_aircraft_info) {
            // The price dialog needs a loaded order, so taps before loading are ignored.
            if (flightEvent != null) {
                new FlightPriceDialog(this, flightEvent, null).show();
            }
        } else if (viewId == R.id.btn_submit_change_flight) {
            // Stops both submit paths until at least one passenger is checked.
            if (selectedCodes.size() == 0) {
                UiHelper.showToast("请选择乘机人～");
                return;
            }
            if (changeMode) {
                loadPriceDaily();
            } else {
                confirmSubmit();
            }
        }
    }

    private void loadPriceDaily() {
        // Prices are fetched only once per screen. Success and error both end in showCalendar, so
        // the user always reaches a date picker.
        if (priceDailyList == null) {
            showLoading();
            addSubscription(getAircraftService()
                    .queryMinPriceDaily(flightEvent.supplier, flightEvent.flight.fromAirport,
                            flightEvent.flight.toAirport)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<ArrayList<PriceDaily>>>() {
                        @Override
                        public void call(Result<ArrayList<PriceDaily>> result) {
                            hideLoading();
                            // An empty response is stored as an empty list, not null, so the next
                            // tap goes straight to the date picker without another request.
                            if (ListUtils.isEmpty(result.data)) {
                                priceDailyList = new ArrayList<>(1);
                            } else {
                                priceDailyList = result.data;
                            }
                            showCalendar();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideLoading();
                            priceDailyList = new ArrayList<>(1);
                            showCalendar();
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }));
        } else {
            showCalendar();
        }
    }

    private FlightApi getAircraftService() {
        if (aircraftService == null) {
            aircraftService = ApiClient.getInstance().createService(FlightApi.class);
        }
        return aircraftService;
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so a photo is required
     * only while the upload area is shown.
     */
    private void confirmSubmit() {
        if (viewImage.isShown() && !ivSelectedImage.isShown()) {
            UiHelper.showToast("请上传航司证明");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.warm_tips)
                .setMessage("退票操作后，无法撤销\n确认提交吗？")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The refund is sent only after the user confirms the dialog; the negative
                        // button just dismisses it.
                        submitChange();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void submitChange() {
        showLoading();
        // Capacity 3 matches the orderId, attachment and credentialCodes keys put below.
        final ArrayMap<String, Object> fields = new ArrayMap<>(3);
        fields.put("orderId", getIntent().getStringExtra("order_id"));
        if (ivSelectedImage.isShown()) {
            BufferedSource source = null;
            byte[] bytes = null;
            try {
                // The path is the compressed image path stored as the tag by takeSuccess. The
                // whole file is read into memory and the source is closed in finally.
                String path = StringUtils.toString(ivSelectedImage.getTag());
                source = Okio.buffer(Okio.source(new File(path)));
                bytes = source.readByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(source);
            }
            // Base64.DEFAULT wraps its output with line breaks every 76 characters, and the string
            // goes into the request as is.
            fields.put("attachment", Base64.encodeToString(bytes, Base64.DEFAULT));
        }

        // In refund mode the selected codes are credential codes, matching this field name.
        fields.put("credentialCodes", selectedCodes);
        addSubscription(getAircraftService().refundTicket(fields)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<String>>() {
                    @Override
                    public void call(Result<String> result) {
                        hideLoading();
                        // Code 0 finishes silently with RESULT_OK. Code 4 also finishes with
                        // RESULT_OK but shows the server message first. Any other code keeps the
                        // screen open with the message.
                        if (result.code == 0) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (4 == result.code) {
                            UiHelper.showToast(result.message);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    private void showCalendar() {
        // With no price data, a plain date picker opens, limited by a DateLimit built from 0, 90,
        // the original leave date and its label.
        if (ListUtils.isEmpty(priceDailyList)) {
            SimpleMonthAdapter.DateLimit limit = new SimpleMonthAdapter.DateLimit(0, 90, flightEvent.leaveDate, "原订");
            final Intent intent = new Intent(this, ChoiceDateActivity.class);
            intent.putExtra("title", getString(R.string.chose_leave_date));
            intent.putExtra("date_limit", limit);
            startActivityForResult(intent, 153);
        } else {
            final int size = priceDailyList.size();
            final ArrayList<CalendarData.DayItem> items = new ArrayList<>(90);
            PriceDaily daily;
            final Calendar calendar = Calendar.getInstance();
            boolean highlight = false;
            // Each dated entry becomes a day item with a zero-based month and a price formatted as
            // yuan. The highlight flag ensures that at most one item, the first matching the
            // original date, is marked and labelled.
            for (int i = 0; i < size; i++) {
                daily = priceDailyList.get(i);
                if (!TextUtils.isEmpty(daily.date)) {
                    calendar.setTime(DateUtils2.parseDate(daily.date + " 00:00:00"));
                    CalendarData.DayItem dayItem = new CalendarData.DayItem(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.DAY_OF_WEEK), FormatUtils.formatYuan(daily.price));
                    if (!highlight && TextUtils.equals(daily.date, flightEvent.leaveDate)) {
                        dayItem.setHighlighted(true);
                        highlight = true;
                        dayItem.setLabel("原订");
                    }
                    items.add(dayItem);
                }
            }
            // Padding counts from the list size, not from the items added, and continues from the
            // last parsed date. For example, 30 entries add 60 days, each one after the previous;
            // if no entry parsed, padding starts the day after now.
            if (size < 90) {
                for (int i = 0; i < 90 - size; i++) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    final CalendarData.DayItem dayItem = new CalendarData.DayItem(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
                            null);
                    // Padded days carry no price. The comparison formats each day as yyyy-MM-dd to
                    // match leaveDate, so the original date is still marked when it falls past the
                    // priced range.
                    if (!highlight && TextUtils.equals(flightEvent.leaveDate, DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd"))) {
                        dayItem.setHighlighted(true);
                        highlight = true;
                        dayItem.setLabel("原订");
                    }
                    items.add(dayItem);
                }
            }
            // The item list is posted as a sticky event, not an intent extra, so it remains
            // available to subscribers that register after the calendar activity starts.
            EventBus.getDefault().postSticky(items);
            final Intent intent = new Intent(this, ChoiceCalendarActivity.class);
            intent.putExtra("title", getString(R.string.chose_leave_date));
            startActivityForResult(intent, 153);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Making the image visible is what confirmSubmit and submitChange check, and the tag
        // carries the compressed path that submitChange reads.
        ivSelectedImage.setVisibility(View.VISIBLE);
        ivSelectedImage.setTag(result.tImage.compressPath);
        Picasso.with(this)
                .load(result.tImage.compressPath)
                .resizeDimen(R.dimen.dimen_60dp, R.dimen.dimen_60dp)
                .centerCrop()
                .into(ivSelectedImage);
    }

    /**
     * Failure and cancel leave the previous image and its tag unchanged.
     */
    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }
}
