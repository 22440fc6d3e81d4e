/*
 * Contract for a position-indexed item store: read all items or one, add or insert batches, remove
 * by item or position, and clear.
 */
package com.ralrovio.android.prilalio.life.adapter.base;

import java.util.ArrayList;
import java.util.Collection;

interface DataIO<D> {
    ArrayList<D> getAll();

    D getItem(int position);

    void add(D item);

    void addAll(D[] items);

    void addAll(Collection<D> collection);

    void insertAll(Collection<D> collection);

    void remove(D item);

    void remove(int position);

    void clear();
}
