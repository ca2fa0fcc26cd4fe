// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.util.MultiTypeDelegate): the members this app calls.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Gives each item of a BaseQuickAdapter a type, through getItemType, and each type its layout,
 * through registerItemType.
 */
public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public final int getDefItemViewType(List<T> data, int position) {
        T item = data.get(position);
        return item != null ? getItemType(item) : 0;
    }

    public final int getLayoutId(int viewType) {
        int layout = layouts.get(viewType, 0);
        if (layout == 0) {
            throw new IllegalArgumentException("no layout registered for item type " + viewType);
        }
        return layout;
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }
}
