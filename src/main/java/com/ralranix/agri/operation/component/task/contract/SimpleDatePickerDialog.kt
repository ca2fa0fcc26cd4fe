/*
 * Dialog fragment that shows one month of a CalendarPickerView with previous and next buttons. The
 * shown month lives in calendar and is moved by the buttons. Each move re-runs updateCalendar(),
 * which re-initialises the picker to that month and reselects selectedDate only if it falls inside
 * it. Picking a day stores its timestamp, calls the listener set by setListener() and dismisses
 * the dialog.
 */
package com.ralranix.agri.operation.component.task.contract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.squareup.timessquare.CalendarPickerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class SimpleDatePickerDialog : BaseDialogFragment(){

    /**
     * Only the year and month of this calendar are read; its day and time do not matter.
     */
    private val calendar: Calendar = GregorianCalendar()
    /**
     * Multiplied by 1000 so it matches the Date.time values it is compared against in
     * updateCalendar().
     */
    var selectedDate: Long = UnixTime.getDate()*1000

    private var onDateSelectedListener : OnDateSelectedListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = super.onCreateView(inflater, container, savedInstanceState)

        setContentView(inflater, R.layout.operation_datepicker)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CalendarPickerView>(R.id.calendar_view).setOnDateSelectedListener(object :
            CalendarPickerView.OnDateSelectedListener {
            override fun onDateUnselected(date: Date) {
            }

            override fun onDateSelected(date: Date) {

                selectedDate = date.time
                onDateSelectedListener?.onDateSelected(date,selectedDate)
                // The visible month is redrawn before dismissing so the new selection is
                // highlighted.
                updateCalendar(calendar)

                dismiss()
            }
        })

        view.findViewById<View>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Calendar.add carries across years, so January 2024 becomes December 2023.
                calendar.add(Calendar.MONTH, -1)
                updateCalendar(calendar)
            }
        })

        view.findViewById<View>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                calendar.add(Calendar.MONTH, 1)
                updateCalendar(calendar)
            }

        })

    }

    override fun onResume() {
        super.onResume()

        // Draws the initial month; the picker view already exists because onViewCreated ran first.
        updateCalendar(calendar)
    }

    private fun updateCalendar(calendar: Calendar) {

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)+1
        // This is the last day of the shown month, e.g. 29 for February 2024.
        val day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // android-times-square 1.6.5 has no clearSelectedDates(): init() below clears the selected dates.
        requireView().findViewById<CalendarPickerView>(R.id.calendar_view).clearHighlightedDates()

        val startTime = GregorianCalendar(year, month-1, 1).time
        // GregorianCalendar is lenient, so day+1 rolls over to the first of the next month;
        // February 2024 gives an end of 1 March.
        val endTime = GregorianCalendar(year, month-1, day+1).time

        requireView().findViewById<CalendarPickerView>(R.id.calendar_view).init(startTime, endTime)

        println("start time: ${startTime.time}")
        println("  end time: ${endTime.time}")
        println("   current: ${selectedDate}")

        // The range is half-open, so a selectedDate of exactly 1 March 00:00 is not selected while
        // February is shown.
        if(selectedDate>= startTime.time && selectedDate < endTime.time){
            requireView().findViewById<CalendarPickerView>(R.id.calendar_view).selectDate(Date(selectedDate))
        }
    }

    fun setListener(listener: OnDateSelectedListener) {

        onDateSelectedListener = listener
    }

    /**
     * Both arguments describe the same instant: the Date and its millisecond value.
     */
    interface OnDateSelectedListener {
        fun onDateSelected(date: Date, timestamp: Long)
    }

}
