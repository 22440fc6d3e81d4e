/*
 * Supplies the pages of a banner. createView makes an ImageView stretched with FIT_XY, and
 * updateView casts each item to LifeModel and binds it. Binding loads the icon with Picasso and
 * stores the model as the view's tag. The one shared click handler reads that tag back to open the
 * model's service and to log a "count_banner" analytics event.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import prilalio.common.model.LifeModel;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.widget.convenientbanner.BannerPageAdapter.Holder;

import com.squareup.picasso.Picasso;
import com.ralrovio.android.prilalio.life.AppContext;

public class BannerHolder implements View.OnClickListener, Holder {

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void updateView(View view, int i, Object lifeModel) {
        bindView(view, i, (LifeModel) lifeModel);
    }

    public void bindView(View view, int position, LifeModel lifeModel) {
        // Only an icon that passes isNetworkUrl starts a load; otherwise the view keeps whatever
        // drawable it already had.
        if (ImageLoaderUtils.isNetworkUrl(lifeModel.icon)) {
            Picasso.with(AppContext.getInstance())
                    .load(lifeModel.icon)
                    .into((ImageView) view);
        }
        // onClick gets its model only from this tag, so the tag must be set on every bind. This
        // holder is the listener for every page.
        view.setTag(lifeModel);
        view.setOnClickListener(BannerHolder.this);
    }

    @Override
    public void onClick(View view) {
        LifeModel model = (LifeModel) view.getTag();
        Router.openService(model.packageName, model.code, model.extras, model.url);
        // Capacity 1 fits the single "name" entry sent with the event.
        android.support.v4.util.ArrayMap<String, String> map = new android.support.v4.util.ArrayMap<>(1);
        map.put("name", model.name);
        com.umeng.analytics.MobclickAgent.onEvent(AppContext.getInstance(), "count_banner", map);
    }
}
