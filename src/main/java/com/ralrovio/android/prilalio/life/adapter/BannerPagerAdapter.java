/*
 * Supplies the pages of a ConvenientBanner carousel that shows LifeModel items. createView makes a
 * bare ImageView stretched to fit. UpdateUI loads the model's icon into it, stores the model in
 * the view tag, and sets this one adapter as the click listener for every page. onClick reads the
 * model back from the tag, opens the target through UIHelper.startNative, and logs a count_banner
 * analytics event carrying the model's name.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoaderFactory;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.calbenor.convenientbanner.CBPageAdapter;

public class BannerPagerAdapter implements CBPageAdapter.Holder<LifeModel>,View.OnClickListener{

    /**
     * The white background serves as the loading, empty-URI and failure image, and images are
     * cached both in memory and on disk.
     */
    private DisplayImageOptions mOptions= new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.background_white)
            .showImageForEmptyUri( R.drawable.background_white)
            .showImageOnFail(R.drawable.background_white)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(View view, int i, LifeModel data) {
        ImageLoaderFactory.display(data.icon,(ImageView)view,mOptions);
        // The tag is the only link from a clicked page back to its model, so it must be set before
        // the listener can fire.
        view.setTag(data);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LifeModel lifeModel =(LifeModel)v.getTag();
        UIHelper.startNative(v.getContext(),lifeModel.packageName,lifeModel.code,lifeModel.url);
        HashMap<String, String> hashMap = new HashMap<>(1);
        // The map is sized for its one entry, the banner name used as the event attribute.
        hashMap.put("name", lifeModel.name);
        MobclickAgent.onEvent(AppContext.getInstance(), "count_banner", hashMap);
    }
}
