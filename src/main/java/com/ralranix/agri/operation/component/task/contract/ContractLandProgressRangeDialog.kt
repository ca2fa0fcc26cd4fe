/*
 * Shows a dialog for choosing a land progress range, either today only or from a custom start
 * date, and edits the caller's range object in place. onViewCreated wires the today-only switch
 * and the custom-date item. Every accepted change follows the same order: update range, call
 * updateItemViews to sync the date item, then pass the same range object to the listener. range
 * must be assigned before the view is created, and the listener is optional.
 */
package com.ralranix.agri.operation.component.task.contract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.util.LandProgressOption
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import java.util.Date

class ContractLandProgressRangeDialog : BaseDialogFragment() {

    /**
     * Must be set before onViewCreated reads it, or a lateinit access error is thrown. It is
     * mutated directly, so the caller sees changes even without a listener.
     */
    lateinit var range: LandProgressOption
    private var onChangedListener: OnChangedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.operation_contract_land_progress_datepicker)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwitchSaoItem>(R.id.item_today_only).setActionClickable(true)
        requireView().findViewById<SwitchSaoItem>(R.id.item_today_only).setChecked(range.todayOnly)
        requireView().findViewById<SwitchSaoItem>(R.id.item_today_only).setSwitchChangedAction {
            range.todayOnly = it.getChecked()
            updateItemViews()
            if (onChangedListener != null) {
                onChangedListener!!.onChanged(range)
            }
        }
        // Hidden up front; the updateItemViews call at the end of setup sets its real state from
        // range.todayOnly.
        requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setVisibility(View.GONE)
        requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setOnClickAction {
            val datePicker = SimpleDatePickerDialog()
            datePicker.setTitle(requireView().findViewById<TextSaoItem>(R.id.item_custom_date).getTitle().toString())
            // startDateTime is kept in seconds and the picker works in milliseconds, so
            // 1,700,000,000 becomes 1,700,000,000,000.
            datePicker.selectedDate = range.startDateTime * 1000
            datePicker.setListener(object : SimpleDatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(date: Date, timestamp: Long) {
                    val start = UnixTime.getDateOfYear()
                    // A date is accepted only if it is at or after UnixTime.getDateOfYear() and
                    // before the current time. Otherwise a toast names which bound failed, and
                    // both range and the listener are left untouched.
                    if (timestamp >= start && timestamp< System.currentTimeMillis()) {
                        // Integer division back to seconds drops any sub-second part.
                        range.startDateTime = timestamp / 1000
                        updateItemViews()
                        if (onChangedListener != null) {
                            onChangedListener!!.onChanged(range)
                        }
                    }else if (timestamp < start){
                        KitUtil.showErrorToast(R.string.operation_land_progress_range_invalid_1)
                    }else{
                        KitUtil.showErrorToast(R.string.operation_land_progress_range_invalid_2)
                    }

                }
            })
            datePicker.show(parentFragmentManager)
        }
        updateItemViews()
    }

    /**
     * With today-only set, the custom date item is hidden, disabled and cleared. Otherwise it is
     * shown, clickable and displays startDateTime as a date string.
     */
    private fun updateItemViews() {
        if (range.todayOnly) {
            requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setVisibility(View.GONE)
            requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setActionClickable(false)
            requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setText("")
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setVisibility(View.VISIBLE)
            requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setActionClickable(true)
            requireView().findViewById<TextSaoItem>(R.id.item_custom_date).setText(UnixTime.getDateString(range.startDateTime))
        }
    }

    fun interface OnChangedListener {
        fun onChanged(ranges: LandProgressOption)
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    fun setListener(listener: OnChangedListener) {
        this.onChangedListener = listener
    }

}
