package com.ralranix.agri.base.adapter;

import android.view.View;

/**
 * An OnItemTouchEventListener whose callbacks do nothing until overridden.
 */
public abstract class OnSimpleItemTouchListener implements OnItemTouchEventListener {
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemChildClick(View view, int position) {
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
