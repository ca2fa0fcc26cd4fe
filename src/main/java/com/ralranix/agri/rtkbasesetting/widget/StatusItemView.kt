/*
 * A compound view that inflates a title/value layout into itself and exposes title, value and
 * valueColor as properties, each assignment being pushed straight into the matching TextView. The
 * starting title and value can come from XML attributes, which are read once in the three-argument
 * constructor.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ralranix.agri.rtkbasesetting.R

class StatusItemView : FrameLayout {
    private var tv_title: TextView? = null
    private var tv_value: TextView? = null

    var title: String? = null
    set(value) {
        field = value
        tv_title?.text = value?:""
    }

    var value: String? = null
    set(value) {
        field = value
        tv_value?.text = value?:""
    }

    var valueColor: Int = -1
    set(value) {
        field = value
        tv_value?.setTextColor(value)
    }


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) :this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.rtkbasesetting_item_status, this)
        tv_title = findViewById(R.id.tv_title)
        tv_value = findViewById(R.id.tv_value)

        // Runs after both TextViews are found, so the property setters can show the XML strings.
        // The finally block recycles the attribute array even if a read throws.
        context?.obtainStyledAttributes(attrs, R.styleable.StatusItemView)?.let {
            try {
                title = it.getString(R.styleable.StatusItemView_status_title)
                value = it.getString(R.styleable.StatusItemView_status_value)
            }finally {
                it.recycle()
            }
        }
    }


}
