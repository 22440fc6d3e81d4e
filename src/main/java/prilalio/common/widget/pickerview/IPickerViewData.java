package prilalio.common.widget.pickerview;

/**
 * An option that gives the label a picker wheel shows for it.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
