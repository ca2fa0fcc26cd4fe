/*
 * Builds a confirmation dialog on top of XDialogFragment. Callers set an optional icon and a
 * message, and onCreateView turns them into a column of icon, centred message and a row of
 * buttons, which it hands to setContentView. The Yes button is always added; the No button is
 * added only while hasNoButton returns true, which subclasses may override to drop it. Each button
 * dismisses the dialog and then reports to the callback stored on XDialogFragment, if one is set.
 */
package com.dorravia.support.design.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An icon, a message and Yes / No buttons; either button closes the dialog and tells the
 * callback.
 */
public class ConfirmDialogFragment extends XDialogFragment {
    /**
     * Zero means no icon: onCreateView adds an ImageView only for a non-zero resource.
     */
    @DrawableRes
    private int icon = 0;
    private CharSequence message = "";

    /**
     * Both setters only store the value and return this for chaining; the value is read once in
     * onCreateView, so a change made after the view exists is not shown.
     */
    public ConfirmDialogFragment setIcon(@DrawableRes int icon) {
        this.icon = icon;
        return this;
    }

    public ConfirmDialogFragment setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    protected boolean hasNoButton() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Calling super first creates the content frame, so setContentView below puts the column
        // straight into it, replacing anything already there.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels, truncated; at density 2.625 that is 42 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        if (icon != 0) {
            ImageView iconView = new ImageView(inflater.getContext());
            iconView.setImageResource(icon);
            content.addView(iconView);
        }
        TextView messageView = new TextView(inflater.getContext());
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding, 0, padding);
        content.addView(messageView);
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (hasNoButton()) {
            Button no = new Button(inflater.getContext());
            no.setText(android.R.string.cancel);
            // Dismiss comes first, so the dialog is already closing when the callback runs; with
            // no callback set, the click only closes it.
            no.setOnClickListener(v -> {
                dismiss();
                if (getCallback() != null) {
                    getCallback().onNo(this);
                }
            });
            // Width 0 with weight 1 splits the row evenly: two buttons take half each, and a lone
            // Yes takes the whole row.
            buttons.addView(no, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        Button yes = new Button(inflater.getContext());
        yes.setText(android.R.string.ok);
        yes.setOnClickListener(v -> {
            dismiss();
            if (getCallback() != null) {
                getCallback().onYes(this);
            }
        });
        buttons.addView(yes, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        return root;
    }
}
