/*
 * Builds and shows a bottom sheet list whose rows can be selected one at a time or, in multi mode,
 * toggled independently. Setters return the builder for chaining. show() stacks an optional title
 * and the item views in a vertical container, wires every row click to the shared selection map,
 * and opens the dialog. Selection is keyed by item id, so items sharing an id select together.
 * After each change every item's checked flag is rewritten from the map, and the listener gets the
 * selected items in insertion order.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xa.xdk.common.Res;
import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.util.OperationRes;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetList {
    private BottomSheetItem.OnClickListener onItemClickListener;
    private OnSelectionChangedListener onSelectionChangedListener;
    private Context context;
    private String title;
    private List<BottomSheetItem> items = new ArrayList<>();
    /**
     * Item id to selected flag; ids never put here read as false.
     */
    private SparseBooleanArray selections = new SparseBooleanArray();
    private boolean multiMode = false;
    /**
     * Only consulted in single-choice mode; multi mode never dismisses on click.
     */
    private boolean clickAndDismiss = true;

    BottomSheetList(Context context) {
        this.context = context;
    }

    public static BottomSheetMenu of(Context context) {
        return new BottomSheetMenu(context);
    }

    public BottomSheetList setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The string is resolved at call time through Res.
     */
    public BottomSheetList setTitle(@StringRes int titleRes) {
        this.title = Res.INSTANCE.getString(titleRes);
        return this;
    }

    public BottomSheetList setOnItemClickListener(BottomSheetItem.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public BottomSheetList setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
        return this;
    }

    public BottomSheetList setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public BottomSheetList setClickAndDismiss(boolean clickAndDismiss) {
        this.clickAndDismiss = clickAndDismiss;
        return this;
    }

    /**
     * Null items are ignored.
     */
    public BottomSheetList addItem(BottomSheetItem item) {
        if (item != null) {
            this.items.add(item);
        }
        return this;
    }

    private boolean isSelected(int id) {
        return selections.get(id);
    }

    /**
     * Applied as the container height in show(): a pixel size or a LayoutParams constant.
     */
    private int bottomSheetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BottomSheetList setBottomSheetHeight(int bottomSheetHeight) {
        this.bottomSheetHeight = bottomSheetHeight;
        return this;
    }

    /**
     * Each call creates a new dialog and container, and replaces every item's click listener with
     * one bound to that dialog.
     */
    public BottomSheetDialog show() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(R.color.operation_color_backgroundDark);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSheetHeight));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        container.setDividerDrawable(OperationRes.INSTANCE.getDrawable(R.drawable.base_shape_divider_horizontal));
        // The title row is added only when a title was set; its height comes from
        // operation_dimen_item_height_2x.
        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.operation_color_background));
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.operation_color_text_enabled));
            tvTitle.setTextSize(14);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(title);
            container.addView(tvTitle, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.operation_dimen_item_height_2x)));
        }

        for (BottomSheetItem item : items) {
            // The item listener runs before the selection update, so inside it isChecked() still
            // reports the old state.
            item.setOnClickListener(v -> {
                if (this.onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
                if (this.multiMode) {
                    //选中效果：选中的item加√，选中的多个
                    this.selections.append(v.getId(), !isSelected(v.getId()));
                    onSelectionChanged();
                } else {
                    //选择效果：选中的item加√，选中的只有一个
                    this.selections.clear();
                    this.selections.put(v.getId(), true);
                    onSelectionChanged();
                    if (this.clickAndDismiss) {
                        dialog.dismiss();
                    }
                }

            });
            container.addView(item.getView());
        }
        dialog.setContentView(container);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Once shown, the Material sheet's own design_bottom_sheet frame is made transparent, so
        // only the container's background shows.
        dialog.setOnShowListener(d -> {
            BottomSheetDialog dd = (BottomSheetDialog) d;
            View bottomSheet = dd.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(OperationRes.INSTANCE.getColor(R.color.operation_color_transparent));
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Checked states are synced from the map first; then the selected list is built in item order
     * for the listener.
     */
    private void onSelectionChanged() {
        for (BottomSheetItem item : items) {
            item.setChecked(isSelected(item.getId()));
        }
        if (onSelectionChangedListener != null) {
            List<BottomSheetItem> selectItems = new ArrayList<>();
            for (BottomSheetItem item : items) {
                if (isSelected(item.getId())) {
                    selectItems.add(item);
                }
            }
            onSelectionChangedListener.onSelectionChanged(selectItems);
        }
    }

    /**
     * Presets selection for the first item with this id, without notifying the selection listener;
     * an id not among the items is ignored.
     */
    public BottomSheetList setChecked(int itemId, boolean checked) {
        for (BottomSheetItem item : items) {
            if (item.getId() == itemId) {
                selections.put(itemId, checked);
                item.setChecked(checked);
                break;
            }
        }
        return this;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<BottomSheetItem> selectedItems);
    }
}
