/*
 * Lets the user pick a hotel search keyword, either from grids of saved history, brands,
 * commercial areas and districts, or from live hotel results while typing. Setup waits for a
 * sticky HotelParams event: onEvent stores it, wires the debounced search stream, then loads
 * history and per-city geo data on an IO thread before building the grid sections. Picking a
 * keyword writes it into that same HotelParams and finishes with RESULT_OK, while picking a hotel
 * reposts the params as sticky and opens the detail route. onStop writes the chosen keyword to the
 * front of the comma-joined history under a channel key.
 */
package com.prilalio.hotel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.LayoutListAdapter;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.FileUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.model.ChoiceItem;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.widget.view.SearchView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.prilalio.hotel.api.HotelApi;
import com.prilalio.hotel.model.Hotel;
import com.prilalio.hotel.model.HotelGeo;
import com.prilalio.hotel.model.HotelParams;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import prilalio.common.api.ApiClient;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.activity.SwipeBackActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * mViewSwitcher holds two pages, as onQueryTextChange switches them: page 0 shows the section grid
 * in mRecyclerView and page 1 the result list, whose taps this activity handles.
 */
public class HotKeywordsActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private ViewSwitcher mViewSwitcher;
    private ListView resultList;
    /**
     * Tracks which ViewSwitcher page is showing, 0 for sections and 1 for results, so showNext and
     * showPrevious are called only on a real change; a repeated call would cycle to the wrong
     * page.
     */
    private int currentPage = 0;
    /**
     * Saved keywords, newest first. Stays null when nothing is stored and is set back to null when
     * history is cleared, which is what drops the history section on rebuild.
     */
    private List<String> historyKeywords;
    private LayoutListAdapter<String> historyAdapter;
    private LayoutListAdapter<ChoiceItem> brandAdapter, commercialAdapter, districtAdapter;
    /**
     * Per-city option lists filled by loadLocalData; any of them may stay null, and a null or
     * empty one leaves its section out.
     */
    private List<ChoiceItem> brandList, commercialLocations, districts;
    private BaseListAdapter<Hotel> resultAdapter;
    /**
     * Receives each non-empty query text; the pipeline built in bindSearch turns it into result
     * lists.
     */
    private PublishSubject<String> querySubject;
    private DelegateAdapter delegateAdapter;
    /**
     * Received once through onEvent and then edited in place: keyword picks set keywords,
     * loadLocalData sets cityId, and hotel taps set hotelId and hotelName.
     */
    private HotelParams hotelParams;
    private HotelApi hotelService;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_hot_keywords;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        mSearchView = (SearchView) findViewById(R.id.mSearchView);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.mViewSwitcher);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        resultList = (ListView) findViewById(R.id.lv_search_result);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mSearchView.setQueryHint(getString(R.string.hotel_hint));
    }

    /**
     * Builds the live search pipeline and attaches the query listener; both read hotelParams, so
     * onEvent must set it first.
     */
    private void bindSearch() {
        querySubject = PublishSubject.create();
        // Typing pauses shorter than 600 ms collapse into one request, and switchMap drops the
        // in-flight request when newer text arrives, so a slow earlier response cannot replace
        // results for the current text.
        addSubscription(querySubject.debounce(600, TimeUnit.MILLISECONDS).switchMap(new Func1<String, Observable<Result<JsonObject>>>() {
            @Override
            public Observable<Result<JsonObject>> call(String s) {
                // Each request asks for the first page of up to 50 hotels in the current city and
                // stay dates, with QueryText set to the typed text.
                ArrayMap<String, Object> params = new ArrayMap<>(8);
                params.put("ArrivalDate", hotelParams.arrivalDate);
                params.put("DepartureDate", hotelParams.departureDate);
                params.put("channel", hotelParams.channel);
                params.put("CityId", hotelParams.cityId);
                params.put("QueryText", s);
                params.put("PageIndex", 1);
                params.put("PageSize", 50);
                params.put("DistanceType", 1);
                // A failed request is logged and turned into an empty stream, so the error ends
                // only that inner request; an error reaching the outer stream would end the
                // subscription and later typing would fetch nothing.
                return getHotelService().queryHotels(params).onErrorResumeNext(new Func1<Throwable, Observable<? extends Result<JsonObject>>>() {
                    @Override
                    public Observable<? extends Result<JsonObject>> call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                        return Observable.<Result<JsonObject>>empty();
                    }
                });
            }
        }).map(new Func1<Result<JsonObject>, List<Hotel>>() {
            @Override
            public List<Hotel> call(Result<JsonObject> result) {
                // Only a zero code with data yields a list, parsed from the hotels member; other
                // responses map to null, which is still passed on to showResults.
                if (result.code == 0 && result.data != null) {
                    return GsonUtils.fromJsonElement(result.data.get("hotels"), new TypeToken<ArrayList<Hotel>>() {
                    }.getType());
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Hotel>>() {
            @Override
            public void call(List<Hotel> hotels) {
                showResults(hotels);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting ends the screen with the typed text as the keyword; no intent data is
                // set, the keyword is held only in hotelParams.
                hotelParams.keywords = query;
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Cleared text sets result code -2 and returns to the sections page; the activity
                // stays open, so that code only applies if the user leaves afterwards.
                if (TextUtils.isEmpty(newText)) {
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
                    // Old results are dropped at once so the list does not show hotels for earlier
                    // text while the debounce and request run.
                    if (resultAdapter != null) resultAdapter.clear();
                    querySubject.onNext(newText);
                }
                return false;
            }
        });

        // Drops focus 100 ms after the listener is attached, so the field is not left focused when
        // the screen opens.
        mSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearchView != null) mSearchView.clearFocus();
            }
        }, 100);
    }

    /**
     * Clears any current results first, so a newer query replaces rather than extends older ones.
     * The first non-empty result creates the adapter around that list; later ones refill it with
     * addAll.
     */
    private void showResults(List<Hotel> hotels) {
        if (resultAdapter != null) resultAdapter.clear();
        if (ListUtils.isEmpty(hotels)) return;
        if (resultAdapter == null) {
            final int highlightColor = ContextCompat.getColor(this, R.color.a1_red);
            resultAdapter = new BaseListAdapter<Hotel>(this, R.layout.item_simple_hotel_list, hotels) {
                @Override
                protected void bindView(ItemViewHolder holder, Hotel item, int position) {
                    // The highlight reads the query at bind time, so rows bound after the text
                    // changed highlight the newer text.
                    DisplayUtils.highlightTextColor(holder.getView(R.id.tv_hotel_name),
                            item.name,
                            mSearchView.getQuery().toString(), highlightColor);
                    // The info line is the yuan-formatted price followed by 起, then the
                    // recommendation text followed by 推荐, with three spaces between them.
                    holder.getTextView(R.id.tv_hotel_info).setText(String.format("%1$s起   %2$s推荐",
                            FormatUtils.formatYuan(item.price), item.recommend));
                    holder.getTextView(R.id.tv_hotel_location).setText(item.districtName + "   " + item.landmark);
                }
            };
            resultList.setAdapter(resultAdapter);
            resultList.setOnItemClickListener(this);
        } else {
            resultAdapter.addAll(hotels);
        }
    }

    /**
     * Created on first use and reused for every later query.
     */
    private HotelApi getHotelService() {
        if (hotelService == null)
            hotelService = ApiClient.of().createService(HotelApi.class);
        return hotelService;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky HotelParams to onEvent, which starts the
        // screen's setup.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Nothing is saved until onEvent has run and a keyword has been chosen or prefilled. The
        // key is the channel, with "_gj" appended for international, the same key loadLocalData
        // reads.
        if (hotelParams == null || TextUtils.isEmpty(hotelParams.keywords)) return;
        // With no stored history the keyword alone is saved.
        if (ListUtils.isEmpty(historyKeywords)) {
            DeviceIdStore.saveString(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel, hotelParams.keywords);
        } else {
            StringBuilder builder = new StringBuilder(hotelParams.keywords);
            boolean isHas = historyKeywords.contains(hotelParams.keywords);
            int size = historyKeywords.size();
            for (int i = 0; i < size; ++i) {
                String temp = historyKeywords.get(i);
                if ((isHas ? i < 8 : i < 7) && !TextUtils.equals(hotelParams.keywords, temp))
                    builder.append(",").append(temp);
            }
            DeviceIdStore.saveString(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel, builder.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fast repeated taps are ignored so only one detail screen opens.
        if (DisplayUtils.isFastDoubleClick()) return;
        Hotel hotel = resultAdapter.getItem(position);
        hotelParams.hotelId = hotel.id;
        hotelParams.hotelName = hotel.name;
        // The updated params are posted sticky for the detail screen; when this activity returns
        // to the foreground, onEvent ignores the repost because hotelParams is already set.
        EventBus.getDefault().postSticky(hotelParams);
        ARouter.getInstance().build("/jiudian/detail").navigation(this);
    }

    /**
     * Rebuilds the whole sectioned list from the current fields: each non-empty source adds a
     * header adapter and a four-column grid adapter, in the order history, brand, commercial area,
     * district. Called after loading and again after history is cleared.
     */
    private void buildSections() {
        VirtualLayoutManager manager = new VirtualLayoutManager(this);
        delegateAdapter = new DelegateAdapter(manager);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(delegateAdapter);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final int margin = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
        LinkedList<DelegateAdapter.Adapter> list = new LinkedList<>();
        if (!ListUtils.isEmpty(historyKeywords)) {
            View header = inflater.inflate(R.layout.item_hotel_result_list_header, mRecyclerView, false);
            ((TextView) header.findViewById(R.id.tv_header_name)).setText("搜索历史");
            list.add(DelegateAdapter.simpleAdapter(header));
            // In the history header, tv_clear_empty acts as clear-all; the other sections use the
            // same view as an expand and collapse toggle.
            TextView clearEmpty = (TextView) header.findViewById(R.id.tv_clear_empty);
            clearEmpty.setText(R.string.clear_empty);
            clearEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every adapter and the delegate are reset before rebuilding; with
                    // historyKeywords now null the rebuild omits history, and the kept brand,
                    // commercial and district adapters are refilled through their addAll branches.
                    historyKeywords.clear();
                    historyKeywords = null;
                    historyAdapter.clear();
                    if (brandAdapter != null) brandAdapter.clear();
                    if (commercialAdapter != null) commercialAdapter.clear();
                    if (districtAdapter != null) districtAdapter.clear();
                    delegateAdapter.clear();
                    // Clears the key the history was read from, "_gj" suffixed when
                    // isInternational is set.
                    DeviceIdStore.saveString(hotelParams.isInternational ? hotelParams.channel + "_gj" : hotelParams.channel, null);// 清除缓存
                    buildSections();
                }
            });

            // Four columns on white with a 12dp horizontal gap; auto expand is off so a short last
            // row keeps its column widths.
            GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
            layoutHelper.setBgColor(0xffffffff);
            layoutHelper.setAutoExpand(false);
            layoutHelper.setHGap(margin);
            historyAdapter = new LayoutListAdapter<String>(this, layoutHelper, R.layout.item_bg_chose_text, historyKeywords) {
                @Override
                protected void onBindItem(ItemHolder holder, String item, int position) {
                    holder.getTextView(android.R.id.text1).setText(item);
                }
            };

            historyAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping a history chip returns it as the keyword, the same way submitting
                    // the search box does.
                    hotelParams.keywords = historyAdapter.getItem(position);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });

            list.add(historyAdapter);
        }

        /******************one line : 品牌*************************/
        if (!ListUtils.isEmpty(brandList)) {
            View header = inflater.inflate(R.layout.item_hotel_result_list_header, mRecyclerView, false);
            ((TextView) header.findViewById(R.id.tv_header_name)).setText("品牌");
            list.add(DelegateAdapter.simpleAdapter(header));

            final TextView clearEmpty = (TextView) header.findViewById(R.id.tv_clear_empty);
            // More than eight brands start collapsed to the first eight with a toggle icon; with
            // eight or fewer the toggle is hidden, INVISIBLE keeping its space so the header keeps
            // its size.
            if (brandList.size() > 8) {
                clearEmpty.setPadding(0, 0, margin, 0);
                clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_close, 0);
                clearEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DisplayUtils.isFastDoubleClick()) return;
                        // The shown count decides the direction: more than eight collapses back to
                        // the first eight, otherwise the full list is shown. With 12 brands, the
                        // first tap shows all 12 and the next returns to 8.
                        if (brandAdapter.getItemCount() > 8) {
                            clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_close, 0);
                            brandAdapter.clear();
                            brandAdapter.addAll(brandList.subList(0, 8));
                        } else {
                            clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_open, 0);
                            brandAdapter.clear();
                            brandAdapter.addAll(brandList);
                        }
                    }
                });
            } else clearEmpty.setVisibility(View.INVISIBLE);

            // The adapter outlives a rebuild; it is created only on the first build, and a rebuild
            // after clearing history refills the cleared adapter with the same first-eight cut.
            if (brandAdapter == null) {
                GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
                layoutHelper.setBgColor(0xffffffff);
                layoutHelper.setAutoExpand(false);
                layoutHelper.setHGap(margin);
                brandAdapter = new LayoutListAdapter<ChoiceItem>(this, layoutHelper, R.layout.item_bg_chose_text,
                        brandList.size() > 8 ? brandList.subList(0, 8) : brandList
                ) {
                    @Override
                    protected void onBindItem(ItemHolder holder, ChoiceItem item, int position) {
                        holder.getTextView(android.R.id.text1).setText(item.name);
                    }
                };

                brandAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A brand pick returns its name as the keyword.
                        hotelParams.keywords = brandAdapter.getItem(position).name;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            } else {
                brandAdapter.addAll(brandList.size() > 8 ? brandList.subList(0, 8) : brandList);
            }

            list.add(brandAdapter);
        }

        /******************two line: 商业区******************/
        if (!ListUtils.isEmpty(commercialLocations)) {
            View header = inflater.inflate(R.layout.item_hotel_result_list_header, mRecyclerView, false);
            ((TextView) header.findViewById(R.id.tv_header_name)).setText("商业区");
            list.add(DelegateAdapter.simpleAdapter(header));

            final TextView clearEmpty = (TextView) header.findViewById(R.id.tv_clear_empty);
            // Same collapse-to-eight toggle as the brand section, driven by commercialLocations.
            if (commercialLocations.size() > 8) {
                clearEmpty.setPadding(0, 0, margin, 0);
                clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_close, 0);
                clearEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DisplayUtils.isFastDoubleClick()) return;
                        if (commercialAdapter.getItemCount() > 8) {
                            clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_close, 0);
                            commercialAdapter.clear();
                            commercialAdapter.addAll(commercialLocations.subList(0, 8));
                        } else {
                            clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_open, 0);
                            commercialAdapter.clear();
                            commercialAdapter.addAll(commercialLocations);
                        }
                    }
                });
            } else clearEmpty.setVisibility(View.INVISIBLE);

            // Created once and refilled on later rebuilds, as with brands; a pick returns the area
            // name as the keyword.
            if (commercialAdapter == null) {
                GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
                layoutHelper.setBgColor(0xffffffff);
                layoutHelper.setAutoExpand(false);
                layoutHelper.setHGap(margin);
                commercialAdapter = new LayoutListAdapter<ChoiceItem>(this, layoutHelper, R.layout.item_bg_chose_text, commercialLocations.size() > 8 ? commercialLocations.subList(0, 8) : commercialLocations) {
                    @Override
                    protected void onBindItem(ItemHolder holder, ChoiceItem item, int position) {
                        holder.getTextView(android.R.id.text1).setText(item.name);
                    }
                };
                commercialAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        hotelParams.keywords = commercialAdapter.getItem(position).name;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            } else {
                commercialAdapter.addAll(commercialLocations.size() > 8 ? commercialLocations.subList(0, 8) : commercialLocations);
            }
            list.add(commercialAdapter);
        }

        /******************three line: 行政区*******************/
        if (!ListUtils.isEmpty(districts)) {
            View header = inflater.inflate(R.layout.item_hotel_result_list_header, mRecyclerView, false);
            ((TextView) header.findViewById(R.id.tv_header_name)).setText("行政区");
            list.add(DelegateAdapter.simpleAdapter(header));

            final TextView clearEmpty = (TextView) header.findViewById(R.id.tv_clear_empty);
            // Same collapse-to-eight toggle, driven by districts.
            if (districts.size() > 8) {
                clearEmpty.setPadding(0, 0, margin, 0);
                clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_close, 0);
                clearEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DisplayUtils.isFastDoubleClick()) return;
                        if (districtAdapter.getItemCount() > 8) {
                            clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_close, 0);
                            districtAdapter.clear();
                            districtAdapter.addAll(districts.subList(0, 8));
                        } else {
                            clearEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_open, 0);
                            districtAdapter.clear();
                            districtAdapter.addAll(districts);
                        }
                    }
                });
            } else clearEmpty.setVisibility(View.INVISIBLE);

            // Created once and refilled on later rebuilds; a pick returns the district name as the
            // keyword.
            if (districtAdapter == null) {
                GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
                layoutHelper.setBgColor(0xffffffff);
                layoutHelper.setAutoExpand(false);
                layoutHelper.setHGap(margin);
                districtAdapter = new LayoutListAdapter<ChoiceItem>(this, layoutHelper, R.layout.item_bg_chose_text,
                        districts.size() > 8 ? districts.subList(0, 8) : districts) {
                    @Override
                    protected void onBindItem(ItemHolder holder, ChoiceItem item, int position) {
                        holder.getTextView(android.R.id.text1).setText(item.name);
                    }
                };

                districtAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        hotelParams.keywords = districtAdapter.getItem(position).name;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            } else {
                districtAdapter.addAll(districts.size() > 8 ? districts.subList(0, 8) : districts);
            }
            list.add(districtAdapter);
        }

        // Setting the whole adapter list at once fixes the on-screen section order.
        delegateAdapter.setAdapters(list);
    }

    /**
     * Loads history and geo data on an IO thread, then builds the sections on the main thread; on
     * failure no sections are built and a toast shows instead.
     */
    private void loadLocalData() {
        // 先显示加载提示
        showLoading();
        // Reads the history with the "_gj" suffixed key when isInternational is set.
        addSubscription(Single.just(hotelParams.channel).doOnSuccess(new Action1<String>() {
            @Override
            public void call(String channel) {
                // 获取历史搜索
                String history = DeviceIdStore.getString(hotelParams.isInternational ? channel + "_gj" : channel);
                // History is one comma-joined string, newest first, in the form onStop writes.
                if (!TextUtils.isEmpty(history)) {
                    String[] keywords = history.split(",");
                    historyKeywords = new ArrayList<>();
                    Collections.addAll(historyKeywords, keywords);
                }

                // 获取商圈等数据
                String filter = channel + "_geo";
                // The channel_geo file holds a list of cities; the first whose cityName matches
                // hotelParams.cityName supplies cityId for later searches plus the three option
                // lists. With no match the lists stay null and cityId is unchanged.
                List<HotelGeo> geoList = GsonUtils.fromJson(FileUtils.readFile(HotKeywordsActivity.this, filter), new TypeToken<ArrayList<HotelGeo>>() {
                }.getType());
                HotelGeo geo = null;
                if (!ListUtils.isEmpty(geoList)) {
                    for (int i = 0, size = geoList.size(); i < size; ++i) {
                        HotelGeo item = geoList.get(i);
                        if (TextUtils.equals(hotelParams.cityName, item.cityName)) {
                            hotelParams.cityId = item.cityCode;
                            geo = item;
                            break;
                        }
                    }
                }

                if (geo != null) {
                    brandList = geo.brands;
                    commercialLocations = geo.commericalLocations;
                    districts = geo.districts;
                }

                // 非携程渠道的品牌从 _brands 文件读取
                if (!TextUtils.equals("ctrip", channel)) {
                    Type type = new TypeToken<ArrayList<ChoiceItem>>() {
                    }.getType();
                    String filter1 = channel + "_brands";
                    // This replaces the geo entry's brands even when that entry supplied some.
                    brandList = GsonUtils.fromJson(FileUtils.readFile(HotKeywordsActivity.this, filter1), type);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<String>() {
            @Override
            public void onSuccess(String channel) {
                hideLoading();
                buildSections();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                UiHelper.showToast("数据加载失败，请稍后再试");
                ErrorLogger.log(e, e.getMessage());
            }
        }));
    }

    @Subscribe(sticky = true)
    public void onEvent(HotelParams param) {
        if (hotelParams != null) return;
        hotelParams = param;
        // Removing the event stops it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(param);
        // The prefill happens before bindSearch attaches the query listener, so it neither
        // switches pages nor starts a search.
        if (!TextUtils.isEmpty(hotelParams.keywords)) mSearchView.setQuery(hotelParams.keywords, false);
        bindSearch();
        loadLocalData();
    }
}
