/*
 * Shows a bottom sheet for picking a value through an IValueAdapter: the adapter's progress is the
 * seekbar position in 0..ticks, and its formattedValue fills the value label. The caller sets the
 * adapter, and optionally the title and unit, before the sheet is shown. onViewCreated then fills
 * the views and wires up the seekbar, the plus and minus buttons and a drag gesture on the whole
 * sheet. Every route updates adapter.progress and calls dispatchOnValueChanged once the change is
 * complete: on seekbar release, on each button step that moves the bar, and when a drag ends.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.bottomsheet.BaseBottomSheetDialog

class CommonBottomSheetDialog : BaseBottomSheetDialog() {

    private var mUnit: String? = null
    private var mTitle: String? = null
    private var mAdapter: IValueAdapter<*>? = null

    /**
     * Throws NullPointerException when setAdapter was never called, so use it only after
     * onViewCreated has passed its null check.
     */
    val adapter: IValueAdapter<*>
        get() = mAdapter!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_content_common_option, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet that the system recreates (after a rotation or a process restore) has no
        // adapter, so it closes instead.
        if (mAdapter == null) {
            dismiss()
            return
        }
        initView()
        initListener()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_height).text = adapter.formattedValue
        requireView().findViewById<TextView>(R.id.tv_title).text = mTitle ?: ""
        requireView().findViewById<TextView>(R.id.tv_unit).text = mUnit ?: ""
        // max is set before progress because the seekbar clamps progress to its current max; in
        // the other order, an adapter progress above the default max would be cut down.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).max = adapter.ticks
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress = adapter.progress
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This also runs for programmatic changes, since fromUser is ignored, so button steps
            // and sheet drags reach the adapter and the label here too; the adapter is only
            // dispatched on release.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                adapter.progress = progress
                requireView().findViewById<TextView>(R.id.tv_height).text = adapter.formattedValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Dispatches once per seekbar drag, after the final position is stored.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                adapter.progress = seekBar.progress
                requireView().findViewById<TextView>(R.id.tv_height).text = adapter.formattedValue
                adapter.dispatchOnValueChanged()
            }
        })
    }

    private fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_increase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Progress is compared before and after the step because the seekbar clamps at 0
                // and max, and at the end of the range the step changes nothing. For example, with
                // max 50 and progress 50, plus leaves 50 and nothing is dispatched.
                val progress = requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).incrementProgressBy(1)
                if (requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress != progress) {
                    adapter.progress = requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                    adapter.dispatchOnValueChanged()
                }

            }
        })
        requireView().findViewById<ImageButton>(R.id.btn_reduce).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val progress = requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).incrementProgressBy(-1)
                if (requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress != progress) {
                    adapter.progress = requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                    adapter.dispatchOnValueChanged()
                }
            }
        })
        // Horizontal drags over the sheet move the seekbar; 600 px spans the full range
        view?.setOnTouchListener(object : View.OnTouchListener {

            // Pointer position and seekbar progress at ACTION_DOWN; each move is measured from
            // here, not from the previous event.
            internal var downX: Float = 0f

            internal var downY: Float = 0f

            internal var downProgress: Int = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                        downProgress = requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                        // Returning true for the down event is what makes the view receive the
                        // following move and up events.
                        return true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val x = event.x
                        val y = event.y
                        // Worked example: max 100, downProgress 20 and a 150 px drag to the right
                        // give 20 + 100 * 150 / 600 = 45. toInt truncates, and the seekbar clamps
                        // results below 0 or above max. The assignment fires onProgressChanged,
                        // which stores the value in the adapter before the dispatch.
                        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress = (downProgress + requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).max * ((x - downX) / 600.0)).toInt()
                        adapter.dispatchOnValueChanged()
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val x = event.x
                        val y = event.y
                        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress = (downProgress + requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).max * ((x - downX) / 600.0)).toInt()
                        return true
                    }
                    else -> return false
                }
            }

        })
    }

    /**
     * Must be called before the view is created; a sheet without an adapter dismisses itself in
     * onViewCreated.
     */
    fun setAdapter(adapter: IValueAdapter<*>) {
        this.mAdapter = adapter
    }

    /**
     * Before the view exists, the title is only stored, and initView applies it later. On a live
     * view, a null title hides the label with INVISIBLE, which keeps its space, whereas setUnit
     * uses GONE for a null unit.
     */
    fun setTitle(title: String?) {
        mTitle = title
        if (isAdded && view?.findViewById<TextView>(R.id.tv_title) != null) {
            if (mTitle == null) {
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_title).text = mTitle
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            }

        }
    }

    fun setUnit(unit:String?) {
        mUnit = unit
        if (isAdded && view?.findViewById<TextView>(R.id.tv_unit) != null) {
            if (unit == null) {
                requireView().findViewById<TextView>(R.id.tv_unit).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_unit).text = unit
                requireView().findViewById<TextView>(R.id.tv_unit).visibility = View.VISIBLE
            }

        }
    }
}
