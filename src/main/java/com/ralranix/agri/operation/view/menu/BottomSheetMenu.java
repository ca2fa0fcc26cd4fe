/*
 * Builds and shows a bottom sheet of action rows with an optional centered title. show() stacks
 * the title and each item's view in a vertical container with dividers, and routes every row click
 * to the single item listener. It then dismisses the dialog, so any click ends the sheet. There is
 * no selection state, and the container always wraps its content.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;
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

public class BottomSheetMenu {
    private BottomSheetItem.OnClickListener onItemClickListener;
    private Context context;
    private List<BottomSheetItem> items = new ArrayList<>();
    private String title;

    BottomSheetMenu(Context context) {
        this.context = context;
    }

    /**
     * Same result as BottomSheet.ofMenu.
     */
    public static BottomSheetMenu of(Context context) {
        return new BottomSheetMenu(context);
    }

    public BottomSheetMenu addItem(BottomSheetItem item) {
        if (item != null) {
            this.items.add(item);
        }
        return this;
    }

    /**
     * Only a string resource is accepted; it is resolved at call time through Res, and the title
     * row is skipped while no title is set.
     */
    public BottomSheetMenu setTitle(@StringRes int title) {
        this.title = Res.INSTANCE.getString(title);
        return this;
    }

    public BottomSheetMenu setOnItemClickListener(BottomSheetItem.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public BottomSheetDialog show() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        container.setDividerDrawable(OperationRes.INSTANCE.getDrawable(R.drawable.base_shape_divider_horizontal));
        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.operation_color_text_enabled));
            tvTitle.setTextSize(14);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(title);
            container.addView(tvTitle, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.operation_dimen_item_height_2x)));
        }

        for (BottomSheetItem item : items) {
            // Dismissal happens after the listener returns, and also when no listener was set.
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
                dialog.dismiss();
            });
            container.addView(item.getView());
        }
        dialog.setContentView(container);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // After showing, the Material frame around the content is made transparent, so the rows
        // sit on the container without the frame's default background.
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
}
