package prilalio.common.listener;

/**
 * The item click callback under the name some screens implement; it is an {@link ItemClickListener}.
 */
public interface OnItemClickListener extends ItemClickListener {
}
