// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter): the members this app calls.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * A list of groups, each shown as an optional header, its children and an optional footer, one
 * after the other. Subclasses give the counts, the layouts and the binding of each kind of row.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected final Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /**
     * Redraws the whole list after the groups changed.
     */
    public void changeDataSet() {
        notifyDataSetChanged();
    }

    private int groupSize(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += groupSize(group);
        }
        return count;
    }

    /**
     * The row at position as {kind, group, child}; child is -1 for a header or a footer.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int size = groupSize(group);
            if (position < start + size) {
                int offset = position - start;
                if (hasHeader(group)) {
                    if (offset == 0) {
                        return new int[]{TYPE_HEADER, group, -1};
                    }
                    offset--;
                }
                if (offset < getChildrenCount(group)) {
                    return new int[]{TYPE_CHILD, group, offset};
                }
                return new int[]{TYPE_FOOTER, group, -1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // A row's type is only its kind, so the layout callbacks always receive TYPE_HEADER,
        // TYPE_FOOTER or TYPE_CHILD, whereas the library asks getHeaderViewType, getFooterViewType
        // and getChildViewType, which a subclass may override to give several layouts.
        return locate(position)[0];
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int[] row = locate(position);
        if (row[0] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, row[1]);
        } else if (row[0] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, row[1]);
        } else {
            onBindChildViewHolder(holder, row[1], row[2]);
        }
    }
}
