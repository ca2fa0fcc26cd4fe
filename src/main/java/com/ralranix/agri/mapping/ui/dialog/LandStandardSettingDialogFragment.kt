/*
 * Bottom-sheet settings panel for four route distances: spray width and the boundary, obstacle and
 * no-spray safe distances, each set with a seek bar plus step buttons. Each seek bar holds an
 * integer position mapped linearly onto a fixed range. updateUI turns the mapping manager's
 * landExtend values into those positions, the per-bar UI methods turn positions back into text in
 * the user's length unit, and the change methods send values back to the manager. Committed
 * changes raise flags that onDismiss reports to onGenerateRouteListener, and onPause saves the
 * current landExtend values through LocalMappintOption.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.utils.LocalMappintOption
import com.dorravia.support.unit.LengthUnits
import java.text.NumberFormat
import kotlin.math.roundToInt

class LandStandardSettingDialogFragment : BaseSheetFragment() {

    // Seek bar progress counts steps of 1 / COEFFICIENT meters above the minimum value
    companion object {
        /**
         * Spray width spans 0.5 to 10 in steps of 0.1, so its bar max is (10 - 0.5) * 10 = 95, and
         * progress 15 means 0.5 + 15 / 10 = 2.0.
         */
        const val MIN_SPRAY_WIDTH = 0.5
        const val MAX_SPRAY_WIDTH = 10
        const val SPRAY_WIDTH_COEFFICIENT = 10

        /**
         * Obstacle range runs from 1.5 to 6, giving a bar max of (6 - 1.5) * 10 = 45 steps.
         */
        const val MIN_OBSTACLE_SAFE_DISTANCE = 1.5
        const val MAX_OBSTACLE_SAFE_DISTANCE = 6
        const val OBSTACLE_SAFE_DISTANCE_COEFFICIENT = 10

        /**
         * Boundary range gives a bar max of (15 - 0.5) * 10 = 145. That is above SeekBar's default
         * max of 100, so the max must be set before any progress is assigned, or the position
         * would be clamped.
         */
        const val MIN_BOUND_SAFE_DISTANCE = 0.5
        const val MAX_BOUND_SAFE_DISTANCE = 15
        const val BOUND_SAFE_DISTANCE_COEFFICIENT = 10

        /**
         * No-spray range matches spray width: max (10 - 0.5) * 10 = 95.
         */
        const val MIN_NOSPRAY_SAFE_DISTANCE = 0.5
        const val MAX_NOSPRAY_SAFE_DISTANCE = 10
        const val NOSPRAY_SAFE_DISTANCE_COEFFICIENT = 10
    }

    /**
     * The host activity must implement IMappingDelegate. It is read once in onCreate, only to
     * obtain the manager.
     */
    private lateinit var mappingDelegate: IMappingDelegate
    /**
     * Source and sink of all four values. When null, updateUI leaves the bars untouched and no
     * change reaches anything, though the step and drag paths still raise needGenerateRoute.
     */
    private var mappingManager: MappingManager? = null
    /**
     * Taken when the fragment is created. Values stay in the standard unit and are converted only
     * for display.
     */
    private val defaultLengthUnit = LengthUnits.getDefault()
    private val numberFormat = NumberFormat.getNumberInstance()
    /**
     * Raised by every committed change and never cleared, so a single change during the sheet's
     * life triggers the listener on dismiss.
     */
    private var needGenerateRoute = false
    /**
     * Only a boundary change raises this. It reaches the listener only together with
     * needGenerateRoute, which that same change always raises.
     */
    private var needReSplit = false

    private lateinit var doneIb: ImageButton
    private lateinit var sprayWidthTv: TextView
    private lateinit var sprayWidthUnitTv: TextView
    private lateinit var sprayWidthCsb: AppCompatSeekBar
    private lateinit var sprayWidthPlusIb: ImageButton
    private lateinit var sprayWidthMinusIb: ImageButton
    private lateinit var boundarySafeDistanceMinusIb: ImageButton
    private lateinit var boundarySafeDistancePlusIb: ImageButton
    private lateinit var boundarySafeDistanceTv: TextView
    private lateinit var boundarySafeDistanceUnitTv: TextView
    private lateinit var boundarySafeDistanceCsb: AppCompatSeekBar
    private lateinit var unspraySafeDistanceMinusIb: ImageButton
    private lateinit var unspraySafeDistancePlusIb: ImageButton
    private lateinit var unspraySafeDistanceTv: TextView
    private lateinit var unspraySafeDistanceUnitTv: TextView
    private lateinit var unspraySafeDistanceCsb: AppCompatSeekBar
    private lateinit var barrierSafeDistanceMinusIb: ImageButton
    private lateinit var barrierSafeDistancePlusIb: ImageButton
    private lateinit var barrierSafeDistanceTv: TextView
    private lateinit var barrierSafeDistanceUnitTv: TextView
    private lateinit var barrierSafeDistanceCsb: AppCompatSeekBar

    private lateinit var sprayWidthAdjustSc: SwitchCompat
    /**
     * Must be assigned by the caller before dismissal to receive the route request; when null, the
     * flags are simply dropped.
     */
    var onGenerateRouteListener: OnGenerateRouteListener? = null

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_land_stander_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isDragCloseEnable = false
        dimAmount = 0.25f
        // Throws ClassCastException if the host activity does not implement IMappingDelegate.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        doneIb = container.findViewById(R.id.ib_round_route_setting_done)
        sprayWidthTv = container.findViewById(R.id.tv_round_route_setting_spray_width)
        sprayWidthUnitTv = container.findViewById(R.id.tv_round_route_setting_spray_width_unit)
        sprayWidthCsb = container.findViewById(R.id.csb_round_route_setting_spray_width)
        sprayWidthPlusIb = container.findViewById(R.id.ib_round_route_setting_spray_width_plus)
        sprayWidthMinusIb = container.findViewById(R.id.ib_round_route_setting_spray_width_minus)
        boundarySafeDistanceMinusIb = container.findViewById(R.id.ib_round_route_setting_boundary_safe_distance_minus)
        boundarySafeDistancePlusIb = container.findViewById(R.id.ib_round_route_setting_boundary_safe_distance_plus)
        boundarySafeDistanceTv = container.findViewById(R.id.tv_round_route_setting_boundary_safe_distance)
        boundarySafeDistanceUnitTv = container.findViewById(R.id.tv_round_route_setting_boundary_safe_distance_unit)
        boundarySafeDistanceCsb = container.findViewById(R.id.csb_round_route_setting_boundary_safe_distance)
        unspraySafeDistanceMinusIb = container.findViewById(R.id.ib_round_route_setting_unspray_safe_distance_minus)
        unspraySafeDistancePlusIb = container.findViewById(R.id.ib_round_route_setting_unspray_safe_distance_plus)
        unspraySafeDistanceTv = container.findViewById(R.id.tv_round_route_setting_unspray_safe_distance)
        unspraySafeDistanceUnitTv = container.findViewById(R.id.tv_round_route_setting_unspray_safe_distance_unit)
        unspraySafeDistanceCsb = container.findViewById(R.id.csb_round_route_setting_unspray_safe_distance)
        barrierSafeDistanceMinusIb = container.findViewById(R.id.ib_round_route_setting_barrier_safe_distance_minus)
        barrierSafeDistancePlusIb = container.findViewById(R.id.ib_round_route_setting_barrier_safe_distance_plus)
        barrierSafeDistanceTv = container.findViewById(R.id.tv_round_route_setting_barrier_safe_distance)
        barrierSafeDistanceUnitTv = container.findViewById(R.id.tv_round_route_setting_barrier_safe_distance_unit)
        barrierSafeDistanceCsb = container.findViewById(R.id.csb_round_route_setting_barrier_safe_distance)
        sprayWidthAdjustSc = container.findViewById(R.id.sc_round_route_setting_route_spray_width_adjust)

        // Max is the number of 0.1 steps in the range, here 95. keyProgressIncrement 1 makes each
        // key press move a single step.
        sprayWidthCsb.max = ((MAX_SPRAY_WIDTH - MIN_SPRAY_WIDTH) * SPRAY_WIDTH_COEFFICIENT).toInt()
        sprayWidthCsb.keyProgressIncrement = 1

        // 145 steps: 0.5 to 15.
        boundarySafeDistanceCsb.max = ((MAX_BOUND_SAFE_DISTANCE - MIN_BOUND_SAFE_DISTANCE) * BOUND_SAFE_DISTANCE_COEFFICIENT).toInt()
        boundarySafeDistanceCsb.keyProgressIncrement = 1

        // 45 steps: 1.5 to 6.
        barrierSafeDistanceCsb.max = ((MAX_OBSTACLE_SAFE_DISTANCE - MIN_OBSTACLE_SAFE_DISTANCE) * OBSTACLE_SAFE_DISTANCE_COEFFICIENT).toInt()
        barrierSafeDistanceCsb.keyProgressIncrement = 1

        unspraySafeDistanceCsb.max = ((MAX_NOSPRAY_SAFE_DISTANCE - MIN_NOSPRAY_SAFE_DISTANCE) * NOSPRAY_SAFE_DISTANCE_COEFFICIENT).toInt()
        unspraySafeDistanceCsb.keyProgressIncrement = 1

        // At most one fraction digit, matching the 0.1 step, and no grouping separators in the
        // shown numbers.
        numberFormat.maximumFractionDigits = 1
        numberFormat.isGroupingUsed = false
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        doneIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing goes through onDismiss, which reports the collected flags.
                dismiss()
            }
        })

        sprayWidthPlusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addSprayWidthByStep()
            }
        })

        sprayWidthMinusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reduceSprayWidthByStep()
            }
        })

        boundarySafeDistanceMinusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reduceBoundSafeDistanceByStep()
            }
        })

        boundarySafeDistancePlusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addBoundSafeDistanceByStep()
            }
        })

        barrierSafeDistanceMinusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reduceObstacleSafeDistance()
            }
        })

        barrierSafeDistancePlusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addObstacleSafeDistanceByStep()
            }
        })

        unspraySafeDistanceMinusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reduceNoSpraySafeDistanceByStep()
            }
        })

        unspraySafeDistancePlusIb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addNoSpraySafeDistanceByStep()
            }
        })

        // While dragging, only the text is refreshed. The value reaches the manager in
        // onStopTrackingTouch, when the finger is lifted.
        sprayWidthCsb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateSprayWidthBarUi(progress)
                // Any progress change, including one made by the step buttons or updateUI,
                // re-enables both step buttons after an out-of-range press disabled one of them.
                sprayWidthPlusIb.isEnabled = true
                sprayWidthMinusIb.isEnabled = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onSprayWidthChange()
            }
        })

        // Same drag-then-commit split as the spray width bar.
        unspraySafeDistanceCsb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateNoSprayBarUi(progress)
                unspraySafeDistancePlusIb.isEnabled = true
                unspraySafeDistanceMinusIb.isEnabled = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onNoSpraySafeDistanceChange()
            }

        })

        // Release commits through onBoundSafeDistanceChange, which also raises needReSplit.
        boundarySafeDistanceCsb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateBoundSafeDistanceBarUi(progress)
                boundarySafeDistancePlusIb.isEnabled = true
                boundarySafeDistanceMinusIb.isEnabled = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onBoundSafeDistanceChange()
            }

        })

        barrierSafeDistanceCsb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateObstacleBarUi(progress)
                barrierSafeDistanceMinusIb.isEnabled = true
                barrierSafeDistancePlusIb.isEnabled = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onObstacleSafeDistanceChange()
            }

        })

        // Flips the flag stored in landExtend rather than reading the switch's checked state, so
        // each click inverts the manager value. needGenerateRoute is raised only when a manager
        // exists.
        sprayWidthAdjustSc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mappingManager?.apply {
                    setSprayWidthSelfAdjust(!landExtend.isSprayWidthSelfAdjust)
                    needGenerateRoute = true
                }
            }

        })
    }

    /**
     * Inverse of the position mapping in updateUI: progress 27 gives 0.5 + 27 / 10 = 3.2, which is
     * then converted from the standard unit into the default unit and formatted.
     */
    private fun updateSprayWidthBarUi(progress: Int) {
        val sprayWidth = MIN_SPRAY_WIDTH + progress / (SPRAY_WIDTH_COEFFICIENT.toDouble())
        val sprayWidthStr = defaultLengthUnit.format(defaultLengthUnit.convertFromStandard(sprayWidth), numberFormat, 2)
        sprayWidthTv.text = sprayWidthStr
        sprayWidthUnitTv.text = defaultLengthUnit.symbol
    }

    private fun updateNoSprayBarUi(progress: Int) {
        val noSpraySafetyDistance = MIN_NOSPRAY_SAFE_DISTANCE + progress / (NOSPRAY_SAFE_DISTANCE_COEFFICIENT.toDouble())
        val noSpraySafetyDistanceStr = defaultLengthUnit.format(defaultLengthUnit.convertFromStandard(noSpraySafetyDistance), numberFormat, 2)
        // Values below 1.5 are drawn in red. On this bar that means positions 0 to 9, i.e. 0.5 to
        // 1.4.
        if (noSpraySafetyDistance < 1.5) {
            unspraySafeDistanceTv.setTextColor(uiHelper.getColor(R.color.base_color_red))
            unspraySafeDistanceUnitTv.setTextColor(uiHelper.getColor(R.color.base_color_red))
        } else {
            unspraySafeDistanceTv.setTextColor(uiHelper.getColor(R.color.base_color_text))
            unspraySafeDistanceUnitTv.setTextColor(uiHelper.getColor(R.color.base_color_text_light))
        }
        unspraySafeDistanceTv.text = noSpraySafetyDistanceStr
        unspraySafeDistanceUnitTv.text = defaultLengthUnit.symbol
    }

    /**
     * Same conversion as the other bars, but offset from the obstacle minimum of 1.5: progress 10
     * gives 1.5 + 1.0 = 2.5.
     */
    private fun updateObstacleBarUi(progress: Int) {
        val obstacleSafetyDistance = MIN_OBSTACLE_SAFE_DISTANCE + progress / (OBSTACLE_SAFE_DISTANCE_COEFFICIENT.toDouble())
        val obstacleSafetyDistanceStr = defaultLengthUnit.format(defaultLengthUnit.convertFromStandard(obstacleSafetyDistance), numberFormat, 2)
        if (obstacleSafetyDistance < 1.5) {
            barrierSafeDistanceTv.setTextColor(uiHelper.getColor(R.color.base_color_red))
            barrierSafeDistanceUnitTv.setTextColor(uiHelper.getColor(R.color.base_color_red))
        } else {
            barrierSafeDistanceTv.setTextColor(uiHelper.getColor(R.color.base_color_text))
            barrierSafeDistanceUnitTv.setTextColor(uiHelper.getColor(R.color.base_color_text_light))
        }
        barrierSafeDistanceTv.text = obstacleSafetyDistanceStr
        barrierSafeDistanceUnitTv.text = defaultLengthUnit.symbol
    }

    private fun updateBoundSafeDistanceBarUi(progress: Int) {
        val boundSafetyDistance = MIN_BOUND_SAFE_DISTANCE + progress / (BOUND_SAFE_DISTANCE_COEFFICIENT.toDouble())
        val boundSafetyDistanceStr = defaultLengthUnit.format(defaultLengthUnit.convertFromStandard(boundSafetyDistance), numberFormat, 2)
        // Red below 1.5, which on this bar covers positions 0 to 9 (0.5 to 1.4); position 10 is
        // exactly 1.5 and uses normal colors.
        if (boundSafetyDistance < 1.5) {
            boundarySafeDistanceTv.setTextColor(uiHelper.getColor(R.color.base_color_red))
            boundarySafeDistanceUnitTv.setTextColor(uiHelper.getColor(R.color.base_color_red))
        } else {
            boundarySafeDistanceTv.setTextColor(uiHelper.getColor(R.color.base_color_text))
            boundarySafeDistanceUnitTv.setTextColor(uiHelper.getColor(R.color.base_color_text_light))
        }
        boundarySafeDistanceTv.text = boundSafetyDistanceStr
        boundarySafeDistanceUnitTv.text = defaultLengthUnit.symbol
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Fills the bars only after initView has set each max, so stored values above 100 steps
        // are not cut off.
        updateUI()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including when the sheet is closed. It saves what landExtend holds,
        // not the bar positions, which differ only if a dragged value was not yet released. With
        // no manager, nothing is saved.
        mappingManager?.apply {
            landExtend.apply {
                val option = LocalMappintOption.Option()
                option.sprayWidth = sprayWidth
                option.boundSafeDistance = boundSafeDistance
                option.obstacleBoundSafeDistance = obstacleBoundSafeDistance
                option.noSprayBoundSafeDistance = noSprayBoundSafeDistance
                LocalMappintOption.save(requireContext(), option)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is called before super.onDismiss. If no change was committed, nothing is
        // reported.
        if (needGenerateRoute) {
            onGenerateRouteListener?.onGenerate(needReSplit)
        }
        super.onDismiss(dialog)
    }

    private fun updateUI() {
        mappingManager?.apply {
            landExtend.apply {
                //sprayWidth
                val sprayWidthPosition = ((sprayWidth - MIN_SPRAY_WIDTH) * SPRAY_WIDTH_COEFFICIENT).roundToInt()
                sprayWidthCsb.progress = sprayWidthPosition
                // Reads back the bar's own progress rather than the computed position, so the text
                // matches a clamped bar. The manager's value is not changed here.
                updateSprayWidthBarUi(sprayWidthCsb.progress)
                //boundSafeDistance
                val boundSafeDistancePosition = ((boundSafeDistance - MIN_BOUND_SAFE_DISTANCE) * BOUND_SAFE_DISTANCE_COEFFICIENT).roundToInt()
                boundarySafeDistanceCsb.progress = boundSafeDistancePosition
                updateBoundSafeDistanceBarUi(boundarySafeDistanceCsb.progress)

                //obstacleBoundSafeDistance
                val obstacleBoundSafeDistancePosition = ((obstacleBoundSafeDistance - MIN_OBSTACLE_SAFE_DISTANCE) * OBSTACLE_SAFE_DISTANCE_COEFFICIENT).roundToInt()
                // A stored obstacle distance of 2.0 maps to (2.0 - 1.5) * 10 = 5.
                barrierSafeDistanceCsb.progress = obstacleBoundSafeDistancePosition
                updateObstacleBarUi(barrierSafeDistanceCsb.progress)
                //noSprayBoundSafeDistance
                val noSprayBoundSafeDistancePosition = ((noSprayBoundSafeDistance - MIN_NOSPRAY_SAFE_DISTANCE) * NOSPRAY_SAFE_DISTANCE_COEFFICIENT).roundToInt()
                unspraySafeDistanceCsb.progress = noSprayBoundSafeDistancePosition
                updateNoSprayBarUi(unspraySafeDistanceCsb.progress)

                // Setting isChecked from code does not fire the click listener, so loading the
                // state does not mark a route change.
                sprayWidthAdjustSc.isChecked = isSprayWidthSelfAdjust
            }
        }
    }

    /**
     * Steps one position up. Past the top, e.g. 95 → 96 giving 9.6 + 0.5 = 10.1 > 10, the plus
     * button is disabled and nothing changes. Otherwise the value is sent to the manager at once,
     * unlike dragging.
     */
    private fun addSprayWidthByStep(){
        val oldProgress = sprayWidthCsb.progress
        val currentProgress = oldProgress + 1
        if (currentProgress / SPRAY_WIDTH_COEFFICIENT.toDouble() + MIN_SPRAY_WIDTH > MAX_SPRAY_WIDTH) {
            sprayWidthPlusIb.isEnabled = false
        } else {
            sprayWidthCsb.progress = currentProgress
            onSprayWidthChange()
        }
    }

    /**
     * Shared commit path for the step buttons and drag release: reads the bar, converts position
     * to value and sends it to the manager.
     */
    private fun onSprayWidthChange(){
        val newPosition = sprayWidthCsb.progress
        val sprayWidth = MIN_SPRAY_WIDTH + newPosition / (SPRAY_WIDTH_COEFFICIENT.toDouble())
        mappingManager?.setSprayWidth(sprayWidth)
        needGenerateRoute = true
    }

    private fun reduceSprayWidthByStep(){
        val oldProgress = sprayWidthCsb.progress
        val currentProgress = oldProgress - 1
        // The test reduces to currentProgress < 0: at progress 0 it computes -0.1 + 0.5 = 0.4 <
        // 0.5, disables the minus button and leaves the value alone.
        if (currentProgress / SPRAY_WIDTH_COEFFICIENT.toDouble() + MIN_SPRAY_WIDTH < MIN_SPRAY_WIDTH) {
            sprayWidthMinusIb.isEnabled = false
        } else {
            sprayWidthCsb.progress = currentProgress
            onSprayWidthChange()
        }
    }

    private fun reduceBoundSafeDistanceByStep(){
        val oldProgress = boundarySafeDistanceCsb.progress
        val currentProgress = oldProgress - 1
        // Same as the spray width test: only stepping below position 0 disables the button.
        if (currentProgress / BOUND_SAFE_DISTANCE_COEFFICIENT.toDouble() + MIN_BOUND_SAFE_DISTANCE < MIN_BOUND_SAFE_DISTANCE) {
            boundarySafeDistanceMinusIb.isEnabled = false
        } else {
            boundarySafeDistanceCsb.progress = currentProgress
            onBoundSafeDistanceChange()
        }
    }

    /**
     * The only change method that raises needReSplit, so the listener is asked to re-split only
     * after the boundary distance changed.
     */
    private fun onBoundSafeDistanceChange(){
        val newPosition = boundarySafeDistanceCsb.progress
        val boundSafeDistance = MIN_BOUND_SAFE_DISTANCE + newPosition / (BOUND_SAFE_DISTANCE_COEFFICIENT.toDouble())
        mappingManager?.setBoundSafeDistance(boundSafeDistance)
        needGenerateRoute = true
        needReSplit = true
    }

    private fun addBoundSafeDistanceByStep(){
        val oldProgress = boundarySafeDistanceCsb.progress
        val currentProgress = oldProgress + 1
        // The top is progress 145 (14.5 + 0.5 = 15.0); 146 gives 15.1 > 15 and disables the plus
        // button.
        if (currentProgress / BOUND_SAFE_DISTANCE_COEFFICIENT.toDouble() + MIN_BOUND_SAFE_DISTANCE > MAX_BOUND_SAFE_DISTANCE) {
            boundarySafeDistancePlusIb.isEnabled = false
        } else {
            boundarySafeDistanceCsb.progress = currentProgress
            onBoundSafeDistanceChange()
        }
    }

    private fun reduceObstacleSafeDistance(){
        val oldProgress = barrierSafeDistanceCsb.progress
        val currentProgress = oldProgress - 1
        // Disables the minus button only when stepping below position 0, i.e. below 1.5.
        if (currentProgress / OBSTACLE_SAFE_DISTANCE_COEFFICIENT.toDouble() + MIN_OBSTACLE_SAFE_DISTANCE < MIN_OBSTACLE_SAFE_DISTANCE) {
            barrierSafeDistanceMinusIb.isEnabled = false
        } else {
            barrierSafeDistanceCsb.progress = currentProgress
            onObstacleSafeDistanceChange()
        }
    }

    private fun addObstacleSafeDistanceByStep(){
        // Unlike the other step methods, any exception here is printed and swallowed, so the click
        // returns normally.
        try {
            val oldProgress = barrierSafeDistanceCsb.progress
            val currentProgress = oldProgress + 1
            // The top is progress 45 (4.5 + 1.5 = 6.0); 46 gives 6.1 > 6 and disables the plus
            // button.
            if (currentProgress / OBSTACLE_SAFE_DISTANCE_COEFFICIENT.toDouble() + MIN_OBSTACLE_SAFE_DISTANCE > MAX_OBSTACLE_SAFE_DISTANCE) {
                barrierSafeDistancePlusIb.isEnabled = false
            } else {
                barrierSafeDistanceCsb.progress = currentProgress
                onObstacleSafeDistanceChange()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Obstacle changes raise needGenerateRoute but not needReSplit.
     */
    private fun onObstacleSafeDistanceChange(){
        val newPosition = barrierSafeDistanceCsb.progress
        val obstacleSafeDistance = MIN_OBSTACLE_SAFE_DISTANCE + newPosition / (OBSTACLE_SAFE_DISTANCE_COEFFICIENT.toDouble())
        mappingManager?.setObstacleSafeDistance(obstacleSafeDistance)
        needGenerateRoute = true
    }

    private fun addNoSpraySafeDistanceByStep(){
        val oldProgress = unspraySafeDistanceCsb.progress
        val currentProgress = oldProgress + 1
        // The top is progress 95 (9.5 + 0.5 = 10.0); the next step would reach 10.1 and disables
        // the plus button instead.
        if (currentProgress / NOSPRAY_SAFE_DISTANCE_COEFFICIENT.toDouble() + MIN_NOSPRAY_SAFE_DISTANCE > MAX_NOSPRAY_SAFE_DISTANCE) {
            unspraySafeDistancePlusIb.isEnabled = false
        } else {
            unspraySafeDistanceCsb.progress = currentProgress
            onNoSpraySafeDistanceChange()
        }
    }

    private fun reduceNoSpraySafeDistanceByStep(){
        val oldProgress = unspraySafeDistanceCsb.progress
        val currentProgress = oldProgress - 1
        // Stepping below position 0, i.e. under 0.5, disables the minus button.
        if (currentProgress / NOSPRAY_SAFE_DISTANCE_COEFFICIENT.toDouble() + MIN_NOSPRAY_SAFE_DISTANCE < MIN_NOSPRAY_SAFE_DISTANCE) {
            unspraySafeDistanceMinusIb.isEnabled = false
        } else {
            unspraySafeDistanceCsb.progress = currentProgress
            onNoSpraySafeDistanceChange()
        }
    }

    /**
     * No-spray changes request a new route without a re-split.
     */
    private fun onNoSpraySafeDistanceChange(){
        val newPosition = unspraySafeDistanceCsb.getProgress()
        val noSpraySafetyDistance = MIN_NOSPRAY_SAFE_DISTANCE + newPosition / (NOSPRAY_SAFE_DISTANCE_COEFFICIENT.toDouble())
        mappingManager?.setNoSpraySafeDistance(noSpraySafetyDistance)
        needGenerateRoute = true
    }

    /**
     * Implemented by the caller to rebuild routes after the sheet closes. needReSplit is true only
     * if the boundary safe distance changed while the sheet was open.
     */
    interface OnGenerateRouteListener {
        fun onGenerate(needReSplit: Boolean)
    }
}
