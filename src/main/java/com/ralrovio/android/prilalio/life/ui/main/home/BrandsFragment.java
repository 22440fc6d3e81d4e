/*
 * Shows life-service entries passed in through the fragment arguments as a three-column grid. The
 * adapter is built once and kept across view recreation, so data passed to updateBrands is still
 * shown after the view is rebuilt. updateBrands needs onCreateView to have run first. Taps either
 * post a go_brands event or open the entry's service and record an analytics event.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.LifeModel;
import prilalio.common.support.Router;
import prilalio.common.widget.recycler.GridDividerDecoration;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.adapter.LifeModelAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BrandsFragment extends Fragment implements ItemClickListener {

    /**
     * Null until the first onCreateView; reused after that.
     */
    private LifeModelAdapter adapter;

    public static BrandsFragment newInstance(Bundle args) {
        BrandsFragment fragment = new BrandsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridDividerDecoration(context));
        // Arguments are read only when no adapter exists, so a rebuilt view does not overwrite
        // data given to updateBrands.
        if (adapter == null) {
            List<LifeModel> models = getArguments().getParcelableArrayList("brands_data");
            adapter = new LifeModelAdapter(context, models);
        }
        recyclerView.setFocusable(false);
        recyclerView.clearFocus();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        return recyclerView;
    }


    public void updateBrands(List<LifeModel> models) {
        adapter.replaceModels(models);
    }

    @Override public void onItemClick(View parent, int position) {

        // view type 9 is the entry that leads to the full brand list
        if (9 == adapter.getItemViewType(position)) {
            // This fragment only posts the string; EventBus subscribers decide what navigation
            // follows.
            EventBus.getDefault().post("go_brands");
        } else {
            // Any other type is an ordinary entry: its service opens with its extras, and the tap
            // is counted under count_brands by name.
            LifeModel model = adapter.getModel(position);
            Router.openService(model.packageName,model.code,model.extras,model.url);
            ArrayMap<String, String> value=new ArrayMap<>(1);
            value.put("name",model.name);
            com.umeng.analytics.MobclickAgent.onEvent(AppContext.getInstance(), "count_brands", value);
        }

    }

}
