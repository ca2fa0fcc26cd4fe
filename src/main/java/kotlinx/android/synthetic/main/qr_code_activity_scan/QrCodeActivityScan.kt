// The view properties of layout qr_code_activity_scan, in the form Android's Kotlin extensions generate.
package kotlinx.android.synthetic.main.qr_code_activity_scan

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import com.ralranix.agri.app.R
import com.ralranix.agri.qrcode.zxing.ZXingView

val Activity.qr_code_zing_view: ZXingView get() = findViewById<View>(R.id.qr_code_zing_view) as ZXingView
val Activity.qr_code_btn_light: ImageButton get() = findViewById<View>(R.id.qr_code_btn_light) as ImageButton
val Activity.qr_code_btn_back: ImageButton get() = findViewById<View>(R.id.qr_code_btn_back) as ImageButton
