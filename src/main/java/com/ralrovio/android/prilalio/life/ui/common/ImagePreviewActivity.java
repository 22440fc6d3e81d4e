/*
 * Shows a three-column grid of image URLs passed in the "_images" extra, with the "_title" extra
 * as the toolbar title, and is reached through the "/image/preview" route. The toolbar menu shows
 * how many images there are. Tapping a cell opens ImageGalleryActivity with the whole array and
 * the tapped position, and onDestroy cancels Picasso loads tagged with this activity.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import butterknife.ButterKnife;

import com.ralrovio.android.prilalio.life.R;
import com.alibaba.android.arouter.facade.annotation.Route;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.gallery.ImageGalleryActivity;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.ArrayUtils;
import com.squareup.picasso.Picasso;


/**
 * 图片预览界面
 */
@Route(path = "/image/preview")
public class ImagePreviewActivity extends SwipeBackActivity implements ItemClickListener {

    /**
     * Read once in initView and shared by the adapter, the menu count and the gallery launch.
     */
    private String[] images;

    @Override
    protected int getLayoutId() {
        return R.layout.act_image_preview;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("_title"));
        setupToolbar(toolbar);

        RecyclerView mRecyclerView = ButterKnife.findById(this, R.id.mRecyclerView);
        images = getIntent().getStringArrayExtra("_images");
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Each item string is loaded into the square image view of its cell.
        RecyclerAdapterBase<String> adapter = new RecyclerAdapterBase<String>(this, R.layout.square_image, images) {
            @Override
            protected void bindItem(ItemHolder holder, String item, int position) {
                ImageLoaderUtils.loadImage(ImagePreviewActivity.this, item, holder.getImageView(R.id.mSquareImageView));
            }
        };
        adapter.setItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item with id 0 shows the count followed by 张, for example "5张" for five images,
        // and is always shown in the bar together with its text.
        menu.add(0, 0, 0, ArrayUtils.length(images) + "张");
        MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // This cancels Picasso requests tagged with this activity, which assumes loadImage tags its
        // loads that way.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    /**
     * Passes the same array on, so the gallery opens at the tapped position among the same images.
     */
    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle(2);
        bundle.putStringArray("_images", images);
        bundle.putInt("_position", position);
        openActivity(ImageGalleryActivity.class, bundle);
    }
}
