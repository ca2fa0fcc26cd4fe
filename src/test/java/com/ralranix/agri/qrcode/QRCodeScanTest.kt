/*
 * Runs a QR scan from start to finish under Robolectric. QRCodeScan starts QRCodeActivity for a
 * result from a host activity. A preview frame holding an encoded QR code is fed straight into the
 * scanner's ZXingView, and the scanner's result intent is handed back to the host so that the
 * onScan callback receives the text.
 */
package com.ralranix.agri.qrcode

import android.hardware.Camera
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ralranix.agri.qrcode.core.QRCodeView
import com.ralranix.agri.qrcode.zxing.ZXingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A scan started from a screen opens the scanner; a camera frame holding a QR code ends
 * it with the code, which comes back to the screen's callback.
 */
@RunWith(RobolectricTestRunner::class)
class QRCodeScanTest {
    /** An NV21 frame whose Y plane is the QR code of [text], black on white. */
    private fun frame(text: String, size: Int): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // NV21 holds a full-size Y plane followed by chroma at half resolution in both axes, so it
        // needs size*size*3/2 bytes: 86400 for a size of 240. Filling with 128 makes the chroma
        // neutral, so only luminance carries the code.
        val data = ByteArray(size * size * 3 / 2) { 128.toByte() }
        for (y in 0 until size) for (x in 0 until size) {
            // BitMatrix is indexed as (x, y) and true marks a dark module. A dark module is
            // written as luminance 0 and a light one as 255.
            data[y * size + x] = if (matrix.get(x, y)) 0 else 255.toByte()
        }
        return data
    }

    @Test
    fun frameWithACodeReturnsItToTheCaller() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var scanned: String? = null
        QRCodeScan().onScan { scanned = it }.startScan(host)
        ShadowLooper.idleMainLooper()
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(QRCodeActivity::class.java.name, request.intent.component?.className)

        val scanner = Robolectric.buildActivity(QRCodeActivity::class.java, request.intent).setup().get()
        val view = scanner.findViewById<ZXingView>(R.id.qr_code_zing_view)!!
        // The camera is taken from QRCodeView's private mCamera field by reflection, so its
        // preview size can be set to the 240x240 of the frame passed next.
        val field = QRCodeView::class.java.getDeclaredField("mCamera").apply { isAccessible = true }
        val camera = field.get(view) as Camera
        camera.parameters = camera.parameters.apply { setPreviewSize(240, 240) }
        view.onPreviewFrame(frame("LAND-0042", 240), camera)
        val end = System.currentTimeMillis() + 10000
        // Polls for at most 10 s, advancing the main looper in 10 ms steps so that posted work
        // runs, until the scanner calls finish.
        while (!scanner.isFinishing && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(scanner.isFinishing)
        val result = shadowOf(scanner)
        assertEquals("LAND-0042", result.resultIntent.getStringExtra("qrCode"))

        // The scanner's result reaches the host only through receiveResult, which passes the same
        // request intent, result code and data. Idling the looper afterwards lets the onScan
        // callback run.
        shadowOf(host).receiveResult(request.intent, result.resultCode, result.resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals("LAND-0042", scanned)
    }
}
