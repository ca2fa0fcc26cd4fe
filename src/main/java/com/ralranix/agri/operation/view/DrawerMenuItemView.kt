/*
 * A menu row view that inflates its own layout, reads a label and an icon from XML attributes with
 * fallbacks, and shows them through setText and setIcon, which callers can also use later.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.operation.R

class DrawerMenuItemView : FrameLayout {

    private lateinit var label: String
    private lateinit var icon: Drawable
    private lateinit var tvLabel: TextView
    private lateinit var ivIcon: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // Inflating attaches the layout to this view, so the findViewById lookups must come after
        // it.
        LayoutInflater.from(context).inflate(R.layout.operation_view_drawer_menu_item, this)

        tvLabel = findViewById(R.id.tv_label)
        ivIcon = findViewById(R.id.tv_id)

        val obtainAttrs = context.obtainStyledAttributes(attrs, R.styleable.DrawerMenuItemView)
        // A missing label falls back to the literal "text", and a missing icon falls back to the
        // ic_arrow_right mipmap.
        label = obtainAttrs.getString(R.styleable.DrawerMenuItemView_drawer_item_text) ?: "text"
        icon = obtainAttrs.getDrawable(R.styleable.DrawerMenuItemView_drawer_item_icon)
            ?: context.resources.getDrawable(R.mipmap.ic_arrow_right)

        obtainAttrs.recycle()

        // Both setters need tvLabel and ivIcon, so they run only after the lookups.
        setText(label)
        setIcon(icon)
    }

    fun setText(value: String) {
        tvLabel.text = value
    }

    fun setIcon(value: Drawable) {
        ivIcon.setImageDrawable(value)
    }

}
