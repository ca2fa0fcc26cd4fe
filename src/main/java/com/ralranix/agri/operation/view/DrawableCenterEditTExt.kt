/*
 * Centres the left drawable and the text as one block by shifting the canvas right before EditText
 * draws.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.EditText

class DrawableCenterEditTExt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EditText(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val drawables = compoundDrawables //获取文本框的compound drawables
        if (drawables != null) {
            val drawableLeft = drawables[0]
            if (drawableLeft != null) { //  判断是否为null，可能是只设置了drawableBottom
                val textWidth = paint.measureText(text.toString())
                val drawablePadding = compoundDrawablePadding
                val drawableWidth: Int = drawableLeft.intrinsicWidth
                // The block width is the text plus the drawable plus the padding. In a 600 px
                // view, 200 px of text, a 48 px icon and 8 px of padding make 256, so the canvas
                // shifts by 172.
                val bodyWidth = textWidth + drawableWidth + drawablePadding
                //平移画布
                canvas?.translate(((width - bodyWidth) / 2) , 0f)
            }
        }
        super.onDraw(canvas)
    }
}
