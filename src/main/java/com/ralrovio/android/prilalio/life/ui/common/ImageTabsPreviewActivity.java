/*
 * Builds one page per tab name passed in the intent. Each page is a three-column grid of the image
 * addresses for that group, and tapping one opens the gallery. The pages go into a ViewPager that
 * the TabLayout follows. After setupWithViewPager creates the tabs, their titles are set from the
 * same names.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralrovio.android.prilalio.life.R;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ViewPagerAdapter;
import prilalio.common.gallery.ImageGalleryActivity;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures in groups: one tab per name of "tabs_name", the pictures of group i in
 * "item_datas" + i, three a row; a tap opens the group in the gallery at that picture.
 */
@Route(path = "/image/tabsPreview")
public class ImageTabsPreviewActivity extends SwipeBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_image_tabs_preview;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setupToolbar(toolbar);
        // May be null; the loop below then builds no pages.
        CharSequence[] tabNames = getIntent().getCharSequenceArrayExtra("tabs_name");
        List<View> pages = new ArrayList<>();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.mTabLayout);
        for (int i = 0; tabNames != null && i < tabNames.length; i++) {
            // Group i is read from the key "item_datas" + i, so the second tab uses "item_datas1".
            // A missing extra gives an empty grid.
            CharSequence[] items = getIntent().getCharSequenceArrayExtra("item_datas" + i);
            final String[] images = new String[items == null ? 0 : items.length];
            for (int j = 0; j < images.length; j++) {
                // String.valueOf turns each entry into a String. images is final, so each page's
                // click listener captures its own group.
                images[j] = String.valueOf(items[j]);
            }
            RecyclerView recyclerView = new RecyclerView(this);
            // Three columns per row: a group of seven pictures fills three rows.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            RecyclerAdapterBase<String> adapter = new RecyclerAdapterBase<String>(this, R.layout.square_image, images) {
                @Override
                protected void bindItem(ItemHolder holder, String item, int position) {
                    ImageLoaderUtils.loadImage(ImageTabsPreviewActivity.this, item, holder.getImageView(R.id.mSquareImageView));
                }
            };
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The gallery receives the whole group and the tapped index, so it opens at
                    // that picture and can show the rest of the group.
                    Bundle bundle = new Bundle(2);
                    bundle.putStringArray("_images", images);
                    bundle.putInt("_position", position);
                    openActivity(ImageGalleryActivity.class, bundle);
                }
            });
            recyclerView.setAdapter(adapter);
            pages.add(recyclerView);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so the tabs exist. There is one page per name, so tab i
        // lines up with tabNames[i].
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(tabNames[i]);
        }
    }
}
