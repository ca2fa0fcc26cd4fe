/*
 * Fluent entry point for scanning: onScan stores the callback, and startScan adds a headless
 * fragment that launches the scanner.
 */
package com.ralranix.agri.qrcode

import android.content.Intent

import androidx.fragment.app.FragmentActivity

class QRCodeScan {
    private var scan: ((String) -> Unit)? = null

    fun onScan(scan: (String) -> Unit) : QRCodeScan {
        this.scan = scan
        return this
    }

    fun startScan(activity: FragmentActivity) : QRCodeScan {
        val api = activity
        val intent = Intent(api, QRCodeActivity::class.java)
        val fragment = QRCodeFragment()
        fragment.intent = intent
        // The callback reads scan when it is called, so a callback set by onScan after startScan
        // still gets the result.
        fragment.scan = {
            scan?.invoke(it)
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, fragment::class.java.simpleName).commit()
        return this
    }
}
