/*
 * A GridView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, so it takes the height of
 * all its rows and has nothing to scroll; the shift keeps the size within the bits a MeasureSpec
 * holds.
 */
package prilalio.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不能滑动到的gridView
 */

public class NoScrollGridView extends GridView {

  public NoScrollGridView(Context context) {
    super(context);
  }

  public NoScrollGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        View.MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
