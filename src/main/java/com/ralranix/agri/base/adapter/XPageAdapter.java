package com.ralranix.agri.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.ralranix.agri.base.selector.Selector;

/**
 * XAdapter over a paged list: rows inflated from layoutId (unless onCreateViewHolder is
 * overridden) and filled by fillData, taps reported to the OnItemTouchEventListener, selected
 * positions held by the selector.
 */
public class XPageAdapter<T, VH extends RVHolder> extends PagedListAdapter<T, VH> {
    private final int layoutId;
    private final Selector selector = new Selector(this);
    private OnItemTouchEventListener onItemTouchEventListener;

    public XPageAdapter(int layoutId, @NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        this.layoutId = layoutId;
    }

    public Selector getSelector() {
        return selector;
    }

    public void setOnItemTouchEventListener(OnItemTouchEventListener listener) {
        onItemTouchEventListener = listener;
    }

    public OnItemTouchEventListener getOnItemTouchEventListener() {
        return onItemTouchEventListener;
    }

    /**
     * The item at position, or null while its page is not loaded.
     */
    public T getItemAt(int position) {
        return getItem(position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutId > 0
                ? LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)
                : new FrameLayout(parent.getContext());
        RVHolder holder = new RVHolder(view);
        holder.setOnItemTouchEventListener(onItemTouchEventListener);
        return (VH) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        fillData(holder, position, getItem(position));
    }

    public void fillData(VH rvHolder, int position, T model) {
    }
}
