/*
 * Ties the activity's date picker field to the view found in the inflated layout when the binding
 * is built, and breaks that tie on unbind; the binding keeps its target only between the two
 * calls.
 */
package prilalio.common.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.common.R;

import prilalio.common.widget.calendar.DayPickerView;

/**
 * Binds the day picker to the activity's field; unbind nulls the field and can run only once.
 */
public class ChoiceDateActivity_ViewBinding<T extends ChoiceDateActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChoiceDateActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails with the quoted field description if the layout has no date_pickerView or it is not a
    // DayPickerView.
    target.mDatePickerView = Utils.findRequiredViewAsType(source, R.id.date_pickerView, "field 'mDatePickerView'", DayPickerView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDatePickerView = null;

    // Clearing the target is what makes a second unbind fail at the check above.
    this.target = null;
  }
}
