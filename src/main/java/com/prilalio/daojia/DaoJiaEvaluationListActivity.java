/*
 * Shows the customer evaluations for one brand or one service as a paged list, with tabs that
 * filter by rating. initViews reads the intent to choose the "brand" or "service" request path and
 * its ids, then calls loadEvaluations. loadEvaluations works out the next page from how many rows
 * are already shown and fetches it. The first usable response also builds the filter tabs.
 * Choosing a tab clears the list and starts again from page one. Each evaluation row shows its
 * replies and a three-column image grid, and tapping an image opens the gallery at that image.
 */
package com.prilalio.daojia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.gallery.ImageGalleryActivity;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.NoScrollGridView;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.Evaluation;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Route(path = "/daojia/evaluationlist")
public class DaoJiaEvaluationListActivity extends SwipeBackActivity implements ItemClickListener {
    /**
     * Page size, sent as "offset". It is also used to derive the page number and to detect a
     * short, final page.
     */
    private static final int PAGE_LIMIT = 20;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mGridView)
    NoScrollGridView mGridView;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    private DaoJiaApi api;
    /**
     * Request parameters kept for the whole screen. Paging and filtering change only "limit" and
     * "score", so the brand or service ids set in initViews stay the same for every request.
     */
    private ArrayMap<String, Object> queryParams = new ArrayMap<>();
    /**
     * Either "brand" or "service", fixed once in initViews from the intent extras.
     */
    private String path;
    private RecyclerAdapterBase<Evaluation> evaluationAdapter;
    private BaseListAdapter<String> filterAdapter;
    /**
     * Index of the active filter tab. It starts at 0, matching the tab that showFilterTabs checks
     * first and the initial "all" score.
     */
    private int selectedFilter = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_evaluation_list;
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Image adapters cached by evaluation id. A recycled row showing the same evaluation again
        // reuses its adapter instead of building a new one.
        final ArrayMap<String, RecyclerAdapterBase<String>> imageAdapters = new ArrayMap<>();
        evaluationAdapter = new RecyclerAdapterBase<Evaluation>(DaoJiaEvaluationListActivity.this, R.layout.layout_daojia_evaluation) {

            @Override
            protected void bindItem(ItemHolder holder, Evaluation item, final int position) {
                holder.getTextView(R.id.tv_evaluator_phone).setText(item.contact.phone);
                RatingBar ratingBar = holder.getView(R.id.ratingbar_score);
                ratingBar.setRating(item.comment.score);
                // Date, a wide gap, then the service name on one line.
                holder.getTextView(R.id.tv_evaluate_service_info).setText(String.format("%1$s        服务：%2$s", item.comment.commentTime,
                        item.name));
                holder.getTextView(R.id.tv_evaluate_content).setText(item.comment.userComment);
                holder.getTextView(R.id.tv_evaluate_address).setText(String.format("来自于：%1$s", item.contact.address));

                // Hide the reply block when the list is null or empty. A recycled row must not
                // keep another evaluation's replies on screen.
                if (item.comment.replys == null || item.comment.replys.size() == 0) {
                    holder.getView(R.id.layout_evaluate_reply).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.layout_evaluate_reply).setVisibility(View.VISIBLE);
                    TextView info = holder.getTextView(R.id.tv_evaluate_reply);
                    StringBuilder sb = new StringBuilder();
                    // Each reply is a JSON object with an optional "key" and "value". A key starts
                    // a new line (except the first) and is followed by a full-width colon. For
                    // example, two replies {key:A,value:x} and {key:B,value:y} give "A：x\nB：y". A
                    // value with no key is appended directly to the text before it.
                    for (int i = 0, len = item.comment.replys.size(); i < len; i++) {
                        JsonObject json = item.comment.replys.get(i).getAsJsonObject();
                        if (json.has("key")) {
                            if (sb.length() > 0) {
                                sb.append("\n");
                            }
                            sb.append(json.get("key").getAsString()).append("：");
                        }
                        if (json.has("value"))
                            sb.append(json.get("value").getAsString());
                    }
                    info.setText(sb);
                }
                RecyclerView rvImage = holder.getView(R.id.rv_evaluate_image);
                if (ListUtils.isEmpty(item.comment.imgs)) {
                    // The adapter is detached as well as the view hidden, so a recycled row cannot
                    // show images from the evaluation it held before.
                    rvImage.setAdapter(null);
                    rvImage.setVisibility(View.GONE);
                } else {
                    rvImage.setVisibility(View.VISIBLE);
                    // The row view is reused across binds, so the grid layout manager is attached
                    // only once.
                    if (rvImage.getLayoutManager() == null) {
                        rvImage.setLayoutManager(new GridLayoutManager(DaoJiaEvaluationListActivity.this, 3));
                    }
                    RecyclerAdapterBase<String> imageAdapter = imageAdapters.get(item.id);
                    final String evaluationId = item.id;
                    // The adapter and its click listener are created only on the first bind for
                    // this id. Later binds only reattach the cached adapter.
                    if (imageAdapter == null) {
                        imageAdapter = new RecyclerAdapterBase<String>(DaoJiaEvaluationListActivity.this,
                                R.layout.square_image, item.comment.imgs) {

                            @Override
                            protected void bindItem(ItemHolder holder, String item, int imagePosition) {
                                ImageView imageView = (ImageView) holder.itemView;
                                // the tag holds the evaluation's current position, read back when an image is clicked
                                imageView.setTag(indexOfEvaluation(evaluationId));
                                ImageLoaderUtils.loadEmptyImage(DaoJiaEvaluationListActivity.this, item, imageView);
                            }
                        };
                        imageAdapters.put(item.id, imageAdapter);
                        imageAdapter.setItemClickListener(DaoJiaEvaluationListActivity.this);
                    }
                    rvImage.setAdapter(imageAdapter);
                }
            }
        };
        mSuperRecyclerView.setAdapter(evaluationAdapter);
        // Reload and load more both call loadEvaluations, which works out which page to fetch from
        // the current row count.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadEvaluations();
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadEvaluations();
            }
        });
        api = ApiClient.of().createService(DaoJiaApi.class);
        // "offset" carries the page size and "limit" the page number (set in loadEvaluations).
        // "score" starts at "all" to match the first tab.
        queryParams.put("offset", PAGE_LIMIT);
        queryParams.put("score", "all");
        Intent intent = getIntent();
        // The brandId extra decides the mode. Without it the screen assumes a service and reads
        // serviceId and industryCode, which may be null if absent.
        if (intent.hasExtra("brandId")) {
            path = "brand";
            queryParams.put("brandId", intent.getStringExtra("brandId"));
            queryParams.put("brandCode", intent.getStringExtra("brandCode"));
        } else {
            path = "service";
            queryParams.put("serviceId", intent.getStringExtra("serviceId"));
            queryParams.put("industryCode", intent.getStringExtra("industryCode"));
        }
        loadEvaluations();
    }

    @SuppressWarnings("unchecked")
    private void loadEvaluations() {
        // The full loading view is shown only for the first page. Later pages rely on the list's
        // own load-more footer.
        if (evaluationAdapter.isEmpty()) {
            showLoading();
        }
        // The page number is derived from rows already loaded: 0 rows gives 1, 40 rows gives 3.
        // Clearing the adapter therefore restarts at page 1.
        queryParams.put("limit", (evaluationAdapter.getItemCount() / PAGE_LIMIT) + 1);
        addSubscription(api.getComments(path, queryParams)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<JsonObject>>() {

                    @Override
                    public void call(Result<JsonObject> result) {
                        // Tabs are built from the first successful response only. Once the filter
                        // adapter has items, later pages and filter changes leave the tabs as they
                        // are.
                        if ((filterAdapter == null || filterAdapter.isEmpty())
                                && result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            showFilterTabs(result.data);
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Result<JsonObject>, List<Evaluation>>() {

                    @Override
                    public List<Evaluation> call(Result<JsonObject> result) {
                        // Unlike the tab step, this does not check result.code; only the presence
                        // of a "commentData" array matters. A missing array, or an empty one,
                        // yields null.
                        if (result.data != null && !result.data.isJsonNull()){
                            if (result.data.has("commentData") && result.data.get("commentData").isJsonArray()) {
                                List<Evaluation> resultList = GsonUtils.fromJson(result.data.get("commentData"),
                                        new TypeToken<ArrayList<Evaluation>>() {
                                        }.getType());
                                if (!ListUtils.isEmpty(resultList)){
                                    return resultList;
                                }
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Evaluation>>() {

                    @Override
                    public void call(List<Evaluation> evaluations) {
                        // A null list from the parsing step reaches appendEvaluations, which
                        // treats it as "nothing returned".
                        hideLoading();
                        appendEvaluations(evaluations);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        // With nothing shown, the full-screen error (with its reload action) is
                        // used. Otherwise only the footer is reset, so the rows already loaded
                        // stay visible.
                        if (evaluationAdapter.isEmpty()) {
                            mSuperRecyclerView.showError();
                        } else {
                            mSuperRecyclerView.resetState();
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                })
        );
    }


    @SuppressWarnings("unchecked")
    private void showFilterTabs(JsonObject data) {
        // A tab is added only for each count present in the data, in the order total, good,
        // medium, fail.
        List<String> filters = new ArrayList<>();
        if (data.has("total")) {
            filters.add(String.format("全部(%1$s)", data.get("total").getAsInt()));
        }
        if (data.has("goodComment")) {
            filters.add(String.format("好评数(%1$s)", data.get("goodComment").getAsInt()));
        }
        if (data.has("mediumComment")) {
            filters.add(String.format("中评数(%1$s)", data.get("mediumComment").getAsInt()));
        }
        if (data.has("failComment")) {
            filters.add(String.format("差评数(%1$s)", data.get("failComment").getAsInt()));
        }
        if (!filters.isEmpty()) {
            if (filterAdapter == null) {
                filterAdapter = new BaseListAdapter<String>(this, R.layout.text_view_rectangle, filters) {

                    @Override
                    protected void bindView(ItemViewHolder holder, String item, int position) {
                        holder.getTextView(android.R.id.text1).setText(item);
                    }
                };
                mGridView.setAdapter(filterAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping the active tab again does nothing, so the list is not reloaded
                        // needlessly.
                        if (selectedFilter == position)
                            return;
                        selectedFilter = position;
                        // Clearing first makes loadEvaluations compute page 1 and show the loading
                        // view. Load more is re-enabled and the footer reset before the new
                        // filter's first page is fetched.
                        evaluationAdapter.clear();
                        mSuperRecyclerView.setLoadMoreEnabled(true);
                        mSuperRecyclerView.resetState();
                        // The score comes only from the tab position: 1 good, 2 medium, 3 fail,
                        // and any other position (including 0) all.
                        if (position == 1) {
                            queryParams.put("score", "good");
                        } else if (position == 2) {
                            queryParams.put("score", "medium");
                        } else if (position == 3) {
                            queryParams.put("score", "fail");
                        } else {
                            queryParams.put("score", "all");
                        }
                        loadEvaluations();
                    }
                });
                // The first tab starts checked, matching selectedFilter 0 and score "all".
                mGridView.setItemChecked(0, true);
            } else {
                // Reached only when the adapter exists but is empty, as required by the condition
                // in loadEvaluations.
                filterAdapter.addAll(filters);
            }
        }

    }

    private void appendEvaluations(List<Evaluation> evaluations) {
        // No rows at all means the filter has no evaluations, so the empty state is shown. An
        // empty page after earlier rows means the end of the list.
        if (ListUtils.isEmpty(evaluations)) {
            if (evaluationAdapter.isEmpty()) {
                mSuperRecyclerView.showEmpty();
            } else {
                mSuperRecyclerView.showNoMore();
            }
        } else {
            evaluationAdapter.addAll(evaluations);
            // A page shorter than PAGE_LIMIT is taken as the last page. For example, 13 rows are
            // appended and then "no more" is shown.
            if (evaluations.size() < PAGE_LIMIT) {
                mSuperRecyclerView.showNoMore();
            }
        }
    }

    /**
     * Linear search by id with null-safe equality. Returns the row index, or -1 if the id is not
     * in the list.
     */
    private int indexOfEvaluation(String id) {
        for (int i = 0, count = evaluationAdapter.getItemCount(); i < count; i++) {
            String other = evaluationAdapter.getItem(i).id;
            if (id == null ? other == null : id.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Reads the evaluation position stored in the tag by the image adapter's bindItem. The
        // position argument is the tapped image's index within that evaluation, and it is passed
        // to the gallery as the starting image.
        int evaluationPosition = StringUtils.toInt(view.getTag());
        List<String> images = evaluationAdapter.getItem(evaluationPosition).comment.imgs;
        Bundle bundle = new Bundle(2);
        bundle.putStringArray("_images", images.toArray(new String[images.size()]));
        bundle.putInt("_position", position);
        openActivity(ImageGalleryActivity.class, bundle);
    }
}
