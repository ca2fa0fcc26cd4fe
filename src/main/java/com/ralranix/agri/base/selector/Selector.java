package com.ralranix.agri.base.selector;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The selected rows of a list by position. MODE_SINGLE keeps at most one, MODE_MULTI any number,
 * MODE_NONE none. invalidate() redraws the adapter it belongs to.
 */
public class Selector {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_NONE = 3;

    private final TreeSet<Integer> selected = new TreeSet<>();
    private int selectMode = MODE_SINGLE;
    private RecyclerView.Adapter<?> adapter;

    public Selector() {
    }

    public Selector(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    /** A selector in selectMode (MODE_SINGLE, MODE_MULTI or MODE_NONE) with no adapter. */
    public Selector(int selectMode) {
        setSelectMode(selectMode);
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        if (selectMode == MODE_NONE) {
            selected.clear();
        } else if (selectMode == MODE_SINGLE && selected.size() > 1) {
            Integer first = selected.first();
            selected.clear();
            selected.add(first);
        }
    }

    public void setSelected(int position, boolean isSelected) {
        if (!isSelected) {
            selected.remove(position);
            return;
        }
        if (selectMode == MODE_SINGLE) {
            selected.clear();
            selected.add(position);
        } else if (selectMode == MODE_MULTI) {
            selected.add(position);
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void clearSelections() {
        selected.clear();
    }

    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * The selected position, or -1 when none is selected.
     */
    public int getSingleSelectedPosition() {
        return selected.isEmpty() ? -1 : selected.first();
    }

    public void invalidate() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
