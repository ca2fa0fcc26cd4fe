/*
 * Headless fragment that starts the scan activity as soon as it is attached and passes the
 * returned string to the scan callback. It removes itself after the result arrives, or at once if
 * no intent was set.
 */
package com.ralranix.agri.qrcode

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

class QRCodeFragment : Fragment() {
    var intent: Intent? = null
    var scan: ((String) -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (intent != null) {
            startActivityForResult(intent, 1)
        } else {
            fragmentManager?.beginTransaction()
                ?.remove(this)
                ?.commit()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val qrCode = data?.getStringExtra("qrCode")
        // Leaving with the back button returns no data, so the callback is skipped, but the
        // fragment is still removed.
        qrCode?.let { scan?.invoke(it) }
        fragmentManager?.beginTransaction()
            ?.remove(this)
            ?.commit()
    }
}
