package prilalio.common.listener;

/**
 * An option selected in a choice dialog: its position and the option itself.
 */
public interface OnItemSelectedListener {

    /**
     * option is passed as Object, and the receiver casts it to the option type.
     */
    void onItemSelected(int position, Object option);
}
