/*
 * Bottom-sheet style popup with a switch and a single-choice list of attraction levels, shown
 * right above an anchor view. Tapping a row only moves the adapter's selection and reports
 * nothing. Submit passes the switch state and the selected position to the listener, then closes
 * the popup. Cancel closes it without reporting anything.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;

import prilalio.common.util.DisplayUtils;

public class ChoiceAllPopupWindow extends PopupWindow implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  private SingleChoiceAdapter mAdapter;
  private SwitchCompat mSwitchCompat;
  private OnChoicesListener mOnChoicesListener;

  public ChoiceAllPopupWindow(Context context) {
    super(context, null, R.attr.listPopupWindowStyle);
    setWidth(DisplayUtils.getScreenWidth(context));
    // The popup is as wide as the screen and 45% of its height, for example 900 px on a 2000 px
    // tall screen. show uses this height to place it.
    setHeight((int) (DisplayUtils.getScreenHeight(context) * 0.45));
    // Focusable, with outside touches enabled and a background drawable set, so a tap outside the
    // popup dismisses it.
    setFocusable(true);
    setOutsideTouchable(true);
    setBackgroundDrawable(
        ContextCompat.getDrawable(context, R.drawable.dialog_bottom_background));

    View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_choice_all, null);
    ImageButton btnCancel = (ImageButton) contentView.findViewById(R.id.btnCancel);
    DrawableCompat.setTint(DrawableCompat.wrap(btnCancel.getDrawable()),
        ContextCompat.getColor(context, R.color.main_gray));
    btnCancel.setOnClickListener(this);

    View btnSubmit = contentView.findViewById(R.id.btnSubmit);
    btnSubmit.setOnClickListener(this);

    TextView tv_title = (TextView) contentView.findViewById(R.id.tv_pickerview_title);
    tv_title.setText("综合筛选");

    mSwitchCompat = (SwitchCompat) contentView.findViewById(R.id.switch_only_book_today);
    ListView mListView = (ListView) contentView.findViewById(R.id.lv_choice_item);
    mAdapter = new SingleChoiceAdapter(context,
        context.getResources().getStringArray(R.array.attractions_level));
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
    setContentView(contentView);
  }

  public void show(View top) {
    int[] location = new int[2];
    top.getLocationOnScreen(location);
    // Subtracting the popup height from the anchor's screen y puts the popup's bottom edge on the
    // anchor's top edge. An anchor at y=1500 with a 900 px popup places the popup at y=600.
    showAtLocation(top, Gravity.NO_GRAVITY, location[0], location[1] - getHeight());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnCancel:
        dismiss();
        break;
      case R.id.btnSubmit:
        if (mOnChoicesListener != null) {
          // The level passed is the adapter position, not the row text. If no listener is set, the
          // popup still closes.
          mOnChoicesListener.onChoices(mSwitchCompat.isChecked(), mAdapter.getCurrentSelected());
        }
        dismiss();
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Tapping the row that is already selected skips the adapter update and the redraw.
    if (mAdapter.getCurrentSelected() != position) {
      mAdapter.setCurrentSelected(position);
      mAdapter.notifyDataSetChanged();
    }
  }

  public void setOnChoicesListener(OnChoicesListener onChoicesListener) {
    mOnChoicesListener = onChoicesListener;
  }

  public interface OnChoicesListener {
    /**
     * Called only from the submit button, never on row taps.
     */
    void onChoices(boolean onlyBookToday, int level);
  }
}
