/*
 * Lets the user choose how many rooms to book and how many adults, children and child ages go in
 * each room, then asks the hotel API for a price and passes the selection back to the caller.
 * initViews copies the stay details from the launching intent into queryParams. Click handlers
 * open ItemChoiceDialog pickers that add or remove room rows in layoutBookRooms and child-age rows
 * inside each room. confirm reads every room row back into OrderRoom objects, and submitOrder
 * totals them into queryParams and sends the request. A successful reply returns the rooms and
 * price data through setResult and finishes the screen.
 */
package com.prilalio.hotel;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.listener.OnItemSelectedListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.MathUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilalio.hotel.api.HotelApi;
import com.prilalio.hotel.model.OrderRoom;
import com.google.gson.JsonObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class InternationalBookActivity extends BaseActivity {

    /**
     * Number of child-age rows now in the first room's container; setChildCount compares each new
     * pick with it to decide how many rows to add or remove.
     */
    private int lastChildCount = 0;
    /**
     * Room-count picker, built on first use in choiceRooms and then reused, so its option list is
     * only computed once.
     */
    private ItemChoiceDialog roomDialog;
    private String[] adultOptions;
    private String[] childOptions;
    private LayoutInflater inflater;

    /**
     * Rooms currently shown, starting at 1 for the first room built into the layout; setRoomCount
     * works out how many rows to add or remove from the difference with this value.
     */
    private int roomCount = 1;

    @BindView(com.prilalio.base.R.id.layout_book_rooms) LinearLayout layoutBookRooms;
    @BindView(com.prilalio.base.R.id.layout_room_1) android.widget.LinearLayout layout_room_1;
    @BindView(com.prilalio.base.R.id.tv_book_room_count) android.widget.TextView tvRoomCount;
    @BindView(com.prilalio.base.R.id.tv_book_adult_count_1) android.widget.TextView tv_book_adult_count_1;
    @BindView(com.prilalio.base.R.id.tv_book_child_count_1) android.widget.TextView tv_book_child_count_1;

    /**
     * Rebuilt by each confirm call, then read by submitOrder for the totals and by the success
     * handler, which hands it back to the caller.
     */
    private ArrayList<OrderRoom> orderRooms;
    /**
     * Request parameters: the stay details are put once in initViews, and submitOrder overwrites
     * the guest totals on every submit, so a later submit reuses the same map.
     */
    private ArrayMap<String, Object> queryParams;

    private HotelApi hotelApi;

    @Override protected int getLayoutId() {
        return R.layout.act_internet_hotel_choose_rooms;
    }

    @Override protected void initViews() {

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        toolbar.setTitle(R.string.chose_rooms);
        setupToolbar(toolbar);
        queryParams = new ArrayMap<>(9);

        // getStringExtra returns null for an absent extra, and that null is still stored under its
        // key.
        String arrivalDate = getIntent().getStringExtra("arrivalDate");
        String departureDate = getIntent().getStringExtra("departureDate");
        String hotelId = getIntent().getStringExtra("hotelId");
        String ratePlanId = getIntent().getStringExtra("ratePlanId");
        String latestArrivalTime = getIntent().getStringExtra("latestArrivalTime");
        queryParams.put("arrivalDate", arrivalDate);
        queryParams.put("departureDate", departureDate);
        queryParams.put("hotelId", hotelId);
        queryParams.put("ratePlanId", ratePlanId);
        queryParams.put("latestArrivalTime", latestArrivalTime);

        // Per-room choices are one or two adults and zero to two children; a child pick's
        // zero-based position equals the child count, which the row-adding code relies on.
        adultOptions = new String[] { "1", "2" };
        childOptions = new String[] { "0", "1", "2" };

        inflater = getLayoutInflater();
        // The hotel policy notice appears each time the views are set up; its button only
        // dismisses it.
        new android.app.AlertDialog.Builder(this).setTitle(R.string.warm_tips)
            .setMessage(R.string.hotel_policy_tips)
            .setPositiveButton(R.string.i_know, null)
            .show();
    }

    @OnClick void choiceRooms() {
        if (roomDialog == null) {
            // The room cap defaults to 10 when the extra is absent, and any value of zero or less,
            // or of 10 or more, becomes 10; for example 4 keeps four options, while 0 or 15 gives
            // ten.
            int max_amount = getIntent().getIntExtra("max_amount", 10);
            if (max_amount <= 0 || max_amount >= 10) {
                max_amount = 10;
            }
            // Keeps the first max_amount entries of the room array, which must hold at least that
            // many or arraycopy throws.
            String[] roomOptions = getResources().getStringArray(R.array.hotel_rooms_array);
            String[] data = new String[max_amount];
            System.arraycopy(roomOptions, 0, data, 0, max_amount);
            roomDialog = new ItemChoiceDialog(InternationalBookActivity.this,
                getResources().getString(R.string.chose_room_count), data);
            roomDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override public void onItemSelected(int position, Object option) {
                    // Positions are zero-based, so the first option selects one room.
                    setRoomCount(position + 1);
                }
            });
        }
        roomDialog.show();
    }

    /**
     * Adult picker for the first room only; rooms added later get their own listener in
     * setRoomCount.
     */
    @OnClick void setAdultCount() {
        ItemChoiceDialog choiceDialog = new ItemChoiceDialog(InternationalBookActivity.this,
            getResources().getString(R.string.chose_adult_count), adultOptions);
        choiceDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override public void onItemSelected(int position, Object option) {
                // The chosen text is parsed back into a number later by confirm.
                tv_book_adult_count_1.setText(StringUtils.toString(option));
            }
        });
        choiceDialog.show();
    }

    @OnClick void setChildCount() {
        if (childOptions != null) {
            // Age rows for the first room live in this container inside layout_room_1.
            final LinearLayout childContainer = (LinearLayout) layout_room_1.findViewById(R.id.layout_child_year_container_1);

            ItemChoiceDialog choiceDialog =
                new ItemChoiceDialog(InternationalBookActivity.this, getResources().getString(R.string.chose_child_count), childOptions);
            choiceDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override public void onItemSelected(int position, Object option) {
                    tv_book_child_count_1.setText(StringUtils.toString(option));
                    // The picked position is the child count; for example, going from 1 to 2
                    // children adds one row labelled 2, and going from 2 to 0 removes both rows
                    // starting at index 0.
                    if (position > lastChildCount) {
                        for (int i = 0; i < position - lastChildCount; i++) {
                            View childView = inflater.inflate(R.layout.layout_book_child_year, childContainer, false);
                            TextView childLabel = (TextView) childView.findViewById(R.id.tv_child_year_label);
                            childLabel.setText(String.format("儿童 %1$s 年龄", lastChildCount + 1 + i));
                            childContainer.addView(childView);

                            final TextView yearsView = (TextView) childView.findViewById(R.id.tv_book_child_years);
                            // The tag holds the index of the chosen age option and starts at 0 for
                            // the first option; confirm reads this tag, not the displayed text, as
                            // the child's age.
                            yearsView.setTag(0);
                            childView.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    ItemChoiceDialog choiceDialog = new ItemChoiceDialog(InternationalBookActivity.this,
                                        getResources().getString(R.string.chose_child_year_old),
                                        getResources().getStringArray(R.array.hotel_child_old));
                                    choiceDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                                        @Override public void onItemSelected(int position, Object option) {
                                            yearsView.setText(StringUtils.toString(option));
                                            yearsView.setTag(position);
                                        }
                                    });
                                    choiceDialog.show();
                                }
                            });
                        }
                    } else {
                        childContainer.removeViews(position, lastChildCount - position);
                    }
                    // Updated after rows are added or removed; without this the next pick would be
                    // compared with a stale count and add or remove the wrong number of rows.
                    lastChildCount = position;
                }
            });
            choiceDialog.show();
        }
    }

    /**
     * Rebuilds the room list from scratch on every tap, so any edits made since an earlier confirm
     * are picked up.
     */
    @OnClick void confirm() {
        orderRooms = new ArrayList<>();
        // Each child of layoutBookRooms is one room row, and index 0 must be the first room from
        // the layout for the id lookups below to find their views.
        int childCount = layoutBookRooms.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int adultCount;
            int childrenCount;
            // The first room comes from the layout itself; added rooms use the inflated item's ids
            if (i == 0) {
                // The picker text shown for each count is parsed back into an int here.
                adultCount = MathUtils.parseInt(((TextView) layoutBookRooms.getChildAt(i)
                    .findViewById(R.id.tv_book_adult_count_1)).getText().toString(), 0);
                childrenCount = MathUtils.parseInt(((TextView) layoutBookRooms.getChildAt(i)
                        .findViewById(R.id.tv_book_child_count_1)).getText().toString(),
                    0);

                OrderRoom roomCount = new OrderRoom();
                roomCount.adultCount = adultCount;
                roomCount.childrenCount = childrenCount;

                LinearLayout childContainer = (LinearLayout) layoutBookRooms.getChildAt(i)
                    .findViewById(R.id.layout_child_year_container_1);
                for (int k = 0; k < childContainer.getChildCount(); k++) {
                    TextView childYears = (TextView) childContainer.getChildAt(k)
                        .findViewById(R.id.tv_book_child_years);
                    // One age per age row, in row order, taken from the tag set when the row was
                    // added or its age was picked.
                    roomCount.childAges.add((Integer) childYears.getTag());
                }
                orderRooms.add(roomCount);
            } else {
                // Added rooms are read the same way, but through the ids of the inflated room
                // layout.
                adultCount = MathUtils.parseInt(((TextView) layoutBookRooms.getChildAt(i)
                    .findViewById(R.id.tv_book_adult_count)).getText().toString(), 0);
                childrenCount = MathUtils.parseInt(((TextView) layoutBookRooms.getChildAt(i)
                        .findViewById(R.id.tv_book_child_count)).getText().toString(),
                    0);

                OrderRoom roomCount = new OrderRoom();
                roomCount.adultCount = adultCount;
                roomCount.childrenCount = childrenCount;

                LinearLayout childContainer = (LinearLayout) layoutBookRooms.getChildAt(i)
                    .findViewById(R.id.layout_child_year_container);
                for (int k = 0; k < childContainer.getChildCount(); k++) {
                    TextView childYears = (TextView) childContainer.getChildAt(k)
                        .findViewById(R.id.tv_book_child_years);
                    roomCount.childAges.add((Integer) childYears.getTag());
                }
                orderRooms.add(roomCount);
            }
        }
        // 提交
        submitOrder();
    }

    /**
     * Reads orderRooms, so confirm must have filled it before this runs.
     */
    public void submitOrder() {
        // The loading indicator is hidden again by either onCompleted or onError.
        showLoading();

        queryParams.put("numberOfRooms", orderRooms.size());

        // Totals across all rooms; for example, rooms of 2 adults with 1 child and 1 adult with no
        // children send adults 3, children 1 and a single age. childAges keeps room order and then
        // row order.
        int adults = 0;
        int children = 0;
        ArrayList<Integer> childAges = new ArrayList<>();
        for (OrderRoom orderRoom : orderRooms) {
            adults += orderRoom.adultCount;
            children += orderRoom.childrenCount;
            childAges.addAll(orderRoom.childAges);
        }
        // The same fixed channel value is sent on every request.
        queryParams.put("channel", "qunar");
        queryParams.put("adults", adults);
        queryParams.put("children", children);
        queryParams.put("childAges", childAges);

        // Results are observed on the main thread so the handlers can update views, show dialogs
        // and finish the activity.
        addSubscription(getHotelApi().queryRoomPrice(queryParams).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override public void onNext(Object o) {
                // The observer is raw, so each emitted item is cast to a Result of JsonObject
                // here.
                handleResult((Result<JsonObject>) o);
            }

            @Override public void onCompleted() {
                hideLoading();
            }

            @Override public void onError(Throwable e) {
                hideLoading();
                UiHelper.showToast(ErrorHelper.getMessage(e));
                ErrorLogger.error(e, e.getMessage());
            }

            public void handleResult(Result<JsonObject> result) {
                // Success needs both code 0 and a non-null data object; anything else shows the
                // server's message in a dialog and leaves the screen open.
                if (result.code == 0 && result.data != null) {
                    // The launching intent is reused as the result, so the caller gets its own
                    // original extras back along with the rooms and price data.
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra("orderRooms", orderRooms);
                    // Each price field is copied only when present; averageRate is read as an int
                    // and nightlyRates is passed on as its JSON text.
                    if (result.data.has("price")) {
                        intent.putExtra("price", result.data.get("price").getAsFloat());
                    }
                    if (result.data.has("averageRate")) {
                        intent.putExtra("averageRate", result.data.get("averageRate").getAsInt());
                    }
                    if (result.data.has("nightlyRates")) {
                        intent.putExtra("nightlyRates", result.data.get("nightlyRates").toString());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    new android.app.AlertDialog.Builder(InternationalBookActivity.this).setMessage(result.message)
                        .setPositiveButton(R.string.i_know, null)
                        .show();
                }
            }
        }));
    }

    /**
     * Created on first use and cached for later submits.
     */
    private HotelApi getHotelApi() {
        if (hotelApi == null) {
            hotelApi = ApiClient.getInstance().create(HotelApi.class);
        }
        return hotelApi;
    }

    /**
     * Does nothing when the count is unchanged. Growing from 1 to 3 inflates two rows labelled 2
     * and 3, each wired to its own adult and child pickers; shrinking from 3 to 1 removes the two
     * rows from index 1 on, keeping the first room from the layout.
     */
    private void setRoomCount(final int count) {
        if (roomCount != count) {
            tvRoomCount.setText(String.format("%1$s 间", count));

            if (roomCount < count) {
                for (int i = 0; i < count - roomCount; i++) {
                    // Inflated without attaching and then added explicitly, so the row gets layout
                    // params from layoutBookRooms.
                    View roomView = inflater.inflate(R.layout.layout_book_adult_child_count, layoutBookRooms, false);
                    layoutBookRooms.addView(roomView);

                    TextView roomName = (TextView) roomView.findViewById(R.id.tv_book_room_name);
                    roomName.setText(String.format("房间 %1$s", roomCount + 1 + i));

                    RelativeLayout adultLayout = (RelativeLayout) roomView.findViewById(R.id.layout_book_adult_count);
                    // Held as final so this row's picker updates its own text and not the first
                    // room's.
                    final TextView adultCountText = (TextView) adultLayout.findViewById(R.id.tv_book_adult_count);
                    adultLayout.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            ItemChoiceDialog choiceDialog = new ItemChoiceDialog(InternationalBookActivity.this,
                                getResources().getString(R.string.chose_adult_count), adultOptions);
                            choiceDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override public void onItemSelected(int position, Object option) {
                                    adultCountText.setText(StringUtils.toString(option));
                                }
                            });
                            choiceDialog.show();
                        }
                    });

                    final LinearLayout childContainer = (LinearLayout) roomView.findViewById(R.id.layout_child_year_container);
                    RelativeLayout childLayout = (RelativeLayout) roomView.findViewById(R.id.layout_book_child_count);
                    final TextView childCountText = (TextView) childLayout.findViewById(R.id.tv_book_child_count);
                    childLayout.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            ItemChoiceDialog choiceDialog = new ItemChoiceDialog(InternationalBookActivity.this,
                                getResources().getString(R.string.chose_child_count), childOptions);
                            choiceDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override public void onItemSelected(int position, Object option) {
                                    childCountText.setText(StringUtils.toString(option));
                                    // Added rooms sync their age rows through updateChildAges,
                                    // which counts the rows already in the container instead of
                                    // keeping a field like lastChildCount.
                                    updateChildAges(position, childContainer);
                                }
                            });
                            choiceDialog.show();
                        }
                    });
                }
            } else {
                layoutBookRooms.removeViews(count, roomCount - count);
            }
            // Stored last, so the next call compares against the number of rows actually shown.
            roomCount = count;
        }
    }

    /**
     * Brings childAgeContainer to positionCount rows by adding numbered rows after the existing
     * ones or removing rows from the end; for example, with 1 row a pick of 2 adds one row
     * labelled 2, while a pick of 0 removes every row.
     */
    private void updateChildAges(int positionCount, final LinearLayout childAgeContainer) {
        if (childOptions != null) {
            int itemCount = childAgeContainer.getChildCount();
            if (positionCount > itemCount) {
                for (int i = 0; i < positionCount - itemCount; i++) {
                    View childView = inflater.inflate(R.layout.layout_book_child_year, childAgeContainer, false);
                    childAgeContainer.addView(childView);

                    final TextView yearsView = (TextView) childView.findViewById(R.id.tv_book_child_years);
                    // Same tag rule as in the first room: the index of the chosen age option, 0
                    // until one is picked.
                    yearsView.setTag(0);
                    TextView childLabel = (TextView) childView.findViewById(R.id.tv_child_year_label);
                    childLabel.setText(String.format("儿童 %1$s 年龄", itemCount + 1 + i));
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            ItemChoiceDialog choiceDialog = new ItemChoiceDialog(InternationalBookActivity.this,
                                getResources().getString(R.string.chose_child_year_old),
                                getResources().getStringArray(R.array.hotel_child_old));
                            choiceDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override public void onItemSelected(int position, Object option) {
                                    yearsView.setText(StringUtils.toString(option));
                                    yearsView.setTag(position);
                                }
                            });
                            choiceDialog.show();
                        }
                    });
                }
            } else {
                childAgeContainer.removeViews(positionCount, itemCount - positionCount);
            }
        }
    }
}
