/*
 * Binds LifeModel banners into a convenient-banner page holder: createView builds a stretched
 * ImageView, and UpdateUI loads the icon and stores the model in the view's tag. A single instance
 * is the click listener for every page. On click it reads the model back from the tag, opens the
 * target through UIHelper.startNative and records a Umeng "count_banner" event carrying the banner
 * name.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.calbenor.convenientbanner.CBPageAdapter;

public class LifeBannerAdapter implements CBPageAdapter.Holder<LifeModel>, View.OnClickListener {
    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(View view, int position, LifeModel data) {
        // Only icons that ImageLoadFactory accepts as a URI are loaded; for any other icon no load
        // is started.
        if (ImageLoadFactory.isUri(data.icon)) {
            Picasso.with(AppContext.getInstance()).load(data.icon).into((ImageView) view);
        }
        // The tag lets the shared onClick recover which banner was tapped without keeping any
        // position state.
        view.setTag(data);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LifeModel model = (LifeModel) v.getTag();
        UIHelper.startNative(v.getContext(), model.packageName, model.code, model.extras, model.url);
        ArrayMap<String, String> map = new ArrayMap<>(1);
        map.put("name", model.name);
        MobclickAgent.onEvent(AppContext.getInstance(), "count_banner", map);
    }
}
