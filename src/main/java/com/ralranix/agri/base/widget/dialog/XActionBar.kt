/*
 * A title bar view that inflates its own layout in every constructor and then lets callers set the
 * title text and a click handler on the back button. Both setters look up their child view by id
 * on each call.
 */
package com.ralranix.agri.base.widget.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.xa.xdk.R

class XActionBar : FrameLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_acionbar, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_acionbar, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_acionbar, this)
    }

    /**
     * This takes effect at once, because the layout is already inflated in the constructor.
     * Calling it again replaces the text.
     */
    fun setTitle(text: String) {
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = text

    }

    /**
     * The listener replaces any earlier one on the back button.
     */
    fun setOnBackListener(listener: View.OnClickListener) {
        val btnBack = findViewById<ImageButton>(R.id.btn_back)
        btnBack.setOnClickListener(listener)

    }

}
