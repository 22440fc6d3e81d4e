/*
 * Shows a four-page onboarding pager of full-screen images with a circle indicator bound to it,
 * and only the last page shows a button. That button starts MainActivity and finishes this
 * activity. The adapter inflates one shared page layout and reuses it through a view holder,
 * toggling the button for each position. Once creation completes, onPostCreate calls
 * DeviceIdStore.setGuide1Shown(false).
 */
package com.ralrovio.android.prilalio.life.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.widget.CircleIndicator;
import prilalio.common.widget.convenientbanner.adapter.BannerPagerAdapterBase;

public class StartGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全透状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window flags are added before super.onCreate and setContentView, so they are in
            // place before any content is installed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_guide);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        mViewPager.setAdapter(new GuideAdapter(this));
        // The indicator is bound only after the pager already has its adapter.
        CircleIndicator mIndicator = (CircleIndicator) findViewById(R.id.guide_indicator);
        mIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs on every creation of the activity, including recreation after a configuration
        // change.
        DeviceIdStore.setGuide1Shown(false);
    }

    private class GuideAdapter extends BannerPagerAdapterBase {

        /**
         * The array order is the page order, and its length drives both getCount and the last-page
         * check.
         */
        private final int[] items = new int[] {
                R.drawable.guide_one,
                R.drawable.guide_two,
                R.drawable.guide_three,
                R.drawable.guide_four
        };

        private LayoutInflater mInflater;

        public GuideAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private final class ViewHolder {
            ImageView imageView;
            Button button;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh page is inflated and its holder is stored in the
            // tag. Otherwise the cached holder is reused, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_guide_last, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_guide_last);
                holder.button = (Button) convertView.findViewById(R.id.btn_exit_guide);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With four items only position 3 shows the button. The else branch is needed because
            // a reused view could still carry the visible button from the last page.
            if (position == items.length - 1) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(StartGuideActivity.this, MainActivity.class));
                        // Finishing removes the guide from the back stack, so pressing Back in
                        // MainActivity does not return here.
                        finish();
                    }
                });
            } else {
                holder.button.setVisibility(View.GONE);
            }
            ImageLoaderUtils.loadResourceImage(StartGuideActivity.this, items[position], holder.imageView);
            return convertView;
        }

    }

}
