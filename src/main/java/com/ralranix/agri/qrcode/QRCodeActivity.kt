/*
 * Runs a full-screen scanner on a ZXing view and registers itself as the view's delegate, so
 * decode results and camera errors come back to this activity. The camera runs from onStart to
 * onStop. A decoded string goes back to the caller under the "qrCode" extra, and then the activity
 * closes. One toolbar button toggles the flashlight and the other only finishes the activity.
 */
package com.ralranix.agri.qrcode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ralranix.agri.qrcode.core.QRCodeView
import com.ralranix.agri.qrcode.zxing.ZXingView

import kotlinx.android.synthetic.main.qr_code_activity_scan.*

class QRCodeActivity : AppCompatActivity(), QRCodeView.Delegate {
    // Flashlight state is tracked here rather than read from the view, and it flips only after the
    // open or close call has been made.
    private var lightOn: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qr_code_activity_scan)

        qr_code_zing_view.setDelegate(this)

        qr_code_btn_light.setImageResource(R.drawable.qr_code_ic_light)
        qr_code_btn_light.setOnClickListener {
            if (!lightOn)  {
                qr_code_zing_view.openFlashlight()
                qr_code_btn_light.setImageResource(R.drawable.qr_code_ic_light_on)
            } else {
                qr_code_zing_view.closeFlashlight()
                qr_code_btn_light.setImageResource(R.drawable.qr_code_ic_light)
            }
            lightOn = !lightOn
        }

        qr_code_btn_back.setOnClickListener {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        qr_code_zing_view.startCamera()
        qr_code_zing_view.startSpotAndShowRect()
    }

    override fun onStop() {
        qr_code_zing_view.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        qr_code_zing_view.onDestroy()
        super.onDestroy()
    }

    private fun vibrate() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    // Vibrates for 200 ms, then returns the text with result code 0 and finishes. The calling
    // fragment reads only the extra and ignores the result code.
    override fun onScanQRCodeSuccess(result: String) {
        vibrate()
        val intent = Intent()
        intent.putExtra("qrCode", result)
        setResult(0, intent)
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
        Toast.makeText(applicationContext, "打开相机失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }
}
