/*
 * Runs a camera preview under a scan box and hands preview frames to a subclass decoder one at a
 * time. startCamera opens the camera, and the surface callbacks attach the preview whenever the
 * surface exists. startSpotAndShowRect asks for a single frame, and onPreviewFrame passes it to
 * processData on one worker thread. The answer comes back on the main thread, where a found code
 * ends spotting and anything else asks for the next frame. mSpotting and mDecoding keep at most
 * one decode in flight.
 */
package com.ralranix.agri.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview that decodes frames while spotting: each preview frame goes to processData on a
 * worker thread, and the first code found is reported to the delegate on the main thread.
 */
@SuppressWarnings("deprecation")
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    /** Average luma below this counts as dark. */
    private static final int DARK_THRESHOLD = 60;

    protected Camera mCamera;
    protected Delegate mDelegate;
    private final SurfaceView mPreview;
    private final ScanBoxView mScanBox;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so decodes never overlap and processData never runs against itself.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private boolean mSpotting = false;
    /**
     * True from handing a frame to the worker until its result is handled on the main thread;
     * frames that arrive meanwhile are dropped.
     */
    private boolean mDecoding = false;
    private boolean mSurfaceReady = false;
    /**
     * Null until the first frame is measured, so the first frame always reports its brightness.
     */
    private Boolean mLastDark = null;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBox = new ScanBoxView(context);
        mScanBox.setVisibility(View.GONE);
        addView(mScanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the back camera and starts its preview; a failure is reported to the delegate. */
    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera; throwing here
            // sends that case down the same error path.
            if (mCamera == null) throw new RuntimeException("no camera");
            // Without a surface yet, the preview display is attached later in surfaceCreated.
            if (mSurfaceReady) {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            }
            mCamera.startPreview();
        } catch (Exception e) {
            // Frees a half-opened camera so a later startCamera can try again.
            releaseCamera();
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // The callback is cleared before the preview stops so no further frame arrives;
                // errors from a dead camera are ignored and the field is cleared either way.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception ignore) {
            }
            mCamera = null;
        }
    }

    /** Shows the scan box and decodes preview frames until a code is found. */
    public void startSpotAndShowRect() {
        mScanBox.setVisibility(View.VISIBLE);
        mSpotting = true;
        // With no open camera nothing is requested here; surfaceCreated asks for the first frame
        // once the camera and surface exist.
        requestFrame();
    }

    public void stopSpot() {
        mSpotting = false;
        mScanBox.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (Exception ignore) {
        }
    }

    public void onDestroy() {
        stopCamera();
        // shutdownNow interrupts a running decode, and the cleared delegate keeps a late result
        // from reaching the owner.
        mDecoder.shutdownNow();
        mDelegate = null;
    }

    private void requestFrame() {
        if (mCamera != null && mSpotting) {
            // A one-shot callback delivers exactly one frame, so each further frame is asked for
            // again after the previous decode ends.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Drops frames that arrive while not spotting, while a decode runs, or after the camera is
        // released.
        if (!mSpotting || mDecoding || data == null || mCamera == null) return;
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        reportBrightness(data, width, height);
        mDecoding = true;
        mDecoder.execute(() -> {
            String result = null;
            try {
                // A decoder exception counts as no code found, so scanning goes on with the next
                // frame.
                result = processData(data, width, height);
            } catch (Exception ignore) {
            }
            final String found = result;
            mHandler.post(() -> {
                mDecoding = false;
                // If spotting stopped during the decode, the result is thrown away.
                if (!mSpotting) return;
                if (found != null && !found.isEmpty()) {
                    // Spotting stops before the delegate hears of the code, so each
                    // startSpotAndShowRect reports one code.
                    stopSpot();
                    if (mDelegate != null) mDelegate.onScanQRCodeSuccess(found);
                } else {
                    requestFrame();
                }
            });
        });
    }

    /** Samples the Y plane of an NV21 frame and reports when it turns dark or bright. */
    private void reportBrightness(byte[] data, int width, int height) {
        // In NV21 the first width*height bytes are luma; taking every tenth, a 640x480 frame gives
        // 30720 samples.
        int pixels = Math.min(width * height, data.length);
        if (pixels <= 0) return;
        long sum = 0;
        int count = 0;
        for (int i = 0; i < pixels; i += 10) {
            sum += data[i] & 0xFF;
            count++;
        }
        // Average luma on the 0-255 scale; only a change between dark and bright is reported.
        boolean dark = sum / count < DARK_THRESHOLD;
        if (mLastDark == null || mLastDark != dark) {
            mLastDark = dark;
            if (mDelegate != null) mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
    }

    /** Decodes one NV21 preview frame; returns the code's text, or null when none is found. */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                requestFrame();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    /** The square frame shown while spotting. */
    private static class ScanBoxView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The box is two thirds of the shorter side, centred: a 1080x1920 view gives side 720,
            // left 180, top 600.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
