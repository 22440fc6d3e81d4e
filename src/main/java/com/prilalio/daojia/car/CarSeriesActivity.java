/*
 * Shows the brand list next to the series of the selected brand, where each series expands to its
 * car models, and returns the tapped model to the caller. The brand list arrives through a sticky
 * EventBus subscription that is registered between onStart and onStop. The first delivery builds
 * both adapters and preselects the brand given in the "position" extra. Tapping a different brand
 * swaps the items of the existing series adapter instead of creating a new one. Tapping a model
 * puts its id and full name on the launching intent and finishes with RESULT_OK, which
 * CarBrandsActivity forwards.
 */
package com.prilalio.daojia.car;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.expandable.ExpandableRecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ChildViewHolder;
import prilalio.common.adapter.expandable.viewholder.ParentViewHolder;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;

import android.support.v7.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilalio.daojia.R;
import com.prilalio.daojia.adapter.BrandListAdapter;
import com.prilalio.daojia.model.CarBrandSeries;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * <p> 品牌车系 </p>
 */
public class CarSeriesActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.mStickylist)
    StickyListHeadersListView mStickylist;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Index of the checked brand. It is set from the intent on the first delivery and compared in
     * onItemClick so that repeated taps on the same brand are ignored.
     */
    private int selectedPosition = 0;
    /**
     * Stays null until the first sticky delivery; once non-null, it shows that both adapters
     * exist.
     */
    private BrandListAdapter brandAdapter;
    private SeriesAdapter seriesAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_car_series;
    }

    @Override
    protected void initView() {
        // The toolbar is not a bound field in this class, so it is looked up by id here.
        Toolbar toolBar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        initToolbar(toolBar);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscriber is sticky, so each registration makes EventBus redeliver the stored brand
        // list at once, including after a restart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering pairs with onStart, so the stopped activity receives no events.
        EventBus.getDefault().unregister(this);
        // The brand list stays sticky for a recreated screen and is dropped once this one finishes.
        if (isFinishing() && brandAdapter != null) {
            EventBus.getDefault().removeStickyEvent(brandAdapter.getBrands());
        }
        super.onStop();
    }

    // Receives the brand list posted as a sticky event by CarBrandsActivity
    @Subscribe(sticky = true)
    public void onEvent(final ArrayList<CarBrandSeries> brandSeriesList) {
        // Only the first delivery builds the adapters; later onStart calls keep the chosen brand.
        if (brandAdapter != null) {
            return;
        }
        brandAdapter = new BrandListAdapter(this, brandSeriesList, R.layout.item_vertical_brands_list, false);
        mStickylist.setAdapter(brandAdapter);
        mStickylist.setOnItemClickListener(this);
        // Defaults to 0 when the extra is absent.
        selectedPosition = getIntent().getIntExtra("position", 0);
        mStickylist.setSelection(selectedPosition);
        // setSelection scrolls to the brand and setItemChecked highlights it, so the brand picked
        // on the previous screen shows as selected.
        mStickylist.setItemChecked(selectedPosition, true);

        // selectedPosition must be a valid index into this list; get throws otherwise.
        seriesAdapter = new SeriesAdapter(this, brandSeriesList.get(selectedPosition).carSeriesList);
        mRecyclerView.setAdapter(seriesAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the checked brand does nothing. A different brand replaces the series data in
        // place, scrolls to and checks that row, then records its index.
        if (selectedPosition != position) {
            seriesAdapter.updateItems(brandAdapter.getBrand(position).carSeriesList);
            mStickylist.smoothScrollToPosition(position);
            mStickylist.setItemChecked(position, true);
            selectedPosition = position;
        }
    }

    /**
     * An expandable adapter whose parents are one brand's CarSeries and whose children are each
     * series' CarModels, as returned by getChildItemList.
     */
    class SeriesAdapter extends ExpandableRecyclerAdapter<SeriesAdapter.SeriesViewHolder, SeriesAdapter.CarModelViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;

        SeriesAdapter(Context context, List<CarBrandSeries.CarSeries> carSeriesList) {
            super(carSeriesList);
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public SeriesViewHolder createParentViewHolder(ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_car_series_list, parent, false);
            return new SeriesViewHolder(v);
        }

        @Override
        public CarModelViewHolder createChildViewHolder(ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_car_model_list, parent, false);
            return new CarModelViewHolder(v);
        }

        @Override
        public void bindParentViewHolder(SeriesViewHolder holder, int position, ParentListItem series) {
            // The parent items are the CarSeries handed to this adapter, so the cast matches.
            holder.bind((CarBrandSeries.CarSeries) series);
        }

        @Override
        public void bindChildViewHolder(CarModelViewHolder modelHolder, int position, Object model) {
            // The children come from each series' carModelsList, so they are CarModel objects.
            modelHolder.bind((CarBrandSeries.CarModel) model);
        }

        /**
         * A row for one series: its name plus an arrow whose angle and text color follow the
         * expansion state.
         */
        class SeriesViewHolder extends ParentViewHolder {

            TextView seriesNameView;
            View expandIcon;

            SeriesViewHolder(View itemView) {
                super(itemView);
                seriesNameView = (TextView) itemView.findViewById(R.id.tv_car_series);
                expandIcon = itemView.findViewById(R.id.iv_car_expand);
            }

            void bind(final CarBrandSeries.CarSeries series) {
                seriesNameView.setText(series.seriesName);
                // The row click toggles expansion here, and shouldItemViewClickToggleExpansion
                // below returns false.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExpanded()) {
                            collapse();
                        } else {
                            expand();
                        }
                    }
                });
            }

            /**
             * Sets the resting look without animation: 180° and orange when expanded, 0° and black
             * when collapsed. Below Honeycomb only the base state changes, with neither rotation
             * nor color.
             */
            @SuppressLint("NewApi")
            @Override
            public void setExpanded(boolean expanded) {
                super.setExpanded(expanded);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (expanded) {
                        expandIcon.setRotation(180f);
                        seriesNameView.setTextColor(ContextCompat.getColor(mContext, R.color.a1_orange));
                    } else {
                        seriesNameView.setTextColor(ContextCompat.getColor(mContext, R.color.a1_black));
                        expandIcon.setRotation(0f);
                    }
                }
            }

            @Override
            public boolean shouldItemViewClickToggleExpansion() {
                return false;
            }

            /**
             * RotateAnimation draws on top of the view's rotation property. If setExpanded has
             * already applied the new angle, expanding shows 180 + (-180→0), so the arrow visibly
             * turns 0→180. Collapsing shows 0 + (180→0), so it turns 180→0. The pivot is the
             * icon's center and the turn lasts 200 ms.
             */
            @Override
            public void onExpansionToggled(boolean collapse) {
                super.onExpansionToggled(collapse);
                RotateAnimation rotateAnimation;
                if (collapse) {
                    rotateAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation
                            .RELATIVE_TO_SELF, .5f);
                } else {
                    rotateAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation
                            .RELATIVE_TO_SELF, .5f);
                }
                rotateAnimation.setDuration(200);
                // Holding the final frame leaves an offset of 0, so the icon rests at its rotation
                // property.
                rotateAnimation.setFillAfter(true);
                expandIcon.startAnimation(rotateAnimation);
            }
        }

        class CarModelViewHolder extends ChildViewHolder {
            TextView modelNameView;

            CarModelViewHolder(View itemView) {
                super(itemView);
                modelNameView = (TextView) itemView.findViewById(R.id.tv_car_model);
            }

            void bind(final CarBrandSeries.CarModel carModel) {
                modelNameView.setText(carModel.wholeModelName);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launching intent is reused. CarBrandsActivity reads exactly these
                        // two keys in its onActivityResult.
                        Intent intent = getIntent();
                        intent.putExtra("car_model_id", carModel.carModelId);
                        intent.putExtra("car_model_whole_name", carModel.wholeModelName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

        }
    }
}
