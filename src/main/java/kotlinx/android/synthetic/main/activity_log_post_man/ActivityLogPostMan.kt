// The view properties of layout activity_log_post_man, in the form Android's Kotlin extensions generate.
package kotlinx.android.synthetic.main.activity_log_post_man

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.agri.app.R

val Activity.message: TextView get() = findViewById<View>(R.id.message) as TextView
val Activity.download: Button get() = findViewById<View>(R.id.download) as Button
val Activity.upload: Button get() = findViewById<View>(R.id.upload) as Button
