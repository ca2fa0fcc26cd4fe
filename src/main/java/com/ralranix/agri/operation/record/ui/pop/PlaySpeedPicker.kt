/*
 * Shows a small popup of four playback speed choices and reports the chosen multiplier. Each row's
 * click listener passes 2.0, 1.5, 1.0 or 0.5 to speedPickerCallValue and then dismisses the popup.
 * Because it is focusable and outside-touchable, it also closes on a touch outside it.
 */
package com.ralranix.agri.operation.record.ui.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.operation.record.R

class PlaySpeedPicker(context: Context) : PopupWindow(context) {

  /**
   * This is read when a row is tapped, so it can be set after construction; if it is null, a tap
   * only dismisses the popup.
   */
  var speedPickerCallValue: ((Double) -> Unit)? = null
  private val uiHelper: UIHelper = UIHelper(context)

  init {
    width = uiHelper.dp2px(60f)
    height = uiHelper.dp2px(160f)
    val rootView = LayoutInflater.from(context)
      .inflate(R.layout.operation_record_play_speed_picker, null)
    setBackgroundDrawable(ColorDrawable(0x0000000))
    isFocusable = true
    isOutsideTouchable = true
    rootView.findViewById<TextView>(R.id.multiple_2).setOnClickListener {
      speedPickerCallValue?.invoke(2.0)
      dismiss()
    }
    rootView.findViewById<TextView>(R.id.multiple_1_5).setOnClickListener {
      speedPickerCallValue?.invoke(1.5)
      dismiss()
    }
    rootView.findViewById<TextView>(R.id.multiple_1).setOnClickListener {
      speedPickerCallValue?.invoke(1.0)
      dismiss()
    }
    rootView.findViewById<TextView>(R.id.multiple_0_5).setOnClickListener {
      speedPickerCallValue?.invoke(0.5)
      dismiss()
    }
    contentView = rootView
  }
}
