/*
 * Shows a fixed list of services in a four-column grid and opens whichever one is tapped.
 * newInstance copies the list into the arguments bundle. onCreateView builds a RecyclerView in
 * code and creates the adapter from those arguments only once, reusing it when the view is
 * recreated. Each click routes to the service and records an analytics event whose name depends on
 * whether the item has a subtitle.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.LifeModel;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.widget.recycler.GridDividerDecoration;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends Fragment implements ItemClickListener {

    private RecyclerAdapterBase<LifeModel> lifeAdapter;

    public static ServiceFragment newInstance(List<LifeModel> services) {
        Bundle bundle = new Bundle(1);
        // The list is copied into an ArrayList because putParcelableArrayList needs one, and a
        // null list throws here.
        bundle.putParcelableArrayList("service_data", new ArrayList<>(services));
        ServiceFragment fragment = new ServiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new GridDividerDecoration(context));
        // The adapter keeps the first argument list for the fragment's whole life, so only the
        // RecyclerView is rebuilt when the view is recreated.
        if (lifeAdapter == null) {
            Bundle arguments = getArguments();
            ArrayList<LifeModel> services = arguments.getParcelableArrayList("service_data");
            lifeAdapter = new RecyclerAdapterBase<LifeModel>(context, R.layout.item_life_grid, services) {
                @Override
                protected void bindItem(ItemHolder holder, LifeModel item, int position) {
                    ImageLoaderUtils.loadImage(context, item.icon, holder.getImageView(R.id.iv_icon));
                    holder.getTextView(R.id.tv_name).setText(item.name);
                    TextView textView = holder.getTextView(R.id.tv_badge);
                    // When there is no badge text, the badge is made INVISIBLE rather than GONE,
                    // so it keeps its layout space.
                    if (TextUtils.isEmpty(item.angle)) {
                        textView.setVisibility(View.INVISIBLE);
                    } else {
                        textView.setText(item.angle);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            };
        }
        recyclerView.setAdapter(lifeAdapter);
        lifeAdapter.setItemClickListener(this);
        return recyclerView;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        LifeModel item = lifeAdapter.getItem(position);
        Router.openService(item.packageName, item.code, item.extras, item.url);
        ArrayMap<String, String> map = new ArrayMap<>(1);
        map.put("name", item.name);
        // Items with a subtitle are counted as count_activities and the rest as count_service,
        // each event carrying the item's name.
        if (!TextUtils.isEmpty(item.subTitle)) {
            MobclickAgent.onEvent(AppContext.getAppContext(), "count_activities", map);
        } else {
            MobclickAgent.onEvent(AppContext.getAppContext(), "count_service", map);
        }
    }
}
