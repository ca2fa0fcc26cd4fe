/*
 * Shows a full-screen dialog for editing a remote controller's flight and spray options, which are
 * held in a caller-supplied context. updateViews sets up each control from that context. Each
 * control's listener writes its edited value back into acsContext and schedules a save. Saves are
 * debounced by 300 ms on the main Handler, and any save still queued is sent in onPause. From
 * onResume to onPause, a one-second timer copies the context back onto the controls, except while
 * a drag is in progress or within three seconds of one ending. acsContext must be assigned before
 * the view is created, because onViewCreated reads it at once.
 */
package com.xa.kit.widget.rc

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.xa.xdk.R
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.base.model.uav.sprayprofile.SprayProfile2019
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.FigureTextBottomSheetItem
import com.xa.xdk.widget.menu.MenuUtil
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.executor.SimpleTimerTask
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

import kotlin.Pair
import kotlin.math.max
import kotlin.math.min

class ACSOptionDialog : XDialogFragment() {
    // ACS配置
    class AcsOptionContext(
        var rc: RC,
        var flight: RCFlightOptions = RCFlightOptions(),
        var spray: RCSprayOptions = RCSprayOptions()
    )

    // 当前配置，需要先设置
    lateinit var acsContext: AcsOptionContext
    lateinit var session: ISession

