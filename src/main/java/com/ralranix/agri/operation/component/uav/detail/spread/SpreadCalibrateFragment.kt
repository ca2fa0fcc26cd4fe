/*
 * A full-window dialog runs calibration for one granule in up to two steps, each swapped into
 * fl_step. Step 1 is SpreadCalibrationRoller. Step 2 is SpreadCalibrationFragment. Step 1 is
 * skipped when the module found with id 25 reports a hardware version equal to
 * Version.toLong("1.8.0"). If the roller step reports failure, the dialog closes without calling
 * the listener. When step 2 completes, the dialog calls the listener set by onCalibrateListener
 * and then closes. operation and granule must be set before the view is created.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

class SpreadCalibrateFragment : BaseFullWindowDialogFragment() {
    lateinit var operation: SpreadCommandOperation
    lateinit var granule: SpreadCalibrationV2.GranuleConfig
    private var mListener: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.spread_calibrate)
        // The dialog cannot be cancelled, so it closes only through the steps' completion
        // callbacks.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_granule_name).text = granule.name

        val m = operation.uav.moduleManager.find(25)
        // Only an exact version match skips step 1; a missing module or any other version starts
        // with the roller.
        if(null != m && m.hardwareVersion == Version.toLong("1.8.0")){
            showStep2()
        }else {
            showStep1()
        }
    }

    private fun showStep1() {
        val roller = SpreadCalibrationRoller().apply {
            operation = this@SpreadCalibrateFragment.operation
            setOnCompleteListener {
                if (it) {
                    showStep2()
                } else {
                    this@SpreadCalibrateFragment.dismiss()
                }
            }
        }
        showFragment(roller)
    }

    private fun showStep2() {
        val fragment = SpreadCalibrationFragment().apply {
            operation = this@SpreadCalibrateFragment.operation
            granule = this@SpreadCalibrateFragment.granule
            setOnCompleteListener {
                this@SpreadCalibrateFragment.mListener?.invoke()
                this@SpreadCalibrateFragment.dismiss()
            }
        }
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        // replace keeps a single step in fl_step, and since nothing is added to the back stack,
        // back does not return to the roller.
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_step, fragment)
            .commit()
    }

    /**
     * The listener runs only after step 2 completes, never when the roller step fails.
     */
    fun onCalibrateListener(listener: (() -> Unit)?) {
        mListener = listener
    }
}
