/*
 * A block button that shows an optional icon, a title and a value text, read from XML attributes
 * and changeable through properties afterwards. Each property setter stores its value and pushes
 * it into the matching child view through a null-safe call. During init the attributes are read
 * before the layout is inflated, so those setter calls only keep the values, and the child views
 * are filled from the stored fields right after inflation. Enabled state is forwarded to both text
 * views.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xa.xdk.R

class TextBlockButton @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.baseTextBlockButtonStyle) : BlockButton(context!!, attrs, defStyleAttr) {

    private var iv_icon: ImageView? = null
    private var tv_title: TextView? = null
    private var tv_text: TextView? = null

    var title: String? = null
        set(value) {
            field = value
            tv_title?.text = value ?: ""
        }

    var text: String? = null
        set(value) {
            field = value
            tv_text?.text = value ?: ""
        }

    /**
     * Zero means no icon: the image view is hidden; any other value shows it with that drawable
     * resource.
     */
    var icon = 0
        set(value) {
            field = value
            iv_icon?.run {
                visibility = if (value == 0) View.GONE else View.VISIBLE
            }
            iv_icon?.setImageResource(value)
        }

    /**
     * When true the value text may wrap to two lines, otherwise it is cut to one.
     */
    var isLongText = false
        set(value) {
            field = value
            if (value) {
                tv_text?.maxLines = 2
            } else {
                tv_text?.maxLines = 1
            }
        }

    /**
     * Toggles an end arrow drawable on the value text through showEditIcon.
     */
    var editable = false
        set(value) {
            field = value
            showEditIcon(value, isEnabled)
        }


    init {
        // The TypedArray is recycled in finally, so it is returned even if reading an attribute
        // throws.
        context?.obtainStyledAttributes(attrs, R.styleable.TextBlockButton)?.apply {
            try {
                title = getString(R.styleable.TextBlockButton_android_title)
                text = getString(R.styleable.TextBlockButton_android_text)
                icon = getResourceId(R.styleable.TextBlockButton_android_src, 0)
                editable = getBoolean(R.styleable.TextBlockButton_base_attr_editable, false)
            } finally {
                recycle()
            }
        }

        // Inflating with this as root attaches the layout's children, which the findViewById calls
        // below look up.
        View.inflate(context, R.layout.base_blockbutton_text, this)

        iv_icon = findViewById(R.id.iv_icon)
        iv_icon?.run {
            visibility = if (icon == 0) View.GONE else View.VISIBLE
        }
        iv_icon?.setImageResource(icon)
        tv_title = findViewById(android.R.id.title)
        tv_title?.run { text = title }
        tv_text = findViewById(android.R.id.text2)
        tv_text?.run { text = this@TextBlockButton.text }
        // Needed here because the editable setter ran during attribute reading, before tv_text
        // existed, and so changed nothing.
        showEditIcon(editable, isEnabled)
    }

    private fun initEditModeView(context: Context?, attrs: AttributeSet?) {
        setBackgroundColor(Color.WHITE)

        ImageView(context).apply {
            setImageResource(icon)
            (layoutParams as LinearLayout.LayoutParams).apply {
                rightMargin = 32
            }

            addView(this)
            iv_icon = this
        }

        TextView(context).apply {
            text = title
            textSize = 12f
            layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                leftMargin = 16
                gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
            addView(this)
            tv_title = this
        }

        TextView(context).apply {
            text = text
            textSize = 12f
            layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                rightMargin = 16
                gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
            addView(this)
            tv_text = this
        }
    }

    /**
     * An editable button gets the arrow as the end compound drawable; otherwise 0 is passed for
     * all four, which clears an arrow set earlier.
     */
    private fun showEditIcon(editable: Boolean, enabled: Boolean) {
        val endIcon = if (editable) R.drawable.base_ic_next else 0
        tv_text?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, endIcon, 0)
    }

    /**
     * A parent's setEnabled does not reach its children, so both text views are updated here as
     * well.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tv_title?.isEnabled = enabled
        tv_text?.isEnabled = enabled
    }

}
