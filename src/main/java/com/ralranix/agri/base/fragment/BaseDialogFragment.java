/*
 * A nonzero getLayoutId() makes onCreateView stack a Toolbar, a hidden one-line shadow and the
 * inflated content in a vertical LinearLayout; zero leaves the view to the superclass and builds
 * no bar. setTitle stores the title in a field, so a title set before the view exists reaches the
 * bar when it is built. setFullScreen and onStart both size the window, because the window may not
 * exist yet when the setter runs. Posted and delayed work runs on the main thread and is dropped
 * in onDestroy; the kit, UI helper and fragment kit are built on first use.
 */
package com.ralranix.agri.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import com.ralranix.agri.common.impl.KitImpl;
import com.ralranix.agri.common.interfaces.IKit;
import com.ralranix.agri.common.utils.UIHelper;

/**
 * A dialog of the app's screens. Its view is inflated from getLayoutId() under a top bar (the title, with an
 * optional shadow line); initView, initListener and initData then run in that order with the inflater and the
 * root view. A full-screen dialog fills the window.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private IKit kit;
    private UIHelper uiHelper;
    private FragmentKit fragmentKit;
    /**
     * Kept from onCreateView so the init hooks get the same inflater.
     */
    private LayoutInflater inflater;
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Zero means no bar: the top-bar getters report false and its setters do nothing.
     */
    public int getLayoutId() {
        return 0;
    }

    public void initView(@NonNull LayoutInflater inflater, @NonNull View container, @Nullable Bundle savedInstanceState) {
    }

    public void initListener(@NonNull LayoutInflater inflater, @NonNull View container, @Nullable Bundle savedInstanceState) {
    }

    public void initData(@NonNull LayoutInflater inflater, @NonNull View container, @Nullable Bundle savedInstanceState) {
    }

    private Toolbar topBar;
    private View topBarShadow;
    private boolean fullScreen = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        if (getLayoutId() != 0) {
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            topBar = new Toolbar(inflater.getContext());
            topBar.setTitle(title);
            root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            topBarShadow = new View(inflater.getContext());
            topBarShadow.setBackgroundColor(0x33000000);
            topBarShadow.setVisibility(View.GONE);
            // The line is as tall as the density in whole pixels, at least one: density 2.75 gives
            // 2 px, and 0.75 casts to 0 and becomes 1.
            root.addView(topBarShadow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.max(1, (int) inflater.getContext().getResources().getDisplayMetrics().density)));
            // Inflated against root for its layout params but not attached; the params passed next
            // replace them, and height 0 with weight 1 gives the content all the height left below
            // the bar.
            View content = inflater.inflate(getLayoutId(), root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            return root;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private CharSequence title;

    /** The bar above the content, showing the title; null before the view exists. */
    public Toolbar getTopBar() {
        return topBar;
    }

    public boolean getTopBarVisible() {
        return topBar != null && topBar.getVisibility() == View.VISIBLE;
    }

    public void setTopBarVisible(boolean visible) {
        if (topBar != null) topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getTopBarShadowVisible() {
        return topBarShadow != null && topBarShadow.getVisibility() == View.VISIBLE;
    }

    public void setTopBarShadowVisible(boolean visible) {
        if (topBarShadow != null) topBarShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (topBar != null) topBar.setTitle(title);
    }

    public void setTitle(int titleId) {
        setTitle(requireContext().getString(titleId));
    }

    /** Shows this dialog under its class's simple name; does nothing without a manager. */
    public void show(@Nullable androidx.fragment.app.FragmentManager manager) {
        if (manager != null) {
            show(manager, getClass().getSimpleName());
        }
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** A full-screen dialog's window fills the screen. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        applyWindowSize();
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog and its window exist, which setFullScreen alone may have found
        // missing.
        applyWindowSize();
    }

    private void applyWindowSize() {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (fullScreen && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the view's context when a subclass's onCreateView did not run this one.
        LayoutInflater layoutInflater = inflater != null ? inflater : LayoutInflater.from(view.getContext());
        initView(layoutInflater, view, savedInstanceState);
        initListener(layoutInflater, view, savedInstanceState);
        initData(layoutInflater, view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post, so runDelay and safeUI blocks never run after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public IKit getKit() {
        if (kit == null) {
            // Given the application context, not the fragment's.
            kit = new KitImpl(requireContext().getApplicationContext());
        }
        return kit;
    }

    public void setKit(IKit kit) {
        this.kit = kit;
    }

    public UIHelper getUiHelper() {
        if (uiHelper == null) {
            // Gets the fragment's own context rather than the application's, and is reused on
            // later calls.
            uiHelper = new UIHelper(requireContext());
        }
        return uiHelper;
    }

    /**
     * The fragments inside this one's view.
     */
    public FragmentKit getFragmentKit() {
        if (fragmentKit == null) {
            fragmentKit = new FragmentKit(getChildFragmentManager());
        }
        return fragmentKit;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread: runs at once, before this method returns.
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void runDelay(Runnable runnable, long delay) {
        // delay is in milliseconds; the post is dropped if onDestroy comes first.
        handler.postDelayed(runnable, delay);
    }

    /**
     * Runs block on the main thread while this fragment is added; dropped otherwise.
     */
    public void safeUI(kotlin.jvm.functions.Function0<kotlin.Unit> block) {
        if (isAdded()) {
            handler.post(() -> {
                // Checked again when the post runs, since the fragment may be removed in between.
                if (isAdded()) {
                    block.invoke();
                }
            });
        }
    }

    /**
     * Dismisses this dialog.
     */
    public void close() {
        // Allowing state loss avoids the exception a plain dismiss throws after state is saved.
        dismissAllowingStateLoss();
    }
}
