/*
 * Base for one bottom sheet row. It inflates its row view once, at construction, through the
 * subclass's onCreateView. It keeps an integer id and a checked flag, and forwards row clicks to
 * one replaceable listener that receives the item itself.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BottomSheetItem {
    private int id;
    private boolean checked;
    private View view;
    private OnClickListener onClickListener;

    /**
     * onCreateView runs here, before any subclass constructor body or field initializer. The
     * vertical LinearLayout is never attached; it only gives inflation a parent for layout
     * parameters.
     */
    BottomSheetItem(Context context, int id) {
        LinearLayout dummyContainer = new LinearLayout(context);
        dummyContainer.setOrientation(LinearLayout.VERTICAL);
        this.id = id;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = onCreateView(inflater, dummyContainer);
        // The listener is read at click time, so it can be set after construction, as the sheets
        // do in show().
        view.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(BottomSheetItem.this);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only records the flag; subclasses override this to update their view too.
     */
    public BottomSheetItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public BottomSheetItem setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public int getId() {
        return id;
    }

    public View getView() {
        return view;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public interface OnClickListener {
        void onClick(BottomSheetItem item);
    }
}
