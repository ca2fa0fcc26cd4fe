/*
 * Decodes a whole NV21 preview frame with ZXing's MultiFormatReader, which is set once to try
 * harder and to read text as UTF-8. processData tries the hybrid binarizer first; when that
 * throws, it tries the global-histogram binarizer. It returns the text from whichever attempt
 * succeeds, or null.
 */
package com.ralranix.agri.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.ralranix.agri.qrcode.core.QRCodeView;

import java.util.EnumMap;
import java.util.Map;

/**
 * QRCodeView that decodes frames with ZXing.
 */
public class ZXingView extends QRCodeView {
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mReader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // The crop covers the whole frame and is not mirrored; only the luma bytes are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (Exception ignore) {
            }
        } finally {
            // Resets the reader after every attempt so no state from this frame carries into the
            // next.
            mReader.reset();
        }
        return result == null ? null : result.getText();
    }
}
