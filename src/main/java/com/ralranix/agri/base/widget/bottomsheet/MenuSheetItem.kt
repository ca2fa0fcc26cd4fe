package com.ralranix.agri.base.widget.bottomsheet

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row of a SimpleSheetMenu: a title over a description. A highlighted item shows its title
 * in bold. Its view id is the one given to SimpleSheetMenu.addItem.
 */
class MenuSheetItem @JvmOverloads constructor(
    context: Context,
    val title: String,
    val description: String,
    val highlight: Boolean = false
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val padding = dp(16f)
        setPadding(padding, padding / 2, padding, padding / 2)
        isClickable = true
        addView(TextView(context).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            if (highlight) setTypeface(typeface, Typeface.BOLD)
        })
        addView(TextView(context).apply {
            text = description
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        })
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
