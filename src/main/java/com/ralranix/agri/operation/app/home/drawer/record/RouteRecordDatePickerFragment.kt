/*
 * Shows a month calendar in a dialog where only days that hold route records can be picked.
 * mCalendar holds the month on screen. onResume and the two arrow buttons call updateCalendar,
 * which resets the calendar's range and reloads the record days into mRecordDates. Picking a
 * listed day sends its start time in seconds, under DATE_AT, to the listener set through
 * setListener.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.squareup.timessquare.CalendarPickerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

internal class RouteRecordDatePickerFragment : BaseDialogFragment() {

    interface OnItemSelectedListener<T> {
        fun onItemSelected(uri: T)
    }

    private lateinit var calendarView: CalendarPickerView
    private var mListener: OnItemSelectedListener<Bundle>? = null
    /**
     * This list is replaced on each updateCalendar call. onDateSelected matches against it by
     * exact millisecond equality.
     */
    private var mRecordDates: MutableList<Date> = mutableListOf()
    /**
     * It is created on first use at the current time, so the dialog opens on this month. It keeps
     * any month shift across resumes.
     */
    private val mCalendar: Calendar by lazy { GregorianCalendar() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.main_route_record_datepicker)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        calendarView = view.findViewById(R.id.calendar_view)
        calendarView.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateUnselected(date: Date) {

            }

            override fun onDateSelected(date: Date) {
                // only dates that have records can be picked
                if (mRecordDates.contains(date)) {
                    // Date.time is in milliseconds, so dividing by 1000 gives the seconds that
                    // RouteRecordFragment multiplies back for its label.
                    val dateAt = date.time / 1000
                    val bundle = Bundle()
                    bundle.putLong("DATE_AT", dateAt)
                    mListener?.onItemSelected(bundle)
                } else {
                    // This undoes the pick of a day without records, so no selection stays shown.
                    calendarView.clearSelectedDates()
                }
            }
        })
        view.findViewById<View>(R.id.btn_left).setOnClickListener {
            mCalendar.add(Calendar.MONTH, -1)
            updateCalendar(mCalendar)
        }
        view.findViewById<View>(R.id.btn_right).setOnClickListener {
            mCalendar.add(Calendar.MONTH, 1)
            updateCalendar(mCalendar)
        }
    }

    override fun onResume() {
        super.onResume()
        updateCalendar(mCalendar)
    }

    private fun updateCalendar(calendar: Calendar) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        // This is the number of days in the shown month, e.g. 30 for April.
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val startDate = GregorianCalendar(year, month - 1, 1).time
        // Day lastDay + 1 rolls over in the lenient GregorianCalendar, e.g. April 31 becomes May
        // 1, so the range covers the whole month.
        val endDate = GregorianCalendar(year, month - 1, (lastDay) + 1).time
        calendarView.init(startDate, endDate)
        val dateAtList = queryDB(UnixTime.getDateString(UnixTime.getDate(year, month, 1)), UnixTime.getDateString(UnixTime.getDate(year, month, lastDay)))
        mRecordDates = mutableListOf()
        for (dateAt in dateAtList) {
            // The query returns seconds. Multiplying by 1000 builds the Dates that onDateSelected
            // compares against.
            mRecordDates.add(Date(dateAt * 1000))
        }
        if (mRecordDates.size > 0) {
            calendarView.highlightDates(mRecordDates)
        }
    }


    private fun queryDB(startDate: String, endDate: String): List<Long> {
        return RouteRecordDatabase.getInstance().routRecordM().getDateGroup(startDate, endDate)
    }

    fun setListener(listener: OnItemSelectedListener<Bundle>) {
        mListener = listener
    }

}
