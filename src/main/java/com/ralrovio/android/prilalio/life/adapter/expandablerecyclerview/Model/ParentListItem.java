/*
 * Lets a parent row supply its child rows and its starting expanded state.
 */
package com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
