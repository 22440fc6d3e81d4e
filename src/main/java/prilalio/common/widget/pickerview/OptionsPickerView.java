/*
 * Shows a bottom dialog of up to three NumberPicker wheels labelled from option lists; the
 * constructor builds the whole view tree in code, and setPicker loads one, two or three levels.
 * With linkage on, turning a wheel reloads the wheels to its right with the children of the chosen
 * entry and puts them back on their first entry. The confirm button reports each wheel's index,
 * with 0 for a level not loaded, and then dismisses. setValues is the one place that fills a
 * wheel.
 */
package prilalio.common.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen that picks one option from a list, or an option and one of
 * its sub-options, on wheels; "确定" hands the chosen indexes to the listener.
 */
public class OptionsPickerView<T> extends Dialog {

    private final TextView titleView;
    private final LinearLayout wheels;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private final TextView labelBefore;
    private final TextView labelAfter;
    private List<T> options1 = new ArrayList<>();
    /**
     * Row i of options2 holds the sub-options of entry i of options1, and options3.get(i).get(j)
     * holds those of sub-option j. Linked wheels index these lists by the chosen entries, so each
     * level needs at least as many rows as its parent has entries.
     */
    private List<? extends List<T>> options2;
    private List<? extends List<? extends List<T>>> options3;
    private boolean linkage;
    private OnOptionsSelectListener onOptionsSelectListener;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12dp converted to pixels, used as the left padding of the title bar.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        titleView = new TextView(context);
        titleView.setText(title);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOptionsSelectListener != null) {
                    // Wheel values are list indexes, because setValues fixes each wheel's range to
                    // 0..size-1. For example, picking the third entry of a single list reports (2,
                    // 0, 0).
                    onOptionsSelectListener.onOptionsSelect(wheel1.getValue(),
                            options2 == null ? 0 : wheel2.getValue(), options3 == null ? 0 : wheel3.getValue());
                }
                dismiss();
            }
        });
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, 0, 0, 0);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);

        wheel1 = new NumberPicker(context);
        // Keeps the wheel's text field from taking focus, so values are picked by scrolling and
        // cannot be typed.
        wheel1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (options2 != null && linkage) {
                    setValues(wheel2, options2.get(newVal));
                    if (options3 != null) {
                        // A first-level entry with no third-level groups gets a blank third wheel
                        // instead of an index error.
                        setValues(wheel3, options3.get(newVal).isEmpty() ? new ArrayList<T>() : options3.get(newVal).get(0));
                    }
                }
            }
        });
        wheel2 = new NumberPicker(context);
        wheel2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel2.setVisibility(View.GONE);
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (options3 != null && linkage) {
                    setValues(wheel3, options3.get(wheel1.getValue()).get(newVal));
                }
            }
        });
        wheel3 = new NumberPicker(context);
        wheel3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel3.setVisibility(View.GONE);
        labelBefore = new TextView(context);
        labelAfter = new TextView(context);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(labelBefore);
        wheels.addView(wheel1);
        wheels.addView(wheel2);
        wheels.addView(wheel3);
        wheels.addView(labelAfter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleBar);
        layout.addView(wheels);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets up one wheel only: clears the second level, so confirm reports 0 for it, and hides the
     * second wheel.
     */
    public void setPicker(List<T> options) {
        options1 = options;
        options2 = null;
        setValues(wheel1, options);
        wheel2.setVisibility(View.GONE);
    }

    public void setItems(List<T> options) {
        setPicker(options);
    }

    public void setPickerData(List<T> options) {
        setPicker(options);
    }

    public void setOptionsData(List<T> options) {
        setPicker(options);
    }

    /**
     * Two wheels: options and the sub-options of each; with linkage the second wheel shows the
     * sub-options of the option chosen on the first, otherwise those of the first option.
     */
    public void setPicker(List<T> options, List<? extends List<T>> subOptions, boolean linkage) {
        options1 = options;
        options2 = subOptions;
        options3 = null;
        this.linkage = linkage;
        setValues(wheel1, options);
        // An empty sub-option list gives the second wheel a single blank entry; without linkage
        // this first row stays on the wheel whatever the first wheel shows.
        setValues(wheel2, subOptions.isEmpty() ? new ArrayList<T>() : subOptions.get(0));
        wheel2.setVisibility(View.VISIBLE);
        wheel3.setVisibility(View.GONE);
    }

    /**
     * Three wheels: options, their sub-options and the sub-options' own, linked like two wheels.
     */
    public void setPicker(List<T> options, List<? extends List<T>> subOptions, List<? extends List<? extends List<T>>> thirdOptions, boolean linkage) {
        setPicker(options, subOptions, linkage);
        options3 = thirdOptions;
        setValues(wheel3, thirdOptions.isEmpty() || thirdOptions.get(0).isEmpty() ? new ArrayList<T>() : thirdOptions.get(0).get(0));
        wheel3.setVisibility(View.VISIBLE);
    }

    public void setLinkedItems(List<T> options, List<? extends List<T>> subOptions, boolean linkage) {
        setPicker(options, subOptions, linkage);
    }

    public void setCyclic(boolean cyclic) {
        wheel1.setWrapSelectorWheel(cyclic);
        wheel2.setWrapSelectorWheel(cyclic);
        wheel3.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        if (option1 >= 0 && option1 < options1.size()) {
            wheel1.setValue(option1);
            // NumberPicker.setValue does not fire the change listener, so the linked wheels are
            // reloaded here the way onValueChange would reload them. An index outside options1 is
            // ignored.
            if (options2 != null && linkage) {
                setValues(wheel2, options2.get(option1));
                if (options3 != null) {
                    setValues(wheel3, options3.get(option1).isEmpty() ? new ArrayList<T>() : options3.get(option1).get(0));
                }
            }
        }
    }

    public void setSelectedOption(int option1) {
        setSelectOptions(option1);
    }

    /**
     * Writes the title bar's own text view, because the window is created without a title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Text shown before and after the wheels, such as a unit.
     */
    public void setLabels(String before, String after) {
        labelBefore.setText(before);
        labelAfter.setText(after);
    }

    /**
     * Changes only the title and the side labels; the wheels' text keeps its size.
     */
    public void setTextSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        labelBefore.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        labelAfter.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        onOptionsSelectListener = listener;
    }

    private void setValues(NumberPicker wheel, List<T> options) {
        // The array always has at least one slot. An empty list yields one blank label, so the
        // range 0..0 stays valid. Options implementing IPickerViewData supply their own text; any
        // other option shows String.valueOf, so a null option shows "null".
        String[] values = new String[Math.max(1, options.size())];
        values[0] = "";
        for (int i = 0; i < options.size(); i++) {
            T option = options.get(i);
            values[i] = option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option);
        }
        // The old labels are cleared before the range changes, so the wheel never reads a label
        // array shorter than its new range. The new labels are set once min and max match them,
        // and the wheel returns to its first entry.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3);
    }
}
