/*
 * Lets the user choose a hotel search keyword. The choice comes either from a sectioned grid of
 * suggestions or from typing a query that shows live hotel matches. onStart registers for a sticky
 * HotelParams event. onEvent keeps the first one and loads saved search history, brand data and
 * district data in the background to fill the grid, then calls setupSearchView. Typed text goes
 * through a PublishSubject that debounces it and calls the hotel query API to fill a result list.
 * A chosen keyword is written into the received HotelParams before the activity finishes with
 * RESULT_OK, and onStop adds that keyword to the saved history.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.app.SearchManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.ChoiceItem;
import com.ralrovio.android.prilalio.life.model.hotel.Hotel;
import com.ralrovio.android.prilalio.life.model.hotel.HotelGeo;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.ResourceUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.stickygridheaders.StickyGridHeadersGridView;
import com.ralrovio.android.prilalio.life.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class HotKeywordsActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until the first sticky HotelParams event arrives. onEvent uses that null check so setup
     * runs only once, and the search listeners read it without checking.
     */
    private HotelParams hotelParams;

    /**
     * Tracks which ViewSwitcher child is showing: 0 is the suggestion grid, 1 is the search
     * results. The check before each switch matters because showNext on two children would flip
     * straight back.
     */
    private int currentPage = 0;

    @BindView(R.id.mSearchView)
    SearchView mSearchView;

    @BindView(R.id.mViewSwitcher)
    ViewSwitcher mViewSwitcher;

    @BindView(R.id.sticky_grid_view)
    StickyGridHeadersGridView stickyGridView;

    @BindView(R.id.lv_search_result)
    ListView lvSearchResult;

    private MyAdapter mAdapter;

    /**
     * Created when the first non-empty search reply arrives and reused after that.
     * onQueryTextChange clears it before each new query.
     */
    private Adapter<Hotel> resultAdapter;

    private PublishSubject<String> mSearchSubject;

    /**
     * Number of leading grid items that came from saved history. The background load in onEvent
     * sets it. The clear-history header uses it to cut those items off, and onStop uses it to
     * choose between writing a fresh history and adding to the stored one.
     */
    private int historyCount;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hot_keywords;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        // The search view is expanded and un-iconified at once, so the query field shows straight
        // away with DONE as its keyboard action and a submit button.
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(false);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint(getString(R.string.hotel_search_hint));
        // Grid clicks go to this activity's onItemClick. Result-list clicks are bound through the
        // @OnItemClick method below.
        stickyGridView.setOnItemClickListener(this);
    }

    @OnItemClick(R.id.lv_search_result)
    void onSearchResultItemClick(int position) {
        // Fast repeated taps are ignored so the detail screen is not started twice.
        if (ViewUtils.isFastDoubleClick()) return;
        Hotel hotel = resultAdapter.getItem(position);
        hotelParams.hotelId = hotel.id;
        hotelParams.hotelName = hotel.name;
        hotelParams.pic = hotel.pic;
        // Posting as sticky lets a subscriber that registers later still receive the updated
        // parameters.
        EventBus.getDefault().postSticky(hotelParams);
        start(HotelDetailActivity.class);
    }

    /**
     * Must run after hotelParams is set, because each query reads its dates, channel and cityId.
     * onEvent calls it once, at the end of setup.
     */
    private void setupSearchView() {
        mSearchSubject = PublishSubject.create();
        // A debounce of 500 ms sends a request only after typing pauses. switchMap drops the
        // older request when a newer query comes, so a slow earlier reply is not delivered.
        addSubscriptions(mSearchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .switchMap(new Func1<String, Observable<List<Hotel>>>() {
                    @Override
                    public Observable<List<Hotel>> call(String s) {
                        // cityId is whatever hotelParams holds when the query fires, and the
                        // background load in onEvent may overwrite it from the asset data.
                        // Example: typing "air" sends QueryText "air", PageIndex 1 and PageSize
                        // 100.
                        ArrayMap<String, Object> parameters = new ArrayMap<>(8);
                        parameters.put("ArrivalDate", hotelParams.arrivalDate);
                        parameters.put("DepartureDate", hotelParams.departureDate);
                        parameters.put("channel", hotelParams.channel);
                        parameters.put("CityId", hotelParams.cityId);
                        parameters.put("QueryText", s);
                        parameters.put("PageIndex", 1);
                        parameters.put("PageSize", 100);
                        parameters.put("DistanceType", 1);
                        return BlmRetrofit.get()
                                .getHotelApi()
                                .queryHotels(parameters).map(new Func1<Result<JsonObject>, List<Hotel>>() {
                                    @Override
                                    public List<Hotel> call(Result<JsonObject> result) {
                                        // A non-zero code or missing data yields null instead of
                                        // an error.
                                        return (result.code == 0 && result.data != null) ?
                                                (List<Hotel>) GsonUtils.fromArray(result.data.get("hotels"), new TypeToken<ArrayList<Hotel>>() {
                                                }.getType()) :
                                                null;
                                    }
                                })
                                .onErrorReturn(new Func1<Throwable, List<Hotel>>() {
                                    @Override
                                    public List<Hotel> call(Throwable throwable) {
                                        L.e(throwable, throwable.getMessage());
                                        return null;
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Hotel>>() {
                    @Override
                    public void call(List<Hotel> list) {
                        // An empty reply leaves the list as it is. Since onQueryTextChange has
                        // already cleared the adapter, a query with no matches shows an empty
                        // list.
                        if (ListUtils.isEmpty(list)) return;
                        if (resultAdapter == null) {
                            final int colorRed = ContextCompat.getColor(HotKeywordsActivity.this, R.color.a1_red);
                            // The adapter is built on the first data and reused after that. Later
                            // replies are appended with addAll into the list that the text change
                            // just cleared.
                            resultAdapter = new Adapter<Hotel>(HotKeywordsActivity.this, R.layout.item_simple_hotel_list, list) {
                                @Override
                                protected void bindData(com.ralrovio.android.prilalio.life.adapter.base.ViewHolder getView, Hotel hotel, int position) {
                                    // The current query text is highlighted in red inside each
                                    // hotel name. The query is read when the row is bound, not
                                    // taken from the request that produced the row.
                                    ViewUtils.setTextSpanColor(getView.getText(R.id.tv_hotel_name), hotel.name, mSearchView.getQuery().toString(), colorRed);
                                    TextView tvInfo = getView.getText(R.id.tv_hotel_info);
                                    tvInfo.setText(String.format("%1$s起   %2$s推荐", StringUtils.formatPrice(hotel.price), hotel.recommend));
                                    TextView tvLocation = getView.getText(R.id.tv_hotel_location);
                                    tvLocation.setText(hotel.districtName + "   " + hotel.landmark);
                                }
                            };
                            lvSearchResult.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.addAll(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                })
        );

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting accepts the typed text itself as the keyword, without waiting for
                // search results.
                hotelParams.keywords = query;
                setResult(RESULT_OK);
                finish();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    // Clearing the text sets result code -2 but does not finish. A later keyword
                    // pick overrides it with RESULT_OK.
                    setResult(-2);
                    if (currentPage != 0) {
                        mViewSwitcher.showPrevious();
                        currentPage = 0;
                    }
                } else {
                    if (currentPage != 1) {
                        mViewSwitcher.showNext();
                        currentPage = 1;
                    }
                    // Rows from the previous query are cleared before sending, so stale matches do
                    // not stay on screen while the debounced request is pending.
                    if (resultAdapter != null)
                        resultAdapter.clear();
                    mSearchSubject.onNext(newText);
                }
                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view closes the whole screen without setting a new result.
                finish();
                return false;
            }
        });

        // Clears focus from the query field 100 ms after setup, undoing the focus it took while
        // being expanded.
        mSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.clearFocus();
            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky HotelParams to onEvent straight away.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // History is stored as one comma-joined string per channel key, with "_gj" appended for
        // international. Example: with history "a,b" (historyCount 2) and keyword "c", the stored
        // value becomes "c,a,b". With keyword "a" it stays the same. The check is a substring
        // test, so a keyword contained inside another entry is also skipped. When historyCount is
        // 0, the keyword alone replaces whatever was stored.
        if (hotelParams != null && !TextUtils.isEmpty(hotelParams.keywords)) {
            if (historyCount == 0) {
                PreferenceUtil.saveHotelHistory(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel,
                        hotelParams.keywords);
            } else {
                String history = PreferenceUtil.getHotelHistory(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel);
                if (history != null && !history.contains(hotelParams.keywords)) {
                    PreferenceUtil.saveHotelHistory(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel,
                            hotelParams.keywords + "," + history);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any grid item, whether history, brand or district, supplies its name as the keyword.
        hotelParams.keywords = mAdapter.getItem(position).name;
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(sticky = true)
    public void onEvent(final HotelParams event) {
        // Only the first event is used. It is removed from the sticky store so later registrations
        // do not receive it again, and later events are ignored while hotelParams is set.
        if (hotelParams == null) {
            hotelParams = event;
            EventBus.getDefault().removeStickyEvent(event);
            // The suggestion list is built off the main thread from preferences and asset files.
            // The result is then handed to a new grid adapter on the main thread.
            addSubscriptions(Single.fromCallable(new Callable<ArrayList<ChoiceItem>>() {
                @Override
                public ArrayList<ChoiceItem> call() throws Exception {

                    ArrayList<ChoiceItem> finalOut = new ArrayList<>();

                    Type type = new TypeToken<ArrayList<ChoiceItem>>() {
                    }.getType();

                    String geoPath;
                    String history;
                    if (hotelParams.isInternational) {
                        geoPath = "hotel/" + hotelParams.channel + "_guoji";
                        history = PreferenceUtil.getHotelHistory(hotelParams.channel + "_gj");
                    } else {
                        geoPath = "hotel/" + hotelParams.channel + "_geo";
                        history = PreferenceUtil.getHotelHistory(hotelParams.channel);
                    }
                    //搜索历史
                    if (!TextUtils.isEmpty(history)) {
                        // Example: history "a,b" gives two items under header 0 and sets
                        // historyCount to 2. The clear control relies on that count to drop
                        // exactly these leading items.
                        String[] historys = history.split(",");
                        historyCount = historys.length;
                        for (String s : historys) {
                            ChoiceItem item = new ChoiceItem();
                            item.name = s;
                            item.headerId = 0;
                            item.headerName = "搜索历史";
                            finalOut.add(item);
                        }
                    }
                    //品牌数据
                    String brandPath;
                    if (hotelParams.isInternational) {
                        brandPath = "hotel/" + hotelParams.channel + "_guoji_brands";
                    } else {
                        brandPath = "hotel/" + hotelParams.channel + "_brands";
                    }
                    String brands = ResourceUtils.readFileFromAssets(HotKeywordsActivity.this, brandPath);
                    // Header ids 0 to 3 order the sections: history, brands, commercial areas,
                    // districts. Items are appended in that order, so each section's items stay
                    // next to each other under one header.
                    List<ChoiceItem> brandList = (List<ChoiceItem>) GsonUtils.fromArray(brands, type);
                    if (!ListUtils.isEmpty(brandList)) {
                        for (ChoiceItem choiceItem : brandList) {
                            choiceItem.headerId = 1;
                            choiceItem.headerName = "品牌";
                            finalOut.add(choiceItem);
                        }
                    }
                    //地区数据
                    String geo = ResourceUtils.readFileFromAssets(HotKeywordsActivity.this, geoPath);
                    List<HotelGeo> hotelGeos = (List<HotelGeo>) GsonUtils.fromArray(geo, new TypeToken<ArrayList<HotelGeo>>() {
                    }.getType());
                    if (!ListUtils.isEmpty(hotelGeos)) {
                        for (int i = 0, size = hotelGeos.size(); i < size; i++) {
                            HotelGeo hotelGeo = hotelGeos.get(i);
                            // The city is matched by name, and only the first match is used
                            // because of the break. That match also sets hotelParams.cityId from
                            // the asset data, which later search requests send.
                            if (TextUtils.equals(hotelParams.cityName, hotelGeo.cityName)) {
                                hotelParams.cityId = hotelGeo.cityCode;
                                // 仅elong渠道添加商业区
                                if (TextUtils.equals("elong", hotelParams.channel) && !ListUtils.isEmpty(hotelGeo.commericalLocations)) {
                                    for (ChoiceItem choiceItem : hotelGeo.commericalLocations) {
                                        choiceItem.headerId = 2;
                                        choiceItem.headerName = "商业区";
                                        finalOut.add(choiceItem);
                                    }
                                }
                                if (!ListUtils.isEmpty(hotelGeo.districts)) {
                                    for (ChoiceItem choiceItem : hotelGeo.districts) {
                                        choiceItem.headerId = 3;
                                        choiceItem.headerName = "行政区";
                                        finalOut.add(choiceItem);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    return finalOut;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<ChoiceItem>>() {
                        @Override
                        public void call(ArrayList<ChoiceItem> finalOut) {
                            mAdapter = new MyAdapter(HotKeywordsActivity.this, finalOut);
                            stickyGridView.setAdapter(mAdapter);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            L.e(throwable, throwable.getMessage());
                        }
                    })
            );
            // A keyword already in the params is shown without submitting it. This runs before
            // setupSearchView installs the text listener, so it does not start a search.
            if (!TextUtils.isEmpty(hotelParams.keywords))
                mSearchView.setQuery(hotelParams.keywords, false);
            setupSearchView();
        }
    }

    /**
     * Backs the sticky-header grid with a flat ChoiceItem list. Headers are grouped by each item's
     * headerId, and each header view is filled from the item at the given position.
     */
    private class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private List<ChoiceItem> items;

        MyAdapter(Context context, ArrayList<ChoiceItem> datas) {
            this.items = datas;
            mInflater = LayoutInflater.from(context);
        }

        private LayoutInflater mInflater;

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_header, parent, false);
                holder = new HeaderViewHolder();
                holder.textView1 = (TextView) convertView.findViewById(R.id.tv_header_name);
                holder.textView2 = (TextView) convertView.findViewById(R.id.tv_clear_empty);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            ChoiceItem item = items.get(position);
            holder.textView1.setText(item.headerName);
            // Only the history section (header id 0) shows the clear control. Clearing erases the
            // stored history, keeps only the items after the first historyCount, and resets
            // historyCount to 0 so onStop writes a fresh history later. Example: with 2 history
            // items among 10, the other 8 remain.
            if (item.headerId == 0) {
                holder.textView2.setVisibility(View.VISIBLE);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtil.saveHotelHistory(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel, null);
                        items = items.subList(historyCount, items.size());
                        historyCount = 0;
                        notifyDataSetChanged();
                    }
                });
            } else {
                // The listener is removed for other headers because a recycled header view may
                // still carry the clear action.
                holder.textView2.setVisibility(View.INVISIBLE);
                holder.textView2.setOnClickListener(null);
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return items.get(position).headerId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simple_choice_text, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChoiceItem item = items.get(position);
            // The checked flag is shown through the view's selected state, and it is set both ways
            // because the view may be recycled.
            if (item.checked) {
                holder.textView.setSelected(true);
            } else {
                holder.textView.setSelected(false);
            }
            holder.textView.setText(item.name);
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ChoiceItem getItem(int position) {
            return items.get(position);
        }

        private class ViewHolder {
            TextView textView;
        }

        private class HeaderViewHolder {
            TextView textView1;
            TextView textView2;
        }
    }
}
