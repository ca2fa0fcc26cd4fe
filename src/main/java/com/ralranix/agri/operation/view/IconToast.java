/*
 * Shows a short-lived icon-and-message overlay by adding a view directly to the WindowManager
 * rather than using a platform Toast. makeText lazily creates one shared instance and overwrites
 * its icon, text and duration, so every caller reuses the same window parameters and view. show
 * detaches any current view and adds it again. It then fills in the icon and message and posts a
 * runnable that removes the view after the duration in milliseconds. removeView and that runnable
 * share one Handler, so a removal cancels the pending timer.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ralranix.agri.operation.R;

public class IconToast {

    private Context mContext;
    private WindowManager mWindowManager;
    private String mToastContent = "";
    private int mToastIcon = 0;
    private int duration = 0;
    private int animStyleId = android.R.style.Animation_Toast;
    /**
     * Created once by makeText and kept for the life of the process, so the Context passed to
     * later makeText calls is not used.
     */
    private static IconToast single;
    private Handler mHandler;

    private View toastView;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Durations are milliseconds passed straight to Handler.postDelayed.
     */
    public static final int LENGTH_SHORT = 1000;
    public static final int LENGTH_LONG = 3500;

    private IconToast(Context context) {
        // The application context is kept when one exists, so the shared instance does not hold
        // the caller's context.
        Context ct = context.getApplicationContext();
        if (ct != null) {
            context = ct;
        }
        this.mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    private void init() {
        mWindowParams = new WindowManager.LayoutParams();
        final WindowManager.LayoutParams params = mWindowParams;
        // The overlay never takes focus or touch input, so input reaches the windows beneath it,
        // and the screen stays on while the overlay is shown. The width is a fixed 280 pixels.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.alpha = 1.0f;
        params.width = 280;
        params.y = -80;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.setTitle("ToastHelper");
        params.packageName = mContext.getPackageName();
        params.windowAnimations = animStyleId;
    }

    private View getDefaultToastView() {
        return LayoutInflater.from(mContext).inflate(R.layout.widget_image_toast, null);
    }

    public void show() {
        removeView();
        if (toastView == null) {
            toastView = getDefaultToastView();
        }
        mWindowParams.gravity = Gravity.CENTER_HORIZONTAL;
        mWindowManager.addView(toastView, mWindowParams);
        if (toastView != null) {
            // The icon and message are filled in after addView, and both ids must exist in any
            // view given to setView.
            ImageView  imageView = (ImageView) toastView.findViewById(R.id.tv_id);
            imageView.setImageResource(this.mToastIcon);
        }
        if (toastView != null) {
            TextView tv_msg = (TextView) toastView.findViewById(R.id.tv_message);
            tv_msg.setText(mToastContent);
        }
        if (mHandler == null) {
            // Created on the thread that makes the first show call, so the timed removal runs on
            // that thread's looper.
            mHandler = new Handler();
        }
        mHandler.postDelayed(timerRunnable, duration);
    }

    public void removeView() {
        // Acts only while the view is attached. A second removal, such as the timer firing after a
        // manual call, therefore does nothing.
        if (toastView != null && toastView.getParent() != null) {
            mWindowManager.removeView(toastView);
            mHandler.removeCallbacks(timerRunnable);
        }
    }

    private final Runnable timerRunnable = () -> removeView();

    public static IconToast makeText(Context context, @DrawableRes int drawRes, String content, int duration) {
        if (single == null) {
            single = new IconToast(context);
        }
        single.setDuration(duration)
                .setIcon(drawRes)
                .setContent(content);
        return single;
    }

    public static IconToast makeText(Context context, @DrawableRes int drawRes, String content) {
        return makeText(context, drawRes, content, LENGTH_SHORT);
    }

    public IconToast setIcon(@DrawableRes int icon) {
        this.mToastIcon = icon;
        return this;
    }

    public IconToast setContent(String content) {
        this.mToastContent = content;
        return this;
    }

    public IconToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Updates the shared params directly, so the new animation takes effect from the next addView
     * in show.
     */
    public IconToast setAnimation(int styleId) {
        this.animStyleId = styleId;
        mWindowParams.windowAnimations = styleId;
        return this;
    }

    /**
     * Detaches the current view first, so the old view is not left in the window once it is
     * replaced.
     */
    public IconToast setView(View view) {
        removeView();
        this.toastView = view;
        return this;
    }

}
