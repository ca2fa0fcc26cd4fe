/*
 * A hint whose view is a button inflated from a library layout. It is never anchored here, so
 * XHintLayout places it only through its FrameLayout params, which gravity and margins edit in
 * place. XHintDialog uses it for the per-page button that moves to the next page.
 */
package com.xa.xdk.widget.hint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.xa.xdk.R

class XHintButton: XHint {
    private val button : AppCompatButton

    constructor(context: Context) {
        button = LayoutInflater
            .from(context)
            .inflate(R.layout.xdk_widget_hint_button, null) as AppCompatButton
        hintView = button
    }

    fun text(text: String): XHintButton {
        button.text = text
        return this
    }

    fun gravity(gravity: Int): XHintButton {
        // Edits the inherited params object directly; the gravity takes effect because the parent
        // is a FrameLayout.
        hintViewParams.gravity = gravity
        return this
    }

    fun margins(left: Int, top: Int, right: Int, bottom: Int): XHintButton {
        hintViewParams.leftMargin = left
        hintViewParams.topMargin = top
        hintViewParams.rightMargin = right
        hintViewParams.bottomMargin = bottom
        return this
    }

    fun onClick(listener: View.OnClickListener): XHintButton {
        button.setOnClickListener(listener)
        return this
    }
}
