/*
 * Manages the four motor check boxes cb_m1 to cb_m4 in the given view either as one single-choice
 * group or as independent boxes, as set by isMultiMode. Each box carries its index as a tag, and
 * every click goes to onClick, which reports to the listener for the current mode. In single mode
 * the group clears the other boxes and remembers the chosen index, while in multi mode the checked
 * boxes are read fresh on each click.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.view.View
import android.widget.CheckBox
import com.ralranix.agri.operation.R

class CheckBoxGroup(private val view: View) {
    val MOTOR_COUNT = 4
    var isMultiMode = false
    private val cb_m = arrayOfNulls<CheckBox>(MOTOR_COUNT)
    private var selectedIndex = -1
    private var mOnSingleSelectChangedListener: OnSingleSelectChangedListener? = null
    private var mOnMultiCheckChangedListener: OnMultiCheckChangedListener? = null

    init {
        cb_m[0] = view.findViewById(R.id.cb_m1)
        cb_m[1] = view.findViewById(R.id.cb_m2)
        cb_m[2] = view.findViewById(R.id.cb_m3)
        cb_m[3] = view.findViewById(R.id.cb_m4)

        for (i in cb_m.indices) {
            // onClick reads this tag back with a cast to find which box was clicked.
            cb_m[i]?.tag = i

            cb_m[i]?.setOnClickListener { onClick(it) }
        }
    }

    private fun onClick(v: View) {
        val index = v.tag as Int

        if (isMultiMode) {
            mOnMultiCheckChangedListener?.onMultiCheckChanged(getSelectedIndexes())
        } else {
            for (i in cb_m.indices) {
                if (i == index) {
                    // A CheckBox toggles itself before its click listener runs, so isChecked is
                    // already the new state. Clicking an unchecked m3 gives index 2, and clicking
                    // it again gives -1.
                    selectedIndex = if (cb_m[index]?.isChecked == true) index else -1
                } else {
                    cb_m[i]?.isChecked = false
                }
            }
            mOnSingleSelectChangedListener?.onSingleCheckChanged(getSelectedIndex(), cb_m[index]?.isChecked ?: false)
        }
    }

    fun getSelectedIndexes(): IntArray {
        if (isMultiMode) {
            val list = mutableListOf<Int>()
            for (i in cb_m.indices) {
                if (cb_m[i]?.isChecked == true) {
                    list.add(i)
                }
            }
            return list.toIntArray()
        } else {
            return intArrayOf()
        }
    }

    /**
     * In multi mode this is always -1, whatever selectedIndex last held.
     */
    fun getSelectedIndex(): Int {
        if (isMultiMode) return -1
        return selectedIndex
    }

    fun setOnSingleSelectChangedListener(onSingleSelectChangedListener: OnSingleSelectChangedListener) {
        mOnSingleSelectChangedListener = onSingleSelectChangedListener
    }

    fun setOnMultiCheckChangedListener(onMultiCheckChangedListener: OnMultiCheckChangedListener) {
        mOnMultiCheckChangedListener = onMultiCheckChangedListener
    }

    interface OnSingleSelectChangedListener {
        /**
         * 监听
         * @param index 已选择的index
         * @param checked 是否选中，选中为true
         */
        fun onSingleCheckChanged(index: Int, checked: Boolean)
    }

    interface OnMultiCheckChangedListener {
        /**
         * 监听
         * @param selectedIndexes 已选择
         */
        fun onMultiCheckChanged(selectedIndexes: IntArray)
    }
}
