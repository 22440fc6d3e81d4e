/*
 * A ListView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, so it lays out every row
 * at full height inside a scrolling parent; the width spec passes through unchanged.
 */
package prilalio.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 防止父控件嵌套滑动
 */

public class NoScrollListView extends ListView {

  public NoScrollListView(Context context) {
    super(context);
  }

  public NoScrollListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        View.MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
