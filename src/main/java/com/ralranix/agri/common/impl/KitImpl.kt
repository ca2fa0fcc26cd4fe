/*
 * Implements IKit over one Context. Toasts are moved to the main thread through runOnMainThread.
 * Speech goes to the default TTSManager, and both log overloads write debug lines, the
 * one-argument form under the tag Kit.
 */
package com.ralranix.agri.common.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.dorravia.support.tts.TTSManager
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.UIHelper

/**
 * IKit over a Context: Android toasts, the app's text-to-speech and a main-thread handler.
 */
class KitImpl(private val context: Context) : IKit {
    private val handler = Handler(Looper.getMainLooper())

    override val uiHelper: UIHelper = UIHelper(context)

    override fun showToast(message: String?) {
        // Null or empty text shows nothing; the resource-id overload ends here as well.
        if (message.isNullOrEmpty()) return
        runOnMainThread(Runnable { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() })
    }

    override fun showToast(stringResId: Int) {
        showToast(context.getString(stringResId))
    }

    override fun speak(message: String) {
        TTSManager.getDefault().speak(message)
    }

    override fun runOnMainThread(runnable: Runnable) {
        // On the main looper the runnable runs at once and synchronously; from any other thread it
        // is queued on the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }

    override fun runDelay(runnable: Runnable, delay: Long) {
        // Always posted, even from the main thread, and run on the main thread after delay ms.
        handler.postDelayed(runnable, delay)
    }

    override fun log(message: String) {
        Log.d("Kit", message)
    }

    override fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
