/*
 * A frame layout that can swap its content for a loading view and back. The loading view is the
 * first child tagged "loading", or a layout inflated and centred on the first show(). show() hides
 * every other child and reveals the loading view, and hide() does the opposite. The appearing and
 * disappearing transitions use fades.
 */
package com.ralranix.agri.mapping.ui.widget;

import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.agri.mapping.R;

public class LoadingFrameLayout extends FrameLayout {
    /**
     * Kept so a message set before the loading view exists is applied when show() inflates it.
     */
    private String message = "";

    public LoadingFrameLayout(Context context) {
        this(context, null);
    }

    public LoadingFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private View viewLoading;

    public LoadingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only the first tagged child is adopted. It starts invisible at runtime but
                // visible in the layout editor, so it shows up in previews.
                if (viewLoading == null && "loading".equals(child.getTag())) {
                    viewLoading = child;
                    viewLoading.setVisibility(isInEditMode() ? VISIBLE : INVISIBLE);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(LayoutTransition.APPEARING,
                AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_in));
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING,
                AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_out));
        this.setLayoutTransition(layoutTransition);
    }

    /**
     * An adopted tagged child must contain the message TextView id, otherwise tvLoading is null
     * here.
     */
    public void setMessage(String message){
        this.message = message;
        if(viewLoading != null) {
            TextView tvLoading = viewLoading.findViewById(R.id.mapping_tv_loading_message);
            tvLoading.setText(message);
        }
    }

    public void show() {
        FrameLayout.LayoutParams params;
        if (viewLoading == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            viewLoading = LayoutInflater.from(getContext())
                    .inflate(R.layout.mapping_layout_loading, this, false);
            TextView tvLoading = viewLoading.findViewById(R.id.mapping_tv_loading_message);
            tvLoading.setText(message);
            if (viewLoading != null) {
                addView(viewLoading, params);
            }
        }
        // Every child except the loading view is made INVISIBLE, so it keeps its space in the
        // layout.
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(viewLoading)) {
                    child.setVisibility(INVISIBLE);
                }
            }
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(VISIBLE);
        }
    }

    /**
     * Every other child is set VISIBLE, whatever its visibility was before show(), so a child that
     * was hidden beforehand becomes visible too.
     */
    public void hide() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(viewLoading)) {
                    child.setVisibility(VISIBLE);
                }
            }
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(INVISIBLE);
        }
    }
}
