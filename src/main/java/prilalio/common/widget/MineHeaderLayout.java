/*
 * A RelativeLayout that acts as a Picasso Target, so an image load into it ends as its background:
 * a loaded bitmap is wrapped in a BitmapDrawable, and on failure the request's error drawable is
 * set instead.
 */
package prilalio.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import prilalio.common.util.DisplayUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 加载大图bitmap到我的界面背景
 */
public class MineHeaderLayout extends RelativeLayout implements Target {

  public MineHeaderLayout(Context context) {
    super(context);
  }

  public MineHeaderLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MineHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    DisplayUtils.setBackgroundCompat(this,new BitmapDrawable(getResources(),bitmap));
  }

  @Override public void onBitmapFailed(Drawable errorDrawable) {
    DisplayUtils.setBackgroundCompat(this,errorDrawable);
  }

  /**
   * The placeholder is ignored, so the earlier background stays while the load runs.
   */
  @Override public void onPrepareLoad(Drawable placeHolderDrawable) {

  }
}
