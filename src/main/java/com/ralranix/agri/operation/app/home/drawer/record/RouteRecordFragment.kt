/*
 * Shows a full-screen, non-cancelable dialog that loads one day's routes into container_fragment
 * and labels its date button with that day. The button opens RouteRecordDatePickerFragment, and
 * its pick is kept in pickedArgs and passed to a new RouteRecordLandRouteFragment. Until a pick is
 * made, onResume builds the label from the arguments' DATE_AT, or from today, and loads routes
 * with the arguments.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.view.IconView
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import java.text.DateFormat
import java.text.SimpleDateFormat

class RouteRecordFragment : BaseFullWindowDialogFragment() {

    /**
     * This stays null until the picker delivers a day. Once it is set, onResume only relabels the
     * button.
     */
    private var pickedArgs: Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.main_route_record_v2)
        setCancelable(false)
        setTitle(Res.getString(R.string.main_drawer_menu_name_2))
        setFullScreen(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<IconView>(R.id.btn_date).setOnClickListener {
            showDatePicker(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // DATE_AT values are in seconds, so each branch multiplies by 1000 before formatting in
        // the locale's default date style.
        val df = DateFormat.getDateInstance()
        val picked = pickedArgs
        if (picked != null) {
            // A date picked in this view keeps its label; its routes are already shown.
            requireView().findViewById<IconView>(R.id.btn_date)
                .setText(df.format(picked.getLong("DATE_AT") * 1000))
        } else if (arguments != null && arguments!!.getLong("DATE_AT") > 0) {
            requireView().findViewById<IconView>(R.id.btn_date)
                .setText(df.format(arguments!!.getLong("DATE_AT") * 1000))
        } else {
            requireView().findViewById<IconView>(R.id.btn_date).setText(df.format(UnixTime.getDate() * 1000))
            // This runs on every resume until a date is picked, so each such resume replaces the
            // routes fragment and pushes a back-stack entry.
            showLandRoutes(arguments)
        }
    }

    private fun showDatePicker(args: Bundle?) {
        val datePicker = RouteRecordDatePickerFragment()
        datePicker.setTitle(R.string.route_record_datepicker_title)
        datePicker.setListener(object : RouteRecordDatePickerFragment.OnItemSelectedListener<Bundle> {
            override fun onItemSelected(uri: Bundle) {
                // The picked day is stored before any later resume, so those resumes keep this day
                // and do not fall back to the arguments or today.
                datePicker.dismiss()
                pickedArgs = uri
                requireView().findViewById<IconView>(R.id.btn_date)
                    .setText(SimpleDateFormat.getDateInstance().format(uri.getLong("DATE_AT") * 1000))
                showLandRoutes(uri)
            }
        })
        datePicker.show(childFragmentManager)
    }

    private fun showLandRoutes(args: Bundle?) {
        val routes = RouteRecordLandRouteFragment()
        if (args != null) {
            // The child gets its own Bundle, so later changes to the source Bundle's entries do
            // not reach it. Null args leave the child without arguments.
            routes.arguments = Bundle(args)
        }
        childFragmentManager.beginTransaction().replace(R.id.container_fragment, routes)
            .addToBackStack(null)
            .commit()
        Log.d("DEBUG", "showLandRoutes")
    }

}
