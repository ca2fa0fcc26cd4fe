package com.ralranix.agri.base.adapter;

import android.view.View;

/**
 * Taps on a list row, on a registered child view of the row, and long presses on the row.
 */
public interface OnItemTouchEventListener {
    void onItemClick(View view, int position);

    void onItemChildClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
