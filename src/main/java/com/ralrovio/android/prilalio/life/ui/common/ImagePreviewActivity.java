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
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.squareup.picasso.Picasso;

import org.calbenor.utils.ArrayUtil;

/**
 * 图片预览界面
 */
public class ImagePreviewActivity extends SwipeBackActivity implements OnItemClickListener {

    /**
     * Image URLs from the "_images" extra. They are shown three per row, and the same array is
     * passed to the gallery on tap.
     */
    private String[] images;

    @Override
    protected int getLayoutId() {
        return R.layout.act_image_preview;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("_title"));
        setSupportToolbar(toolbar);

        RecyclerView mRecyclerView = ButterKnife.findById(this, R.id.mRecyclerView);
        images = getIntent().getStringArrayExtra("_images");
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(this, R.layout.square_image, images) {
            @Override
            protected void bindData(RecyclerViewHolder holder, String item, int position) {
                ImageLoadFactory.display2(ImagePreviewActivity.this, item, holder.getImage(R.id.mSquareImageView));
            }
        };
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu shows the image count, for example "9张"; the count is 0 when no array was
        // passed.
        menu.add(0, 0, 0, ArrayUtil.getLength(images) + "张");
        MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // This cancels Picasso requests tagged with this activity, which assumes display2 tags its
        // loads that way.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle(2);
        bundle.putStringArray("_images", images);
        bundle.putInt("_position", position);
        start(ImageGalleryActivity.class, bundle);
    }
}
