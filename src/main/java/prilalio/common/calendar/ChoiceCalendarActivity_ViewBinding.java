/*
 * Binds the calendar picker view of a ChoiceCalendarActivity on construction and clears it on
 * unbind.
 */
package prilalio.common.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.common.R;

import prilalio.common.widget.calendar.CalendarPickerView;

public class ChoiceCalendarActivity_ViewBinding<T extends ChoiceCalendarActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChoiceCalendarActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mCalendarPickerView = Utils.findRequiredViewAsType(source, R.id.mCalendarPickerView, "field 'mCalendarPickerView'", CalendarPickerView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCalendarPickerView = null;

    this.target = null;
  }
}
