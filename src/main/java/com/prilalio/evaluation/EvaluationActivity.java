/*
 * Abstract review screen that collects a rating, text and up to nine photos. Tapping the trailing
 * add tile in the grid starts the photo picker, and tapping any other cell opens
 * ImageReChoseActivity for that photo with request code 9. Picked images arrive in onTakeSuccess
 * and edit results in onActivityResult, and both feed the nested ImageAdapter. selectedPosition
 * carries the tapped cell from onItemClick to onActivityResult. getSelectedImages turns the
 * adapter's compressed paths into an upload Observable.
 */
package com.prilalio.evaluation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.api.ImageUploader;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.takephoto.ImageReChoseActivity;
import com.takephoto.TakePhotoActivity;
import com.takephoto.model.CompressConfig;
import com.takephoto.model.CropOptions;
import com.takephoto.model.TImage;
import com.takephoto.model.TResult;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class EvaluationActivity extends TakePhotoActivity implements AdapterView.OnItemClickListener,
        RatingBar.OnRatingBarChangeListener {
    @BindView(R.id.iv_business_photo)
    protected ImageView ivBusinessPhoto;
    @BindView(R.id.mRatingBar)
    protected AppCompatRatingBar mRatingBar;
    @BindView(R.id.tv_evaluation_rate_label)
    protected TextView tvEvaluationRateLabel;
    @BindView(R.id.et_evaluation)
    protected EditText etEvaluation;
    @BindView(R.id.gv_evaluation_photo)
    GridView mGridView;
    @BindView(R.id.btn_submit)
    protected AppCompatButton btnSubmit;

    /**
     * Holds the picked images and decides how many grid cells exist. It is created in initView, so
     * every callback below assumes initView has already run.
     */
    private ImageAdapter imageAdapter;
    /**
     * Index of the cell last opened for editing; it stays -1 until a photo cell is tapped.
     */
    private int selectedPosition = -1;

    @Override protected int getLayoutId() {
        return R.layout.act_evaluation;
    }

    @Override protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);
        imageAdapter = new ImageAdapter(this);
        mGridView.setAdapter(imageAdapter);
        mGridView.setOnItemClickListener(this);
        mRatingBar.setOnRatingBarChangeListener(this);
    }

    @Override public void onTakeCancel() {

    }

    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The last cell is the add tile only while fewer than nine images exist. With 3 images,
        // getCount is 4 and cell 3 opens the picker. With 9 images, getCount is also 9, so tapping
        // cell 8 falls through to editing that photo.
        if (i == imageAdapter.getCount() - 1 && imageAdapter.getItemCount() < 9) {
            // Compression is capped at 800 by 800 pixels and set again before every pick.
            getTakePhoto().enableCompress(new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800)
                    .create(), true);
            // The pick limit is the remaining room, so the total never passes nine: with 6 images
            // held, at most 3 more can be chosen.
            getTakePhoto().pickMultipleWithCrop(9 - imageAdapter.getItemCount(), new CropOptions.Builder().create());
        } else {
            // The returned result carries no position, so the tapped index is kept here to know
            // which image to change.
            selectedPosition = i;
            Intent intent = new Intent(this, ImageReChoseActivity.class);
            intent.putExtra("image_url", imageAdapter.getImage(i).compressPath);
            startActivityForResult(intent, 9);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 matches the edit launch in onItemClick. On success, the returned TImage's
        // paths and flags are copied into the image at selectedPosition.
        if (resultCode == RESULT_OK && requestCode == 9) {
            TImage image = (TImage) data.getSerializableExtra("image_object");
            imageAdapter.replaceImage(selectedPosition, image);
        } else if (resultCode == -2 && requestCode == 9) {
            // result code -2: the image was removed on the re-chose screen
            imageAdapter.delete(selectedPosition);
        }
    }

    @Override
    public void onTakeSuccess(TResult result) {
        imageAdapter.addImages(result.imageList);
    }

    @Override
    public void onTakeFail(TResult result, String msg) {
        ErrorLogger.log(msg);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Doubling maps the rating onto a 0–10 scale. 1 star gives 2 and the first label, 3 stars
        // give 6 and the second, and 3.5 stars give 7 and the third.
        float fractionSize = rating * 2;
        if (fractionSize >= 0 && fractionSize <= 2) {
            tvEvaluationRateLabel.setText("差评");
        } else if (fractionSize > 2 && fractionSize <= 6) {
            tvEvaluationRateLabel.setText("中评");
        } else if (fractionSize > 6 && fractionSize <= 10) {
            tvEvaluationRateLabel.setText("好评");
        }
    }

    public Observable<List<String>> getSelectedImages() {
        Observable<List<String>> observable;
        // With no photos, the Observable emits a single null rather than an empty list, so
        // subscribers must accept null.
        if (imageAdapter.getItemCount() == 0) {
            observable = Observable.just(null);
        } else {
            // Paths are taken in grid order and point to the compressed files, not the originals.
            List<String> paths = new ArrayList<>(imageAdapter.getItemCount());
            for (int i = 0; i < imageAdapter.getItemCount(); i++) {
                paths.add(imageAdapter.getImage(i).compressPath);
            }
            observable = ImageUploader.uploadImages(paths);
        }
        return observable;
    }

    /**
     * Grid adapter over the picked images plus a trailing add tile. size is the cell count: it is
     * kept at the number of images plus one, capped at 9, and recomputed on each add and delete.
     */
    private static class ImageAdapter extends BaseAdapter {
        private ArrayList<TImage> images;

        private Context context;
        private int imageSize;
        /**
         * Starts at 1 so an empty grid still shows the add tile.
         */
        private int size = 1;

        ImageAdapter(Context context) {
            this.context = context;
            imageSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
        }

        @Override public int getCount() {
            return size;
        }

        @Override public Object getItem(int position) {
            return getImage(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Uses the same test as onItemClick: the last cell renders as the add tile only while
            // there are fewer than nine images.
            if (position == size - 1 && getItemCount() < 9) {
                ViewHolder imageHolder = convertView != null ? (ViewHolder) convertView.getTag() : null;
                // A recycled view is reused only if its holder has tipsView set, meaning it was an
                // add tile. A recycled photo cell is replaced by a freshly inflated add tile.
                if (imageHolder == null || imageHolder.tipsView == null) {
                    ViewHolder holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_camera_photo_count,
                            parent, false);
                    holder.tipsView = (TextView) convertView.findViewById(R.id.tv_photo_tips);
                    holder.tipsView.setText("添加图片");
                    convertView.setTag(holder);
                }
            } else {
                if (convertView != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // In the same way, a recycled add tile has no imageView, so a new ImageView is
                // built and tagged as a photo holder.
                if (viewHolder == null || viewHolder.imageView == null) {
                    viewHolder = new ViewHolder();
                    convertView = viewHolder.imageView = new ImageView(context);
                    viewHolder.imageView.setMinimumWidth(imageSize);
                    viewHolder.imageView.setMaxWidth(imageSize);
                    viewHolder.imageView.setMaxHeight(imageSize);
                    viewHolder.imageView.setMaxHeight(imageSize);
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    convertView.setTag(viewHolder);
                }
                // Loads the compressed file from disk, resized and center-cropped to a square of
                // side imageSize.
                Picasso.with(context)
                        .load("file://" + images.get(position).compressPath)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .into(viewHolder.imageView);
            }
            return convertView;
        }

        public TImage getImage(int position) {
            return images.get(position);
        }

        int getItemCount() {
            return ListUtils.size(images);
        }

        void addImages(ArrayList<TImage> images) {
            // The first batch is kept as the list itself, and later batches are appended to it.
            if (this.images == null) {
                this.images = images;
            } else {
                this.images.addAll(images);
            }
            // For example, 4 images give 5 cells including the add tile, and 9 images give 9 cells
            // with no add tile.
            if (this.images.size() < 9) {
                this.size = this.images.size() + 1;
            } else {
                size = 9;
            }
            notifyDataSetChanged();
        }

        void replaceImage(int position, TImage image) {
            // Positions at or past the end are ignored.
            if (position < ListUtils.size(images)) {
                TImage img = images.get(position);
                // Copies the fields into the existing TImage instead of replacing the list entry.
                img.compressPath = image.compressPath;
                img.originalPath = image.originalPath;
                img.cropped = image.cropped;
                img.compressed = image.compressed;
                notifyDataSetChanged();
            }
        }

        void delete(int pos) {
            if (pos < ListUtils.size(images)) {
                images.remove(pos);
                if (images.size() < 9) {
                    // Removing one image from a full grid of 9 leaves 8 images and 9 cells, so the
                    // add tile reappears at the end.
                    size = images.size() + 1;
                } else {
                    size = 9;
                }
                notifyDataSetChanged();
            }
        }

        private static class ViewHolder {
            ImageView imageView;
            TextView tipsView;
        }
    }
}
