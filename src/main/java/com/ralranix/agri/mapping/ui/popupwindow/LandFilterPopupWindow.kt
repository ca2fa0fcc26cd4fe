/*
 * Shows a popup as wide as the screen that offers two land-list choices, create-at and modify-at,
 * and reports the pick through CallBack before closing. Its height is the open content height
 * minus one button height. Tapping any part of the layout that is not a button also closes it
 * without a callback.
 */
package com.ralranix.agri.mapping.ui.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.PopupWindow
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.mapping.R

class LandFilterPopupWindow(context: Context) : PopupWindow(context) {
    private val uiHelper: UIHelper
    /**
     * When null, choosing an option only closes the popup.
     */
    var callBack: CallBack? = null

    interface CallBack {
        fun onCreateAtSelected()
        fun onModifyAtSelected()
        fun onDistanceSelected()
    }

    init {
        uiHelper = UIHelper(context)
        val view = uiHelper.inflate(R.layout.mapping_layout_popup_lands_filter, null)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        val w = uiHelper.getScreenWidth()
        val contentHeight: Int = uiHelper.getDimens(R.dimen.mapping_lands_content_height_open).toInt()
        val buttonHeight: Int = uiHelper.getDimens(R.dimen.mapping_button_height).toInt()
        width = w
        // Both dimensions are truncated by toInt before subtracting; if they resolve to 400 and
        // 48, the popup is 352 tall.
        height = contentHeight - buttonHeight
        contentView = view
        val createAtSelected: Button = view.findViewById<Button>(R.id.mapping_btn_land_filter_create_at)
        val modifyAtSelected: Button = view.findViewById<Button>(R.id.mapping_btn_land_filter_modify_at)
        createAtSelected.setOnClickListener { v ->
            if (callBack != null) {
                callBack!!.onCreateAtSelected()
            }
            dismiss()
        }
        modifyAtSelected.setOnClickListener { v ->
            if (callBack != null) {
                callBack!!.onModifyAtSelected()
            }
            dismiss()
        }
        // The buttons consume their own clicks, so this fires only for taps on the surrounding
        // layout and never calls back.
        view.setOnClickListener { dismiss() }
    }
}
