/*
 * Gives screens a fixed onCreate and helpers built on demand. Only when a subclass returns a
 * nonzero layout id is the content set and the init hooks run. The kit, UI helper and fragment kit
 * are each built on first get and then kept. setKit replaces the kit. Delayed runnables go through
 * the main-thread handler, which is emptied in onDestroy.
 */
package com.ralranix.agri.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralranix.agri.base.fragment.FragmentKit;
import com.ralranix.agri.common.impl.KitImpl;
import com.ralranix.agri.common.interfaces.IKit;
import com.ralranix.agri.common.utils.UIHelper;

/**
 * An Activity of the app's screens: its content comes from getLayoutId() (none when 0), then
 * initView, initListener and initData run in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private IKit kit;
    private UIHelper uiHelper;
    private FragmentKit fragmentKit;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With getLayoutId() left at 0, none of the three hooks run. A subclass that sets no
        // layout, such as SplashActivity, does its work in onCreate itself.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            initView(savedInstanceState);
            initListener(savedInstanceState);
            initData(savedInstanceState);
        }
    }

    public int getLayoutId() {
        return 0;
    }

    public void initView(@Nullable Bundle savedInstanceState) {
    }

    public void initListener(@Nullable Bundle savedInstanceState) {
    }

    public void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every pending message keeps runDelay runnables from running after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public IKit getKit() {
        if (kit == null) {
            // The kit is given the application context, not this activity.
            kit = new KitImpl(getApplicationContext());
        }
        return kit;
    }

    public void setKit(IKit kit) {
        this.kit = kit;
    }

    public UIHelper getUiHelper() {
        if (uiHelper == null) {
            uiHelper = new UIHelper(this);
        }
        return uiHelper;
    }

    public FragmentKit getFragmentKit() {
        if (fragmentKit == null) {
            fragmentKit = new FragmentKit(getSupportFragmentManager());
        }
        return fragmentKit;
    }

    public void runOnMainThread(Runnable runnable) {
        // runOnUiThread runs at once on the main thread; on any other thread it posts.
        runOnUiThread(runnable);
    }

    public void runDelay(Runnable runnable, long delay) {
        // delay is in milliseconds. The runnable is dropped if onDestroy comes first.
        handler.postDelayed(runnable, delay);
    }
}
