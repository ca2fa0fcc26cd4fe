/*
 * Provides a dialog whose view is built in code: a white vertical column holding a header row (an
 * optional closing button and a title) over a content frame. The views exist only after
 * onCreateView, so each setter stores its value in a field and also updates the live view when
 * there is one, and onCreateView reads the stored values back. Content given before the frame
 * exists is held as a View or a layout id and placed into the frame when onCreateView makes it.
 * Window size is set by applyLayout from onStart and from setFullScreen. Dismissal, including by
 * cancel, reaches the optional listener through onDismiss.
 */
package com.dorravia.support.design.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog made of a title line over a content frame. Subclasses call setContentView to fill the
 * frame, before or after super.onCreateView, and return the view super gave them. A full-screen dialog
 * fills the window; otherwise it is a centred card.
 */
public class XDialogFragment extends DialogFragment {
    /**
     * The view fields are null until onCreateView; each setter checks them before touching a view
     * and otherwise relies on the stored value being read later.
     */
    private ImageButton navigationView;
    private boolean navigationVisible = false;
    private int navigationIcon = 0;
    private LinearLayout rootView;
    private TextView titleView;
    private FrameLayout contentFrame;
    /**
     * Content waiting for the frame: a layout id (0 for none) or a View; when both are set, the
     * View wins in onCreateView.
     */
    private int contentLayout;
    private View pendingContentView;
    private CharSequence title;
    private boolean fullScreen = false;
    private DialogActionCallback callback;

    public DialogActionCallback getCallback() {
        return callback;
    }

    public void setCallback(DialogActionCallback callback) {
        this.callback = callback;
    }

    private Interface.OnDismissOrCancelListener onDismissOrCancelListener;

    public Interface.OnDismissOrCancelListener getOnDismissOrCancelListener() {
        return onDismissOrCancelListener;
    }

    public void setOnDismissOrCancelListener(Interface.OnDismissOrCancelListener listener) {
        this.onDismissOrCancelListener = listener;
    }

    /**
     * A cancelled dialog is dismissed too, so the listener hears of both here, once.
     */
    @Override
    public void onDismiss(@NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissOrCancelListener != null) {
            onDismissOrCancelListener.onDismissOrCancel();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The platform title bar is dropped because the header row built in onCreateView shows the
        // title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new LinearLayout(inflater.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        titleView = new TextView(inflater.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        // Only null hides the title; an empty string still leaves a padded, visible line.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        navigationView = new ImageButton(inflater.getContext());
        navigationView.setBackgroundColor(Color.TRANSPARENT);
        if (navigationIcon != 0) navigationView.setImageResource(navigationIcon);
        navigationView.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);
        // dismissAllowingStateLoss lets this button close the dialog even after the host's state
        // has been saved.
        navigationView.setOnClickListener(v -> dismissAllowingStateLoss());
        header.addView(navigationView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1: the title takes all of the header width the button leaves.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rootView.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame = new FrameLayout(inflater.getContext());
        // Height 0 with weight 1 gives the frame whatever height the header leaves in the column.
        rootView.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (pendingContentView != null) {
            contentFrame.addView(pendingContentView);
            // Cleared so the same View is not added a second time if the view is created again.
            pendingContentView = null;
        } else if (contentLayout != 0) inflater.inflate(contentLayout, contentFrame, true);
        return rootView;
    }

    /**
     * Inflates layoutId into the content frame; returns the content view. Called before
     * super.onCreateView, it keeps layoutId for the frame that onCreateView makes, and returns null.
     */
    public View setContentView(@NonNull LayoutInflater inflater, @LayoutRes int layoutId) {
        // Before onCreateView the id is only stored; a View already pending still takes precedence
        // over it.
        if (contentFrame == null) {
            contentLayout = layoutId;
            return null;
        }
        // With attachToRoot true, inflate returns the root it attached to, so the caller receives
        // the content frame; existing children are kept, so repeated calls stack layouts.
        return inflater.inflate(layoutId, contentFrame, true);
    }

    public void setContentView(@NonNull View view) {
        if (contentFrame == null) {
            // contentLayout is reset so that a layout id set earlier is not inflated as well.
            pendingContentView = view;
            contentLayout = 0;
            return;
        }
        // Once the frame exists, the new view replaces all earlier content.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    /** The button before the title, which closes the dialog; hidden unless set visible. */
    public void setNavigationVisible(boolean visible) {
        navigationVisible = visible;
        if (navigationView != null) navigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationIcon(@DrawableRes int icon) {
        navigationIcon = icon;
        // A zero icon is only stored; the button keeps its current image.
        if (navigationView != null && icon != 0) navigationView.setImageResource(icon);
    }

    public void setTitle(@StringRes int titleId) {
        // requireContext throws when the fragment is not attached, so this overload works only
        // while attached.
        setTitle(requireContext().getString(titleId));
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        applyLayout();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyLayout();
    }

    private void applyLayout() {
        Dialog dialog = getDialog();
        // Before the dialog exists (for example when setFullScreen is called early) this does
        // nothing; onStart applies the layout once the window is there.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        // A transparent window background means only the root's own white background is painted.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // 360 dp capped at the screen width: at density 3 that is 1080 px, so a 720 px wide
            // screen gives 720.
            int width = (int) (360 * getResources().getDisplayMetrics().density);
            window.setLayout(Math.min(width, getResources().getDisplayMetrics().widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows this dialog under its class's simple name; does nothing without a manager.
     */
    public void show(@Nullable FragmentManager manager) {
        if (manager != null) {
            // With the class name as tag, two dialogs of one class share the same tag.
            show(manager, getClass().getSimpleName());
        }
    }
}
