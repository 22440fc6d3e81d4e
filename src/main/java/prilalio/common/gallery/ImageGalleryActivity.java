/*
 * Builds one full-screen image page per url and keeps a description for each at the same index.
 * Pages come from plain urls first, then from described images. Each page change sets the
 * "n/total" title and shows or hides the description beneath.
 */
package prilalio.common.gallery;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ViewPagerAdapter;
import prilalio.common.model.ImageDec;
import prilalio.common.support.ImageLoaderUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, swiped one by one: the urls of "_images", or the pictures with their
 * descriptions of "_images_dec", starting at "_position"; the title counts them ("2/5").
 */
@Route(path = "/image/gallery")
public class ImageGalleryActivity extends BaseActivity {

    /**
     * urls and descriptions always grow together, so index i in one matches index i in the other.
     */
    private final List<String> urls = new ArrayList<>();
    private final List<String> descriptions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_image_gallery;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        String[] images = getIntent().getStringArrayExtra("_images");
        if (images != null) {
            for (String image : images) {
                urls.add(image);
                // A null description keeps the lists aligned and hides the description for this
                // page.
                descriptions.add(null);
            }
        }
        ArrayList<ImageDec> imageDecs = getIntent().getParcelableArrayListExtra("_images_dec");
        if (imageDecs != null) {
            for (ImageDec imageDec : imageDecs) {
                // imageUrl is used unless it is null or empty, in which case imgUrl is taken.
                urls.add(TextUtils.isEmpty(imageDec.imageUrl) ? imageDec.imgUrl : imageDec.imageUrl);
                descriptions.add(imageDec.imageDec);
            }
        }
        // Every page is built and its image load started up front, not as the pager reaches it.
        List<View> pages = new ArrayList<>(urls.size());
        for (String url : urls) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderUtils.loadLargeImage(this, url, imageView);
            pages.add(imageView);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        int position = getIntent().getIntExtra("_position", 0);
        // Out-of-range positions are ignored: with 5 images and position 7 the pager stays on page
        // 0.
        if (position > 0 && position < urls.size()) {
            viewPager.setCurrentItem(position);
        }
        // Staying on page 0 never fires onPageSelected, so the first title and description are set
        // here.
        showPage(viewPager.getCurrentItem());
    }

    private void showPage(int position) {
        // With no images there is nothing to count, and descriptions.get would fail.
        if (urls.isEmpty()) {
            return;
        }
        // The zero-based position becomes one-based: position 0 of 3 shows "1/3".
        setTitle((position + 1) + "/" + urls.size());
        TextView tvDescription = (TextView) findViewById(R.id.tv_image_dec);
        String description = descriptions.get(position);
        tvDescription.setText(description);
        // Null or empty descriptions hide the text view.
        tvDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }
}
