package prilalio.common.listener;

/**
 * An item chosen in a list or dialog: its position and the item itself.
 */
public interface OnItemDataListener {

    /**
     * data is passed as Object, and the receiver casts it to the item type.
     */
    void onItemData(int position, Object data);
}