    /**
     * Each tick pushes speed, sensitivity text, dosage, atomization index and span from acsContext
     * onto the controls. The tick calls requireView, so the timer is started and stopped with the
     * resumed state, while the view exists.
     */
    private var timer = SimpleTimerTask(1000, {
        // 定时器在后台线程运行，界面刷新切回主线程
        handler.post {
            // Worked example: if resumeDataUpdate ran at t=10000 ms, updateNextTime is 13000, so
            // ticks before 13000 skip the refresh. userTouch blocks refresh for the whole drag
            // whatever the time. With the initial value 0, the first tick refreshes.
            if (System.currentTimeMillis() - updateNextTime > 0 && !userTouch) {
                // 设置了下一次更新时间，为了避免刚设置完就收到状态立即显示形成回震效果，每次设置完都间隔3秒钟再更新
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).value =
                    acsContext.flight.rcSpeed / 10.0
                requireView().findViewById<TextView>(R.id.tv_flight_sonar_level).text =
                    getTFModeString(acsContext.flight.ultrasonic)

                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).value =
                    acsContext.spray.dosage.toDouble()

                // The slider holds a position in the profile's atomization list, not the level
                // itself; indexOfAtomLevel maps the stored level to that position.
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).value =
                    sprayProfile.indexOfAtomLevel(acsContext.spray.atomizerSpeedLevel).toDouble()

                // Span is stored in tenths as well: a span of 30 shows as 3.0.
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).value =
                    acsContext.spray.span.toDouble() / 10.0
            }
        }
    }).apply { setMainThread(false) }

    /**
     * Time in epoch milliseconds before which the timer skips refreshing the controls.
     */
    var updateNextTime = 0L
    /**
     * Set between onValueChanging and onValueChanged of the speed and dosage sliders only; the
     * atomization and span sliders never set it.
     */
    var userTouch = false
    /**
     * Supplies the atomization table and the dosage limits used by updateViews, the timer and
     * correctDosageRange.
     */
    private val sprayProfile = SprayProfile2019()
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment. It
     * carries both the timer's view refresh and the delayed saves.
     */
    val handler = Handler()

    /**
     * True from scheduling a save until its runnable runs, so onPause can tell whether
     * removeCallbacks dropped a save that must be sent now.
     */
    private var flightSavePending = false
    private var spraySavePending = false

    /**
     * The pending flag is cleared before the whole flight options object is sent. The callback
     * ignores its arguments and only logs.
     */
    private val saveFlightOptionRunnable = Runnable {
        flightSavePending = false
        acsContext.rc.setFlightOptions(acsContext.flight) { _, _ ->
            Log.d("DEBUG", "修改飞控配置成功")
        }
    }

    /**
     * Same pattern as the flight save, but for the spray options object.
     */
    private val saveSprayOptionRunnable = Runnable {
        spraySavePending = false
        acsContext.rc.setSprayOptions(acsContext.spray) { _, _ ->
            Log.d("DEBUG", "修改喷洒配置成功")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class builds the dialog frame; the layout, title and full-screen flag are
        // applied before that frame is returned.
        val contentView: View = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.kit_dialog_acs_option)
        setTitle(Res.getString(R.string.xdk_widget_acs_option_title))
        setFullScreen(true)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // updateViews calls requireView, so it can only run here, once the view exists.
        updateViews()
    }

    override fun onResume() {
        super.onResume()
        timer.start()
    }

    override fun onPause() {
        super.onPause()
        // Saves still waiting on the 300 ms delay are sent at once here.
        handler.removeCallbacks(saveFlightOptionRunnable)
        handler.removeCallbacks(saveSprayOptionRunnable)
        // The flags are checked after removeCallbacks, so each queued save is sent exactly once
        // and synchronously before the timer stops.
        if (flightSavePending) saveFlightOptionRunnable.run()
        if (spraySavePending) saveSprayOptionRunnable.run()
        timer.stop()
    }

    private fun updateViews() {
        Log.d("DEBUG", "flight options: ${acsContext.flight}")
        Log.d("DEBUG", "spray  options: ${acsContext.spray}")

        // A span below 5 is replaced with 30 (3.0 at slider scale) before the dosage range is
        // computed, because that range depends on span.
        if (acsContext.spray.span < 5) {
            acsContext.spray.span = 30
        }

        // Clamps the stored dosage into the range. For example, a range of 200..800 turns a stored
        // 1000 into 800. The change is made only in acsContext and is not saved here.
        val (maxDosage, minDosage) = correctDosageRange()
        acsContext.spray.dosage = max(min(acsContext.spray.dosage.toDouble(), maxDosage), minDosage).toLong()

        // 配置飞行速度
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).max = 6.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).min = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).step = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).setUnitText("m/s")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    pauseDataUpdate()
                }

                override fun onValueChanged(value: Double) {
                    // 变速
                    acsContext.flight.rcSpeed = (value * 10.0f + 0.5f).toInt()
                    // The speed is saved first, then the dosage range is recomputed from the new
                    // speed. correctDosage changes only the slider bounds and
                    // acsContext.spray.dosage; it schedules no spray save itself.
                    saveFlightOption()

                    // 纠正最小和最大剂量
                    correctDosage()

                    // Starts the 3-second hold, so the timer doesn't overwrite the value just
                    // chosen.
                    resumeDataUpdate()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).value =
            acsContext.flight.rcSpeed / 10.0

        // 配置地形雷达
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked =
            (acsContext.flight.ultrasonic and 0x2) == 0x2
        // Both the switch state and whether the sensitivity row is enabled come from bit 0x2 of
        // ultrasonic.
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).isEnabled =
            (acsContext.flight.ultrasonic and 0x2) == 0x2
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: CompoundButton?, state: Boolean) {
                    val isChecked = requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked
                    // Only bit 0x2 changes and the other bits are kept. For example, 0x08 becomes
                    // 0x0A when switched on and returns to 0x08 when switched off.
                    acsContext.flight.ultrasonic = if (isChecked) {
                        acsContext.flight.ultrasonic or 0x2
                    } else {
                        acsContext.flight.ultrasonic and 0x2.inv()
                    }
                    saveFlightOption()

                    val optFlightSonar = requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level)
                    optFlightSonar.isEnabled = isChecked
                }
            })

        requireView().findViewById<TextView>(R.id.tv_flight_sonar_level).text =
            getTFModeString(acsContext.flight.ultrasonic)
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    showDialog()
                }
            })

        // 配置喷洒剂量
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).max = maxDosage
        // Bounds come from the range computed above; values move in steps of 10.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).min = minDosage
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).step = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).setUnitText("ml/" + AreaUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    pauseDataUpdate()
                }

                override fun onValueChanged(value: Double) {
                    // 变更喷洒流量
                    acsContext.spray.dosage = value.toLong()
                    saveSprayOption()
                    resumeDataUpdate()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f0(value)
                }
            })

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).value =
            acsContext.spray.dosage.toDouble()

        // 配置雾化等级
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).max =
            (sprayProfile.atomInfoCount - 1).toDouble()
        // Positions run from 0 to atomInfoCount - 1, one per profile entry.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).min = 0.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).setUnitText("um")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                }

                override fun onValueChanged(value: Double) {
                    // The level is written and saved only when the profile has an entry for this
                    // position; otherwise the spray options stay unchanged.
                    if (null != sprayProfile.getAtomInfo(value.toInt())) {
                        // 变更雾化等级
                        acsContext.spray.atomizerSpeedLevel = sprayProfile.getAtomInfo(value.toInt())!!.level
                        saveSprayOption()
                    }
                }

                override fun onTextFormat(value: Double): String {
                    // When no entry exists, the safe call yields null and toString renders the
                    // text "null".
                    return sprayProfile.getAtomInfo(value.toInt())?.diameter.toString()
                }
            })

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).value =
            sprayProfile.indexOfAtomLevel(acsContext.spray.atomizerSpeedLevel).toDouble()

        // 配置作业幅宽
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).max = 6.0
        // Span slider runs from 2.0 to 6.0 in steps of 0.5 and is stored in tenths.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).min = 2.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).step = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                }

                override fun onValueChanged(value: Double) {
                    // Truncates to tenths, so 2.5 becomes 25. This slider sets neither userTouch
                    // nor the 3-second hold. correctDosage follows because the dosage range
                    // depends on span.
                    acsContext.spray.span = (value * 10.0).toInt()
                    saveSprayOption()
                    correctDosage()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).value =
            (acsContext.spray.span.toDouble()) / 10

    }

    private fun pauseDataUpdate() {
        // 暂停更新
        userTouch = true
    }

    /**
     * Allows refresh again, but not before 3000 ms from now.
     */
    private fun resumeDataUpdate() {
        // 允许更新
        userTouch = false

        // 数据更新延时
        updateNextTime = System.currentTimeMillis() + 3 * 1000
    }

    /**
     * Recomputes the range from the current span and speed, applies it as the dosage slider's
     * bounds, then clamps the stored dosage into it.
     */
    private fun correctDosage() {
        val (maxDosage, minDosage) = correctDosageRange()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).max = maxDosage
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).min = minDosage
        acsContext.spray.dosage = max(min(acsContext.spray.dosage.toDouble(), maxDosage), minDosage).toLong()
    }

    /**
     * Each call cancels any queued save and requeues it 300 ms later, so calls at 0, 100 and 250
     * ms send one write at about 550 ms, carrying the latest state of the object.
     */
    fun saveFlightOption() {
        flightSavePending = true
        handler.removeCallbacks(saveFlightOptionRunnable)
        handler.postDelayed(saveFlightOptionRunnable, 300)
    }

    fun saveSprayOption() {
        spraySavePending = true
        handler.removeCallbacks(saveSprayOptionRunnable)
        handler.postDelayed(saveSprayOptionRunnable, 300)
    }

    /**
     * Span and speed are converted from tenths to units, and the profile limits are queried with
     * argument 2. Both limits are divided by 0.0015. The pair is (max, min) in that order,
     * matching how callers destructure it.
     */
    private fun correctDosageRange(): Pair<Double, Double> {
        val span = acsContext.spray.span.toDouble() / 10.0
        val speed = acsContext.flight.rcSpeed.toDouble() / 10.0

        // 根据幅宽和速度计算剂量上下限
        val maxDosage = sprayProfile.getMaxDosagePerArea(2, span, speed) / 0.0015
        val minDosage = sprayProfile.getMinDosagePerArea(2, span, speed) / 0.0015

        return Pair(maxDosage, minDosage)
    }

    /**
     * The first matching bit wins, in the order 0x04, 0x08, 0x10, 0x80. For example, 0x0C shows
     * low, and a value with none of these bits shows unknown.
     */
    private fun getTFModeString(mode: Int): String {
        return when {
            (mode and 0x04) == 0x04 -> {
                Res.getString(R.string.terrain_sensitivity_low)
            }
            (mode and 0x08) == 0x08 -> {
                Res.getString(R.string.terrain_sensitivity_mid)
            }
            (mode and 0x10) == 0x10 -> {
                Res.getString(R.string.terrain_sensitivity_hi)
            }
            (mode and 0x80) == 0x80 -> {
                Res.getString(R.string.terrain_sensitivity_high_crop)
            }
            else -> {
                Res.getString(R.string.unknown)
            }
        }
    }


    /**
     * context!! throws if the fragment is not attached. Item ids 0 to 3 are the keys the click
     * listener below maps to sensitivity bits.
     */
    private fun showDialog() {
        val context = context!!
        val menu = MenuUtil.bottomSheet(context)
        menu.addItem(
            FigureTextBottomSheetItem(
                context,
                0,
                Res.getString(R.string.terrain_sensitivity_low),
                Res.getString(R.string.terrain_sensitivity_low_desc),
                0
            )
        )
        menu.addItem(
            FigureTextBottomSheetItem(
                context,
                1,
                Res.getString(R.string.terrain_sensitivity_mid),
                Res.getString(R.string.terrain_sensitivity_mid_desc),
                0
            )
        )
        menu.addItem(
            FigureTextBottomSheetItem(
                context,
                2,
                Res.getString(R.string.terrain_sensitivity_hi),
                Res.getString(R.string.terrain_sensitivity_hi_desc),
                0
            )
        )
        menu.addItem(
            FigureTextBottomSheetItem(
                context,
                3,
                Res.getString(R.string.terrain_sensitivity_high_crop),
                Res.getString(R.string.terrain_sensitivity_high_crop_desc),
                0
            )
        )
        menu.setOnItemClickListener(object : BottomSheetItem.OnClickListener {
            override fun onClick(item: BottomSheetItem) {
                // Keeps the low two bits, including the switch bit 0x2, and replaces the rest with
                // one sensitivity bit. For example, 0x0A with id 2 becomes 0x02 | 0x10 = 0x12.
                var newMode = acsContext.flight.ultrasonic
                when (item.id) {
                    0 -> newMode = (newMode and 0x03) or 0x04
                    1 -> newMode = (newMode and 0x03) or 0x08
                    2 -> newMode = (newMode and 0x03) or 0x10
                    3 -> newMode = (newMode and 0x03) or 0x80
                    else -> newMode = (newMode and 0x03) or 0x08
                }

                acsContext.flight.ultrasonic = newMode
                saveFlightOption()

                // Updates the label at once instead of waiting for the timer, which the 3-second
                // hold does not cover here.
                requireView().findViewById<TextView>(R.id.tv_flight_sonar_level).text =
                    getTFModeString(acsContext.flight.ultrasonic)
            }
        })

        menu.show()
    }
}
