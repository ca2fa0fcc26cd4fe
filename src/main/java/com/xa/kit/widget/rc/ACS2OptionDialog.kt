/*
 * Shows a full-screen dialog for editing a remote controller's flight and spray options, held in a
 * shared AcsOptionContext. Callers must set acsContext before the view is created and session
 * before the dialog resumes. updateViews sets up each slider, switch and sensitivity menu from
 * that context and wires listeners that write edits back into it. Each edit is saved after a 300
 * ms debounce on handler and then sent over the session in a background task. While resumed, a
 * once-a-second timer reads both option sets back from the controller and refreshes the views,
 * skipping while a slider is dragged and for 3 seconds after an edit.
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

import com.xa.kit.widget.item.DividerSaoItem
import com.xa.xdk.R
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.base.model.uav.sprayprofile.SprayProfile2019
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.FigureTextBottomSheetItem
import com.xa.xdk.widget.menu.MenuUtil
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.common.executor.SimpleTimerTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

class ACS2OptionDialog: XDialogFragment(){

    /**
     * Wall-clock time in ms before which polling is skipped; it starts at 0, so the first timer
     * tick polls at once.
     */
    var updateNextTime = 0L
    /**
     * True while a slider that pauses polling is being dragged.
     */
    var userTouch = false
    /**
     * Must be assigned before onViewCreated, because updateViews reads it at once; each successful
     * poll replaces its flight and spray objects.
     */
    lateinit var acsContext: AcsOptionContext
    /**
     * Used both by the poller and by the save tasks, so it must be set before onResume starts the
     * timer.
     */
    lateinit var session: ISession

    /**
     * setMainThread(false) keeps the blocking session calls off the main thread; views are only
     * touched through handler.post below.
     */
    private var timer= SimpleTimerTask(1000, Runnable {
        try {
            // Both guards must hold: the 3 s quiet period after the last edit has passed and no
            // slider is being dragged.
            if (System.currentTimeMillis()-updateNextTime>0&& !userTouch){
                // A failed flight read is rethrown and caught by the outer catch, so the spray
                // read and the view refresh are skipped for this tick.
                acsContext.flight = try {
                    session.call(CommandManager.getRcCommand().flightOptions).retry(0).execute().notNullResult
                        .also { Log.d("DEV", "flight option: $it") }
                }catch (e:Exception){
                    throw RuntimeException("获取遥控飞行参数失败")
                }
                // If this read fails, the flight options read just before are already stored in
                // acsContext but the views are not refreshed.
                acsContext.spray = try {
                    session.call(CommandManager.getRcCommand().sprayOptions).retry(0).execute().notNullResult
                        .also { Log.d("DEV", "spray option: $it") }
                }catch(e:Exception){
                    throw RuntimeException("获取遥控喷洒参数失败")
                }
                // The checks are repeated on the main thread because the view can be destroyed or
                // the user can start dragging while the reads were running.
                handler.post {
                    if (view != null && System.currentTimeMillis()-updateNextTime>0&& !userTouch) {
                        // rcSpeed is held in tenths of m/s, so 35 shows as 3.5.
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).value = (acsContext.flight.rcSpeed.toDouble()/10)
                        requireView().findViewById<TextView>(R.id.tv_flight_sonar_level).text = getTFModeString(acsContext.flight.ultrasonic)
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).value = acsContext.spray.dosage.toDouble()
                        // The slider holds the atomizer level's index in sprayProfile, not the
                        // level value itself.
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).value = sprayProfile.indexOfAtomLevel(acsContext.spray.atomizerSpeedLevel).toDouble()
                        // span is held in tenths, so 30 shows as 3.0.
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).value = acsContext.spray.span.toDouble() / 10
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }).apply { setMainThread(false) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The layout goes into the container built by the base dialog, and that container is the
        // view returned.
        setContentView(inflater, R.layout.kit_dialog_acs2_option)
        setTitle(Res.getString(R.string.xdk_widget_acs_option_title))
        setFullScreen(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // updateViews needs both the inflated view and acsContext, so acsContext must already be
        // set here.
        updateViews()
    }

    override fun onResume() {
        super.onResume()
        timer.start()
    }

    override fun onPause() {
        super.onPause()
        // Pending saves are sent at once on pause, so a change made less than 300 ms before
        // leaving still reaches the controller.
        if (flightSavePending) {
            handler.removeCallbacks(saveFlightOptionRunnable)
            saveFlightOptionRunnable.run()
        }
        if (spraySavePending) {
            handler.removeCallbacks(saveSprayOptionRunnable)
            saveSprayOptionRunnable.run()
        }
        // Stopping here pairs with start in onResume, so polling only runs while the dialog is
        // resumed.
        timer.stop()
    }

    private fun updateViews(){
        Log.d("DEBUG","flight options: ${acsContext.flight}")
        Log.d("DEBUG","spray  options: ${acsContext.spray}")

        // A span under 5 tenths is replaced by 30 (3.0), which lies inside the span slider's 2.0
        // to 6.0 range.
        if (acsContext.spray.span<5){
            acsContext.spray.span = 30
        }
        //设置农药喷洒最大值，最小值
        var (max,sum) = correctDosageRange()

        // Clamps into [sum, max], where sum holds the minimum: with max 800 and sum 200, a stored
        // 1000 becomes 800 and 150 becomes 200.
        acsContext.spray.dosage = Math.max(Math.min(acsContext.spray.dosage.toDouble(),max),sum).toLong()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).max = 6.0//最大速度6.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).min = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).step = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).setUnitText("m/s")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                //飞行速度改变
                acsContext.flight.rcSpeed = (value*10+0.5).toInt()
                saveFlightOption()
                // Dosage bounds depend on speed, so the dosage slider's range and the stored
                // dosage are recomputed after each speed change.
                correctDosage()
                // Pushes the next poll to at least 3 s from now, after the 300 ms debounced save
                // has been sent.
                resumeDataUpdate()
            }

            override fun onValueChanging(value: Double) {
                pauseDataUpdate()
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).value = (acsContext.flight.rcSpeed.toDouble()/10)

        // Bit 0x02 of ultrasonic is the terrain switch, and the sensitivity row is enabled only
        // while that bit is set.
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked = (acsContext.flight.ultrasonic and 0x02) == 2
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).isEnabled = (acsContext.flight.ultrasonic and 0x02) == 2
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(view: CompoundButton?, state: Boolean) {
                val checked = requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked
                // Only bit 0x02 changes: unchecking 0x0A gives 0x08 and checking again gives 0x0A,
                // so the chosen sensitivity bit is kept.
                acsContext.flight.ultrasonic = if (checked){
                    acsContext.flight.ultrasonic or 2
                }else{
                    acsContext.flight.ultrasonic and 2.inv()
                }
                saveFlightOption()
                resumeDataUpdate()
                requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).isEnabled = checked
            }
        })

        requireView().findViewById<TextView>(R.id.tv_flight_sonar_level).text = getTFModeString(acsContext.flight.ultrasonic)
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showDialog()
            }
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).max = max
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).min = sum
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).step = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).setUnitText("ml/"+AreaUnits.getDefault().symbol)
        //设置农药喷洒剂量更改事件监听
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                // Truncated to a whole number; the slider moves in steps of 10.
                acsContext.spray.dosage = value.toLong()
                saveSprayOption()
                resumeDataUpdate()
            }
            //滑动事件
            override fun onValueChanging(value: Double) {
                pauseDataUpdate()
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f0(value)
            }

        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).value = acsContext.spray.dosage.toDouble()
        //喷洒控制雾化程度监听
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).max = (sprayProfile.atomInfoCount - 1).toDouble()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).min = 0.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).setUnitText("um")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).setListener(object: SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                // An index with no atom info leaves the spray options unchanged, and nothing is
                // saved.
                sprayProfile.getAtomInfo(value.toInt())?.let {
                    acsContext.spray.atomizerSpeedLevel = it.level
                    saveSprayOption()
                    resumeDataUpdate()
                }
            }

            override fun onValueChanging(value: Double) {}

            override fun onTextFormat(value: Double): String {
                return "${sprayProfile.getAtomInfo(value.toInt())?.diameter}"
            }

        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).value = sprayProfile.indexOfAtomLevel(acsContext.spray.atomizerSpeedLevel).toDouble()
        //喷洒宽度设置监听
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).max = 6.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).min = 2.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).step = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).setListener(object: SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                // Stored in tenths, so 2.5 becomes 25.
                acsContext.spray.span = (value*10).toInt()
                saveSprayOption()
                // Span also bounds dosage; the spray save scheduled just above reads
                // acsContext.spray when it runs 300 ms later, so it includes the clamped dosage.
                correctDosage()
                resumeDataUpdate()
            }

            override fun onValueChanging(value: Double) {}

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }

        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).value = acsContext.spray.span.toDouble()/10
        //模块固件版本高于 1.1.1.6 时才显示该分组
        val model = RCManager.getCurrent().modules.find(RCModule.TYPE_MAIN)
        // With no main module found the group is hidden, though its sliders below are still set up
        // and wired either way.
        requireView().findViewById<DividerSaoItem>(R.id.group_spread).visibility = if (model != null && model.softwareVersion>Version.toLong("1.1.1.6")) View.VISIBLE else View.GONE
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_width).max = 5.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_width).min = 2.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_width).step = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_width).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_width).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                // Stored in tenths like span, so 3.5 becomes 35.
                acsContext.spray.spreadSpan = (value*10).toInt()
                saveSprayOption()
                resumeDataUpdate()
            }

            override fun onValueChanging(value: Double) {}

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_width).value = acsContext.spray.spreadSpan.toDouble()/10

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_dosage_percent).max = 100.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_dosage_percent).min = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_dosage_percent).step = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_dosage_percent).setUnitText("%")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_dosage_percent).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                // Whole percent from 10 to 100 in steps of 10.
                acsContext.spray.spreadDosagePercent = value.toInt()
                saveSprayOption()
                resumeDataUpdate()
            }

            override fun onValueChanging(value: Double) {

            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f0(value)
            }
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spread_dosage_percent).value = acsContext.spray.spreadDosagePercent.toDouble()
    }

    private fun pauseDataUpdate(){
        // Only the speed and dosage sliders call this; the other sliders have empty
        // onValueChanging and never pause polling.
        userTouch = true
    }

    private fun resumeDataUpdate(){
        userTouch = false
        // An edit at time T holds off polling until T + 3000 ms.
        updateNextTime = System.currentTimeMillis()+3000
    }

    /**
     * Keeps the dosage slider's bounds and the stored dosage in step with the current speed and
     * span.
     */
    private fun correctDosage(){
        val (max, sum) = correctDosageRange()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).max = max
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).min = sum
        acsContext.spray.dosage = Math.max(Math.min(acsContext.spray.dosage.toDouble(),max),sum).toLong()
    }

    /**
     * Shared by the poller's view refresh and the debounced saves, whose runnables are removed
     * from it and posted to it again.
     */
    val handler = Handler()

    /**
     * True from when a save is scheduled until its runnable runs, so onPause knows which saves to
     * flush.
     */
    private var flightSavePending = false
    private var spraySavePending = false

    private val saveFlightOptionRunnable = Runnable {
        // Cleared before sending, so a later onPause does not resend a save that already ran.
        flightSavePending = false
        Task.singleTask {
            // Reads acsContext.flight at send time and succeeds only when the command returns
            // true; a null result or false becomes an exception. The call uses 3 retries and a
            // 1000 timeout.
            val result = try {
                (
                        session.call(CommandManager.getRcCommand().setFlightOptions(acsContext.flight)).retry(3).timeout(1000).execute().result
                                ?: throw NullPointerException("no command result")
                        ).takeIf { it } ?: throw RuntimeException()
            } catch (e: Exception) {
                throw RuntimeException("修改参数失败")
            }
        }.start()
    }

    fun saveFlightOption(){
        // Each call within 300 ms cancels the previous post, so dragging through many values sends
        // only the last one.
        flightSavePending = true
        handler.removeCallbacks(saveFlightOptionRunnable)
        handler.postDelayed(saveFlightOptionRunnable,300)
    }

    private val saveSprayOptionRunnable = Runnable {
        spraySavePending = false
        Task.singleTask {
            // Same rules as the flight save, but it sends acsContext.spray with a 3000 timeout.
            val result = try {
                (
                        session.call(CommandManager.getRcCommand().setSprayOptions(acsContext.spray)).retry(3).timeout(3000).execute().result
                                ?: throw NullPointerException("no command result")
                        ).takeIf { it } ?: throw RuntimeException()
            } catch (e: Exception) {
                throw RuntimeException("修改参数失败")
            }
        }.start()
    }

    fun saveSprayOption(){
        spraySavePending = true
        handler.removeCallbacks(saveSprayOptionRunnable)
        handler.postDelayed(saveSprayOptionRunnable,300)
    }

    /**
     * Maps atomizer levels to slider indexes and diameters, and gives the dosage bounds for a span
     * and speed.
     */
    val sprayProfile = SprayProfile2019()

    private fun correctDosageRange(): Pair<Double, Double> {
        // Span and speed are turned from tenths into whole units first, so span 30 and rcSpeed 35
        // pass 3.0 and 3.5. The profile's result is then divided by 0.0015.
        val max = sprayProfile.getMaxDosagePerArea(2, acsContext.spray.span.toDouble()/10, acsContext.flight.rcSpeed.toDouble() / 10.0)/0.0015
        val min = sprayProfile.getMinDosagePerArea(2, acsContext.spray.span.toDouble()/10, acsContext.flight.rcSpeed.toDouble() / 10.0)/0.0015

        // The pair is (max, min), and callers destructure the second value as sum.
        return Pair(max,min)
    }

    fun getTFModeString(mode: Int): String {
        // Bits are tested in this order, so when several sensitivity bits are set the first match
        // wins; for example, 0x0C reads as low. With none set the text is unknown.
        return when {
            (mode and 0x04) == 0x04 -> Res.getString(R.string.terrain_sensitivity_low)
            (mode and 0x08) == 0x08 -> Res.getString(R.string.terrain_sensitivity_mid)
            (mode and 0x10) == 0x10 -> Res.getString(R.string.terrain_sensitivity_hi)
            (mode and 0x80) == 0x80 -> Res.getString(R.string.terrain_sensitivity_high_crop)//高作物
            else -> Res.getString(R.string.unknown)
        }
    }

    /**
     * Holds the controller plus the flight and spray options the dialog edits; the defaults are
     * fresh option objects.
     */
    class AcsOptionContext(var rc: RC, var flight : RCFlightOptions = RCFlightOptions(), var spray : RCSprayOptions = RCSprayOptions())

    private fun showDialog(){
        val menu = MenuUtil.bottomSheet(requireContext())
        /**
         * Item ids 0 to 3 map to sensitivity bits 0x04, 0x08, 0x10 and 0x80 in onClick below.
         */
        menu.addItem(FigureTextBottomSheetItem(requireContext(), 0, Res.getString(R.string.terrain_sensitivity_low),Res.getString(R.string.terrain_sensitivity_low_desc), 0))
        menu.addItem(FigureTextBottomSheetItem(requireContext(),1, Res.getString(R.string.terrain_sensitivity_mid),Res.getString(R.string.terrain_sensitivity_mid_desc), 0))
        menu.addItem(FigureTextBottomSheetItem(requireContext(),2, Res.getString(R.string.terrain_sensitivity_hi), Res.getString(R.string.terrain_sensitivity_hi_desc), 0))
        menu.addItem(FigureTextBottomSheetItem(requireContext(),3, Res.getString(R.string.terrain_sensitivity_high_crop), Res.getString(R.string.terrain_sensitivity_high_crop_desc), 0))
        menu.setOnItemClickListener(object : BottomSheetItem.OnClickListener{
            override fun onClick(item: BottomSheetItem) {
                // The low two bits, including the terrain switch 0x02, are kept and the chosen bit
                // replaces all others: 0x0A with item 2 gives 0x02 or 0x10, which is 0x12. An
                // unknown id falls back to 0x08.
                val option =
                    when (item.id) {
                        0 -> {
                            (acsContext.flight.ultrasonic and 0x03) or 0x04
                        }
                        1 -> {
                            (acsContext.flight.ultrasonic and 0x03) or 0x08
                        }
                        2 -> {
                            (acsContext.flight.ultrasonic and 0x03) or 0x10
                        }
                        3 -> {
                            (acsContext.flight.ultrasonic and 0x03) or 0x80
                        }
                        else -> {
                            (acsContext.flight.ultrasonic and 0x03) or 0x08
                        }
                    }
                acsContext.flight.ultrasonic = option
                saveFlightOption()
                resumeDataUpdate()
                // Updates the label at once instead of waiting for the next poll, which is held
                // off for 3 s.
                requireView().findViewById<TextView>(R.id.tv_flight_sonar_level).text = getTFModeString(acsContext.flight.ultrasonic)
            }
        })
        menu.show()
    }
}
