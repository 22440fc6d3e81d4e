/*
 * Shows a screen where the user picks a room count and, for each room, the number of adults, the
 * number of children and each child's age, then asks the hotel API for a live rate and returns it
 * to the caller. Booking dates, hotel and rate plan arrive as intent extras and are kept in
 * params. Each pick widens or shrinks the inflated room and child-age rows, and the pick text or
 * tag is stored on the views themselves. confirm reads those views back into OrderRoom objects,
 * queryRealTimeRatePlan totals them into params, and a successful reply is put into the launching
 * intent as the activity result before finish.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemChoiceListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.OrderRoom;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;

import java.util.ArrayList;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class InternationalBookActivity extends SwipeBackActivity {


    @BindView(R.id.layout_book_rooms)
    LinearLayout layoutBookRooms;
    @BindView(R.id.tv_book_room_count)
    TextView tvRoomCount;
    @BindView(R.id.tv_book_adult_count_1)
    TextView tv_book_adult_count_1;
    @BindView(R.id.tv_book_child_count_1)
    TextView tv_book_child_count_1;
    @BindView(R.id.layout_room_1)
    LinearLayout layout_room_1;

    /**
     * Adult choices per room are "1" and "2"; the picked string is written to the count view and
     * parsed back in confirm.
     */
    private String[] adultsArray;
    /**
     * Child choices start at "0", so the dialog position equals the chosen child count, which the
     * add and remove logic depends on.
     */
    private String[] childrenArray;
    /**
     * Rebuilt on every confirm, one entry per row in layoutBookRooms; queryRealTimeRatePlan and
     * its success handler both read it.
     */
    private ArrayList<OrderRoom> orderRooms;
    /**
     * Number of child-age rows now shown for room 1; setChildCount compares each new pick against
     * it to know how many rows to add or remove.
     */
    private int childCount_1 = 0;

    /**
     * Built on first use and then reused, so the max_amount extra only shapes the list the first
     * time.
     */
    private SingleChoiceBottomDialog roomsAlertDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_internet_hotel_choose_rooms;
    }

    /**
     * Room rows currently shown, starting at 1 for the fixed first room; doAddRoom uses it to work
     * out how many rows to add or remove.
     */
    private int roomEventRooms = 1;
    /**
     * Request parameters shared with queryRealTimeRatePlan, which adds the room and guest totals
     * to the booking extras set here.
     */
    private ArrayMap<String, Object> params;
    private LayoutInflater inflater;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void afterViews() {
        final Toolbar toolBar = ButterKnife.findById(this, R.id.toolbar);
        toolBar.setTitle(R.string.chose_rooms);
        setSupportToolbar(toolBar);
        params = new ArrayMap<>(9);
        String arrivalDate = getIntent().getStringExtra("arrivalDate");
        String departureDate = getIntent().getStringExtra("departureDate");
        String hotelId = getIntent().getStringExtra("hotelId");
        String ratePlanId = getIntent().getStringExtra("ratePlanId");
        String latestArrivalTime = getIntent().getStringExtra("latestArrivalTime");
        params.put("arrivalDate", arrivalDate);
        params.put("departureDate", departureDate);
        params.put("hotelId", hotelId);
        params.put("ratePlanId", ratePlanId);
        params.put("latestArrivalTime",latestArrivalTime);
        adultsArray = new String[]{"1", "2"};
        childrenArray = new String[]{"0", "1", "2"};
        inflater = getLayoutInflater();
        // Shows the policy notice each time the screen is set up; the button has no handler and
        // only closes the dialog.
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.warm_tips)
                .setMessage(R.string.hotel_policy_tips)
                .setPositiveButton(R.string.i_know, null)
                .show();
    }

    @OnClick(R.id.layout_book_room_count)
    void choiceRooms() {
        if (roomsAlertDialog == null) {
            // The extra caps the room list: 4 gives four entries, while 0, a negative value or
            // anything from 10 up falls back to 10.
            int maxAmount = getIntent().getIntExtra("max_amount", 10);
            if (maxAmount <= 0 || maxAmount >= 10) {
                maxAmount = 10;
            }
            String[] array = getResources().getStringArray(R.array.hotel_rooms_array);
            String[] roomsArray = new String[maxAmount];
            // Takes the first maxAmount labels from the resource array, so that array must hold at
            // least 10 entries or arraycopy throws.
            System.arraycopy(array, 0, roomsArray, 0, maxAmount);
            roomsAlertDialog = new SingleChoiceBottomDialog(this, getResources().getString(R.string.chose_room_count), roomsArray);
            roomsAlertDialog.setOnItemChoiceListener(new OnItemChoiceListener() {
                @Override
                public void onChoice(int position, Object choice) {
                    // Position 0 means one room, so adding 1 turns the index into a room count.
                    doAddRoom(position + 1);
                }
            });
        }
        roomsAlertDialog.show();
    }


    @OnClick(R.id.layout_book_adult_count_1)
    void setAdultCount() {
        SingleChoiceBottomDialog dialog = new SingleChoiceBottomDialog(this, getResources().getString(R.string.chose_adult_count), adultsArray);
        dialog.setOnItemChoiceListener(new OnItemChoiceListener() {
            @Override
            public void onChoice(int position, Object choice) {
                // Only the text is set; confirm reads this text back and parses it as the adult
                // count for room 1.
                tv_book_adult_count_1.setText(ObjectUtils.toString(choice));
            }
        });
        dialog.show();
    }

    @OnClick(R.id.layout_book_child_count_1)
    void setChildCount() {
        if (childrenArray != null) {
            // Room 1's age rows live inside the statically bound layout_room_1, unlike the rows
            // doAddRoom inflates.
            final LinearLayout layout_child_year_container = (LinearLayout) layout_room_1.findViewById(R.id.layout_child_year_container_1);
            // 儿童数据
            SingleChoiceBottomDialog dialog = new SingleChoiceBottomDialog(this, getResources().getString(R.string.chose_child_count), childrenArray);
            dialog.setOnItemChoiceListener(new OnItemChoiceListener() {
                @Override
                public void onChoice(int position, Object choice) {
                    tv_book_child_count_1.setText(ObjectUtils.toString(choice));
                    // remove views or addView view for child
                    if (position > childCount_1) {
                        for (int j = 0; j < position - childCount_1; j++) {
                            View viewChildYear = inflater.inflate(R.layout.layout_book_child_year, layout_child_year_container, false);
                            TextView tvChildYearLabel = (TextView) viewChildYear.findViewById(R.id.tv_child_year_label);
                            tvChildYearLabel.setText(String.format("儿童 %1$s 年龄", childCount_1+1+j));
                            layout_child_year_container.addView(viewChildYear);
                            final TextView tvChildYear = (TextView) viewChildYear.findViewById(R.id.tv_book_child_years);
                            // The tag holds the index picked in the age list, 0 until the user
                            // chooses; confirm reads it as an Integer, so it must stay an Integer.
                            tvChildYear.setTag(0);
                            viewChildYear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SingleChoiceBottomDialog dialog = new SingleChoiceBottomDialog(InternationalBookActivity.this,
                                            getResources().getString(R.string.chose_child_year_old), getResources().getStringArray(R.array.hotel_child_old));
                                    dialog.setOnItemChoiceListener(new OnItemChoiceListener() {
                                        @Override
                                        public void onChoice(int position, Object choice) {
                                            tvChildYear.setText(ObjectUtils.toString(choice));
                                            // The stored value is the index in hotel_child_old,
                                            // not the text shown, and that index is what is sent
                                            // as the child age.
                                            tvChildYear.setTag(position);
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    } else {
                        // Dropping from 2 children to 1 removes one view starting at index 1;
                        // picking the same count removes nothing.
                        layout_child_year_container.removeViews(position, childCount_1 - position);
                    }
                    // Updated after the views change so the next pick compares against the rows
                    // now shown.
                    childCount_1 = position;
                }
            });
            dialog.show();
        }
    }

    @OnClick(R.id.btn_confirm)
    void confirm() {
        orderRooms=new ArrayList<>();
        int bookRoomsCount = layoutBookRooms.getChildCount();
        for (int i = 0; i < bookRoomsCount; i++) {
            // Row 0 is the fixed first room whose views carry the _1 ids; the rows doAddRoom
            // inflates use ids without the suffix.
            if(i==0){
                // Text that fails to parse counts as 0, so an unset count view adds nothing to the
                // totals.
                int room1AdultCount = StringUtils.toInt(((TextView) layoutBookRooms.getChildAt(i).findViewById(R.id.tv_book_adult_count_1)).getText().toString(), 0);
                int room1ChildrenCount = StringUtils.toInt(((TextView) layoutBookRooms.getChildAt(i).findViewById(R.id.tv_book_child_count_1)).getText().toString(), 0);
                OrderRoom orderRoom=new OrderRoom();
                orderRoom.adultCount=room1AdultCount;
                orderRoom.childrenCount=room1ChildrenCount;
                LinearLayout childAgsContainer = (LinearLayout) layoutBookRooms.getChildAt(i).findViewById(R.id.layout_child_year_container_1);
                for (int j=0;j<childAgsContainer.getChildCount();j++){
                    TextView tvChildYear = (TextView) childAgsContainer.getChildAt(j).findViewById(R.id.tv_book_child_years);
                    // One age per age row, in row order, taken from the tag rather than the
                    // visible text.
                    orderRoom.childAges.add((Integer)tvChildYear.getTag());
                }
                orderRooms.add(orderRoom);
            }else {
                // Rows from index 1 up come from layout_book_adult_child_count, so their views are
                // looked up by the unsuffixed ids.
                int roomiAdultCount = StringUtils.toInt(((TextView) layoutBookRooms.getChildAt(i).findViewById(R.id.tv_book_adult_count)).getText().toString(), 0);
                int roomiChildrenCount = StringUtils.toInt(((TextView) layoutBookRooms.getChildAt(i).findViewById(R.id.tv_book_child_count)).getText().toString(), 0);
                OrderRoom orderRoom=new OrderRoom();
                orderRoom.adultCount=roomiAdultCount;
                orderRoom.childrenCount=roomiChildrenCount;
                LinearLayout childAgsContainer = (LinearLayout) layoutBookRooms.getChildAt(i).findViewById(R.id.layout_child_year_container);
                for (int j=0;j<childAgsContainer.getChildCount();j++){
                    TextView tvChildYear = (TextView) childAgsContainer.getChildAt(j).findViewById(R.id.tv_book_child_years);
                    orderRoom.childAges.add((Integer)tvChildYear.getTag());
                }
                orderRooms.add(orderRoom);
            }
        }
        // Sends the request at once; the result returns to the caller only from the success
        // branch.
        queryRealTimeRatePlan();
    }

    public void queryRealTimeRatePlan(){
        showProgressDialog();
        int adults=0;
        int children=0;
        // The room count is the number of OrderRoom entries built in confirm, which matches the
        // rows on screen.
        params.put("numberOfRooms",orderRooms.size());
        ArrayList<Integer> ages=new ArrayList<>();
        // Two rooms with 2 adults plus 1 child at age index 3, and 1 adult with no child, give
        // adults 3, children 1 and childAges [3].
        for (OrderRoom orderRoom : orderRooms) {
            adults+=orderRoom.adultCount;
            children+=orderRoom.childrenCount;
            ages.addAll(orderRoom.childAges);
        }
        // These keys are put again on every call, so repeated confirms overwrite rather than stack
        // values.
        params.put("channel","qunar");
        params.put("adults",adults);
        params.put("children",children);
        params.put("childAges",ages);
        // Results are handled on the main thread because the handlers touch dialogs, toasts and
        // the activity result.
        addSubscriptions(BlmRetrofit
                .get()
                .getHotelApi()
                .queryRealTimeRatePlan(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>(){

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        UIHelper.showToast(NetworkFactory.parseErrorMessage(e));
                        L.e(e,e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // Only a zero code with a data object counts as success; anything else
                        // shows the server message and keeps the screen open.
                        if(result.code==0&&result.data!=null){
                            Intent intent=getIntent();
                            // Adds to the intent that started this activity, so the caller gets
                            // back its own extras plus the chosen rooms and prices.
                            intent.putParcelableArrayListExtra("orderRooms", orderRooms);
                            //实时价格
                            if(result.data.has("price")){
                                intent.putExtra("price",result.data.get("price").getAsFloat());
                            }
                            //平均价
                            if(result.data.has("averageRate")){
                                intent.putExtra("averageRate",result.data.get("averageRate").getAsInt());
                            }
                            //每日价格
                            if(result.data.has("nightlyRates")){
                                // The nightly rates are passed on as their JSON text, not as
                                // parsed values.
                                intent.putExtra("nightlyRates",result.data.get("nightlyRates").toString());
                            }
                            // The progress dialog is not dismissed on this branch; the activity is
                            // finished right after the result is set.
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            new android.app.AlertDialog.Builder(InternationalBookActivity.this)
                                    .setTitle(R.string.wallet_tips)
                                    .setMessage(result.message)
                                    .setPositiveButton(R.string.i_know, null)
                                    .show();
                        }
                    }
                }));
    }

    private void doAddRoom(int rooms) {
        // Choosing the count already shown does nothing, so the rows and their picks stay as they
        // are.
        if (roomEventRooms != rooms) {
            tvRoomCount.setText(String.format("%1$s 间", rooms));
            // Going from 1 to 3 rooms adds two rows named 房间 2 and 房间 3, numbered from the old
            // count plus one.
            if (roomEventRooms < rooms) {
                for (int i = 0; i < rooms - roomEventRooms; i++) {
                    View view = inflater.inflate(R.layout.layout_book_adult_child_count, layoutBookRooms, false);
                    layoutBookRooms.addView(view);
                    TextView tvBookRoomName = (TextView) view.findViewById(R.id.tv_book_room_name);
                    tvBookRoomName.setText(String.format("房间 %1$s", roomEventRooms + 1 + i));
                    RelativeLayout layoutAdultCount = (RelativeLayout) view.findViewById(R.id.layout_book_adult_count);
                    final TextView tvAdultCount = (TextView) layoutAdultCount.findViewById(R.id.tv_book_adult_count);
                    layoutAdultCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleChoiceBottomDialog dialog = new SingleChoiceBottomDialog(InternationalBookActivity.this, getResources().getString(R.string.chose_adult_count), adultsArray);
                            dialog.setOnItemChoiceListener(new OnItemChoiceListener() {
                                @Override
                                public void onChoice(int position, Object choice) {
                                    tvAdultCount.setText(ObjectUtils.toString(choice));
                                }
                            });
                            dialog.show();
                        }
                    });
                    final LinearLayout layoutChildYearContainer = (LinearLayout) view.findViewById(R.id.layout_child_year_container);
                    RelativeLayout layoutChildCount = (RelativeLayout) view.findViewById(R.id.layout_book_child_count);
                    final TextView tvChildCount = (TextView) layoutChildCount.findViewById(R.id.tv_book_child_count);
                    layoutChildCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleChoiceBottomDialog dialog = new SingleChoiceBottomDialog(InternationalBookActivity.this, getResources().getString(R.string.chose_child_count), childrenArray);
                            dialog.setOnItemChoiceListener(new OnItemChoiceListener() {
                                @Override
                                public void onChoice(int position, Object choice) {
                                    tvChildCount.setText(ObjectUtils.toString(choice));
                                    // Each row passes its own age container, so doAddChild works
                                    // on that room's children alone.
                                    doAddChild(position, layoutChildYearContainer);
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            } else {
                // Going from 3 rooms to 2 removes one view from index 2, keeping the first rows
                // and what was picked in them.
                layoutBookRooms.removeViews(rooms, roomEventRooms - rooms);
            }
            // Kept equal to the number of room rows shown, which the next pick relies on.
            roomEventRooms = rooms;
        }
    }

    private void doAddChild(int count, LinearLayout layout) {
        if (childrenArray != null) {
            // The current row count is read from the layout itself instead of a field, as each
            // added room has its own container.
            int childCount = layout.getChildCount();
            // remove views or addView view for child
            if (count > childCount) {
                // Works like the room 1 path: raising the count adds rows labelled from the old
                // count plus one, each tagged 0 until an age is picked.
                for (int j = 0; j < count - childCount; j++) {
                    View viewChildYear = inflater.inflate(R.layout.layout_book_child_year, layout, false);
                    layout.addView(viewChildYear);
                    final TextView tvChildYear = (TextView) viewChildYear.findViewById(R.id.tv_book_child_years);
                    tvChildYear.setTag(0);
                    TextView tvChildYearLabel = (TextView) viewChildYear.findViewById(R.id.tv_child_year_label);
                    tvChildYearLabel.setText(String.format("儿童 %1$s 年龄", childCount+1+j));
                    viewChildYear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleChoiceBottomDialog dialog = new SingleChoiceBottomDialog(InternationalBookActivity.this,
                                    getResources().getString(R.string.chose_child_year_old), getResources().getStringArray(R.array.hotel_child_old));
                            dialog.setOnItemChoiceListener(new OnItemChoiceListener() {
                                @Override
                                public void onChoice(int position, Object choice) {
                                    tvChildYear.setText(ObjectUtils.toString(choice));
                                    tvChildYear.setTag(position);
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            } else {
                // Lowering the count removes the rows past the new count; an equal count removes
                // none.
                layout.removeViews(count, childCount - count);
            }
        }
    }

}
