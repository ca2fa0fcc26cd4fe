/*
 * Column type that shows one image per cell, chosen by an integer index into the given drawable
 * resource ids.
 */
package com.ralranix.agri.operation.view.row

import android.content.Context
import android.view.View
import android.widget.ImageView

class StatusImageColumnDefine(vararg images: Int) : ColumnDefine() {
    val images = images

    override fun createView(context: Context): View {
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER
        return view
    }

    override fun updateView(view: View?, value: Any?) {

        if (view == null || value == null) return
        if (value !is Int) return
        if (view !is ImageView) return

        // Values that are out of range or not Int leave the image as it was. For example, with two
        // images, 1 shows the second image.
        if (value >= 0 && value<images.size){
            view.setImageResource(images.get(value))
        }
    }
}
