/*
 * Column type that renders each value as text in a TextView with a configurable gravity, sized and
 * coloured from app resources.
 */
package com.ralranix.agri.operation.view.row

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralranix.agri.operation.R

class TextColumnDefine(var textGravity: Int = Gravity.CENTER) : ColumnDefine() {

    override fun createView(context: Context): View {
        val textView = TextView(context)
        val resources = context.resources

        textView.gravity = textGravity
        // The size is read as whole pixels and set in px units, so no further scaling is applied.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.operation_dimen_text_h5).toFloat()
        )
        textView.setTextColor(resources.getColor(R.color.operation_color_text_title))

        return textView
    }

    override fun updateView(view: View?, value: Any?) {

        if (view == null) return;
        if (view !is TextView) return

        if (value != null) {
            view.text = value.toString()
        } else {
            // Null clears the text so a recycled view shows no stale value.
            view.text = ""
        }
    }
}
