/*
 * Replays a stored device log for one field operation record on a satellite map, showing the
 * device's position, heading and flight values point by point. initView creates the map and
 * overlay, and initData fills the spray settings and then fetches the log through getUavPoint.
 * onResume starts a background loop that moves the shared position through the log at the chosen
 * speed. The seek bar and the loop's progress callback both pass the current point to
 * updateDeviceStatus and updateDeviceLocation. taskRecord and field are lateinit, so they must be
 * assigned before initData runs.
 */
package com.ralranix.agri.operation.record.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.RecordApiManager
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDeviceLogBean
import com.ralranix.agri.operation.record.config.UserProfile
import com.ralranix.agri.operation.record.ext.requireBody
import com.ralranix.agri.operation.record.ext.getData
import com.ralranix.agri.operation.record.model.TaskRecord
import com.ralranix.agri.operation.record.ui.map.overlay.DayContractFieldRecordOverlay
import com.ralranix.agri.operation.record.ui.pop.PlaySpeedPicker
import com.ralranix.cloud.agri.exception.AuthApiException
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

class DayContractFieldRecordFragment : BaseRecordFragment() {

    /**
     * The record being replayed; its guid is the key for the log request and for the overlay's
     * record map.
     */
    lateinit var taskRecord: TaskRecord
    /**
     * The fetched device log, null until getUavPoint succeeds; while it is null, pressing play
     * starts a new fetch instead of playback.
     */
    var taskRecordBean: DayWorkContractFieldRecordDeviceLogBean? = null
    lateinit var field: DayWorkContractFieldBean.Land
    /**
     * Playback speed factor that divides each recorded interval between points; it is changed only
     * by the speed picker.
     */
    var playerMultiple = 1.0
    /**
     * Map of records keyed by guid, handed whole to the overlay; this fragment only ever puts its
     * one taskRecord in it.
     */
    private val taskRecords = hashMapOf<String, TaskRecord>()
    private lateinit var map: IMap
    private lateinit var mapHelper: MapHelper
    /**
     * title and deviceModel are read only in initData, so they must be set before the view is
     * created.
     */
    var title: String = ""
    var deviceModel: String = ""

    override fun getLayoutId(): Int {
        return R.layout.operation_record_fragment_day_contact_field_record
    }

    /**
     * Draws the land, the record track and the moving device marker; it is on the map only between
     * onResume and onPause.
     */
    private lateinit var contractFieldRecordOverlay: DayContractFieldRecordOverlay

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The map view is created in code and added to the layout container, and MapHelper
        // forwards lifecycle calls to it later.
        map = OsmMapImpl(requireContext())
        mapHelper = MapHelper(map)
        requireView().findViewById<FrameLayout>(R.id.fl_map_container).apply {
            addView(map.view)
        }
        contractFieldRecordOverlay = DayContractFieldRecordOverlay(map)
        requireView().findViewById<TextView>(R.id.flight_status_tv).apply {
            // Shows status code 2 as a placeholder until the first log point arrives.
            text = getStatusString(2)
        }
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.player_iv).setOnClickListener {
            // With no log loaded (for example after a failed fetch), the button retries loading
            // and does not toggle play.
            if (taskRecordBean == null) {
                getUavPoint()
                return@setOnClickListener
            }
            if (isPlay) {
                isPlay = false
                requireView().findViewById<ImageView>(R.id.player_iv).setImageResource(R.drawable.operation_record_ic_player)
            } else {
                val fields = taskRecordBean?.fields?.size ?: 0
                // If playback already ended on the last point, pressing play again rewinds to the
                // start; for a 50-point log, position 49 becomes 0.
                if (position == fields - 1) {
                    position = 0
                }
                isPlay = true
                requireView().findViewById<ImageView>(R.id.player_iv).setImageResource(R.drawable.operation_record_ic_stop)
            }
        }
        requireView().findViewById<ImageButton>(R.id.toolbar_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.player_multiple_tv).setOnClickListener {
            PlaySpeedPicker(requireContext()).apply {
                // The picker's value becomes the divisor for the loop's sleep, and the label shows
                // it, for example "2.0x".
                speedPickerCallValue = { value ->
                    playerMultiple = value.toDouble()
                    requireView().findViewById<TextView>(R.id.player_multiple_tv).text = "${playerMultiple}x"
                }
            }.showAsDropDown(requireView().findViewById<TextView>(R.id.player_multiple_tv), -uiHelper.dp2px(36f), 0)
        }
        requireView().findViewById<SeekBar>(R.id.progress_sb).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                taskRecordBean?.run {
                    // The range check ignores values outside the loaded log. This listener also
                    // runs when the playback loop sets the progress in code, not only when the
                    // user drags.
                    if (fields != null && progress in fields.indices) {
                        position = progress
                        fields[position].run {
                            updateDeviceStatus(this)
                            updateDeviceLocation(this)
                            map.invalidate()
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Letting go of the thumb always resumes playback from the point that was dragged
                // to, even if playback was paused before.
                isPlay = true
                requireView().findViewById<ImageView>(R.id.player_iv).setImageResource(R.drawable.operation_record_ic_stop)
            }
        })
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.toolbar_title).text = title
        requireView().findViewById<SeekBar>(R.id.progress_sb).progress = 0
        // Only the first route supplies the spray settings and the device's starting marker; if
        // there are no routes these views keep their layout defaults.
        if (taskRecord.route.isNotEmpty()) {
            val route = taskRecord.route[0]
            val options = route.options
            val spray = options.spray
            val mLengthUnit = LengthUnits.getDefault()
            val mSpeedUnit = SpeedUnits.getDefault()
            val mAreaUnit = AreaUnits.getDefault()
            // Dosage is divided by the area unit's scale factor so that it reads per the user's
            // default area unit, with no decimals.
            requireView().findViewById<TextView>(R.id.spray_dosage_tv).text = "${FloatFormat.f0(spray.dosage / mAreaUnit.scaleFactor)}ml/${mAreaUnit.symbol}"
            requireView().findViewById<TextView>(R.id.spray_atom_tv).text = "${spray.atomlevel}"
            requireView().findViewById<TextView>(R.id.detail_title_tv).text = deviceModel
            requireView().findViewById<TextView>(R.id.spray_width_tv).text = mLengthUnit.formatFromStandard(spray.spray_width)
            requireView().findViewById<TextView>(R.id.work_height_tv).text = mLengthUnit.formatFromStandard(options.height)
            requireView().findViewById<TextView>(R.id.work_speed_tv).text = mSpeedUnit.formatFromStandard(options.speed)
            // The first waypoint places the device marker before any log points arrive.
            route.waypoints?.takeIf { it.isNotEmpty() }?.get(0)?.run {
                contractFieldRecordOverlay.updateDevicePosition(LatLng(lat, lng))
            }
        }
        taskRecords[taskRecord.guid] = taskRecord

        contractFieldRecordOverlay.setLand(field)
        contractFieldRecordOverlay.setTaskRecord(taskRecords)
        // The overlay gets the land, the record map and the selected guid before the log fetch
        // starts.
        contractFieldRecordOverlay.setSelectTaskRecord(taskRecord.guid, true)
        getUavPoint()
    }

    override fun onResume() {
        super.onResume()
        map.overlayManager.add(contractFieldRecordOverlay)
        mapHelper.onResume()
        map.tileSource = SatelliteTileSource()
        startPlayBackTask()
    }

    override fun onPause() {
        super.onPause()
        map.overlayManager.remove(contractFieldRecordOverlay)
        mapHelper.onPause()
        playerTask?.cancel()
    }

    private fun getUavPoint() {
        // The loading dialog is dismissed on both the success path and the error path; the isAdded
        // check avoids dismissing a dialog that is no longer attached.
        val loadingDialog = LoadingDialog()
        loadingDialog.message = resources.getString(R.string.operation_record_loading_data)
        loadingDialog.show(parentFragmentManager)
        // The network call runs in the background task; the results are applied in postUI blocks,
        // because they touch views.
        Task.singleTask { task ->
            val body = RecordApiManager.recordAPI.getDeviceLog(UserProfile.getAccessToken(), taskRecord.guid).execute().requireBody()
            body.getData()
        }.success { result ->
            postUI(this) {
                if (loadingDialog.isAdded) {
                    loadingDialog.dismiss()
                }
                // The bean is stored even when it has no points, so later play presses do not
                // fetch again; the playback loop skips an empty log.
                taskRecordBean = result
                val fields = result.fields
                if (fields.isEmpty()) {
                    kit.showToast(resources.getString(R.string.operation_record_no_data))
                    return@postUI
                }
                val data = fields[0]
                updateDeviceStatus(data)
                updateDeviceLocation(data)
                requireView().findViewById<TextView>(R.id.flight_status_tv).text = getStatusString(data.fields.flight_status)
                requireView().findViewById<SeekBar>(R.id.progress_sb).apply {
                    // The seek bar's progress indexes log points directly, so its maximum is the
                    // last index; 120 points give a max of 119.
                    max = result.fields.size - 1
                }
            }
        }.error { throwable ->
            postUI(this) {
                if (loadingDialog.isAdded) {
                    loadingDialog.dismiss()
                }
                // An authentication failure sends the user to log in again, and any other error is
                // shown as a toast message.
                if (throwable is AuthApiException) {
                    reLogin()
                } else {
                    val message = ExceptionMessage.getMessage(throwable)
                    kit.showToast(message)
                }
            }
        }.start()
    }

    /**
     * isPlay and position are written on the UI thread and read by the playback loop's thread, so
     * they are volatile.
     */
    @Volatile
    private var isPlay = false
    @Volatile
    private var position = 0
    private var playerTask: ProgressTask<Int, Boolean>? = null

    private fun startPlayBackTask() {
        // The loop runs until onPause cancels the task. When paused or with no points, it polls
        // every 50 ms instead of exiting, so play can resume without starting a new task.
        playerTask = Task.progressTask<Int, Boolean> { task ->
            while (task.isRunning()) {
                if (!isPlay) {
                    Thread.sleep(50)
                    continue
                }
                val bean = taskRecordBean
                if (bean == null || bean.fields.isNullOrEmpty()) {
                    Thread.sleep(50)
                    continue
                }
                val fields = bean.fields
                val data = fields[position]
                // Wait the recorded interval to the next point, scaled by the playback speed
                if (position + 1 < fields.size) {
                    // Timestamps are treated as milliseconds for Thread.sleep. Points 2000 ms
                    // apart at 2.0x give a 1000 ms wait, and at 0.5x a 4000 ms wait.
                    Thread.sleep(((fields[position + 1].timestamp - data.timestamp) / playerMultiple).toLong())
                }
                // Position stops on the last index and playback switches off, so the loop goes
                // back to polling and does not run past the end.
                if (position < fields.size - 1) {
                    position++
                } else {
                    isPlay = false
                }
                task.publishProgress(position)
            }
            true
        }.progress { p ->
            taskRecordBean?.run {
                if (fields != null) {
                    // When the last point is reached, the button changes back to the play icon;
                    // pressing it then rewinds to the start.
                    if (position == fields.size - 1) {
                        requireView().findViewById<ImageView>(R.id.player_iv).setImageResource(R.drawable.operation_record_ic_player)
                    }
                    // The published index chooses the point to show, while the seek bar takes the
                    // shared position. Setting the seek bar also runs onProgressChanged, which
                    // draws the point again.
                    val logBean = fields[p]
                    requireView().findViewById<SeekBar>(R.id.progress_sb).progress = position
                    updateDeviceStatus(logBean)
                    updateDeviceLocation(logBean)
                    map.invalidate()
                }
            }
        }.start()
    }

    fun updateDeviceLocation(data: DayWorkContractFieldRecordDeviceLogBean.FieldList) {
        data.fields.run {
            // Heading is divided by 10, and latitude and longitude are multiplied by 1e-7 to get
            // degrees, for example 301234567 becomes 30.1234567.
            contractFieldRecordOverlay.updateDeviceHeading(current_heading / 10)
            contractFieldRecordOverlay.updateDevicePosition(LatLng(current_latitude * 1e-7, current_longitude * 1e-7))
        }
    }

    fun updateDeviceStatus(data: DayWorkContractFieldRecordDeviceLogBean.FieldList) {
        // The default units are looked up on every call, so a change to the user's unit settings
        // shows on the next point.
        val mLengthUnit = LengthUnits.getDefault<LengthUnits>()
        val mSpeedUnit = SpeedUnits.getDefault<SpeedUnits>()

        data.fields.apply {
            requireView().findViewById<TextView>(R.id.flight_status_tv).text = getStatusString(flight_status)
            // Ground speed is divided by 100 before unit formatting, so a logged 500 reaches
            // formatFromStandard as 5.
            val speed = current_ground_speed / 100

            requireView().findViewById<TextView>(R.id.speed_tv).text = mSpeedUnit.formatFromStandard(speed.toDouble())
            // A positive sensor_state shows the relative height with the terrain-on label;
            // otherwise it shows the absolute height with the terrain-off label, both divided by
            // 100.
            if (sensor_state > 0) {
                requireView().findViewById<TextView>(R.id.height_tv).text = mLengthUnit.formatFromStandard((current_height / 100).toDouble())
                requireView().findViewById<TextView>(R.id.tv_sensor).text = getString(R.string.operation_record_height_type_terran_open)
            } else {
                requireView().findViewById<TextView>(R.id.height_tv).text = mLengthUnit.formatFromStandard((current_absolute_height / 100).toDouble())
                requireView().findViewById<TextView>(R.id.tv_sensor).text = getString(R.string.operation_record_height_type_terran_close)
            }
            requireView().findViewById<TextView>(R.id.station_id_tv).text = station_id.toString()
            // The point's timestamp is divided by 1000 before formatting, to match its use as
            // milliseconds in the playback loop.
            requireView().findViewById<TextView>(R.id.progress_tv).text = TimeFormatter.formatTime(data.timestamp / 1000, TimeFormatter.TIME_STYLE.STYLE7)
            requireView().findViewById<TextView>(R.id.locating_tv).run {
                // Shows the fix-mode label followed by diff_age in seconds in parentheses, for
                // example "<mode label>(2s)".
                text = getFixModeString(fix_mode) + "(${diff_age}s)"
            }
        }
    }

    /**
     * 判断飞行状态
     * @param status Int 飞行状态
     * @return String
     */
    fun getStatusString(status: Int): String {
        // Codes 0 to 12 map to fixed labels; any other code is put into the unknown-code text as
        // lowercase hex, so 26 gives "1a".
        return when (status) {
            0 -> resources.getString(R.string.operation_record_fc_flight_status_0)
            1 -> resources.getString(R.string.operation_record_fc_flight_status_1)
            2 -> resources.getString(R.string.operation_record_fc_flight_status_2)
            3 -> resources.getString(R.string.operation_record_fc_flight_status_3)
            4 -> resources.getString(R.string.operation_record_fc_flight_status_4)
            5 -> resources.getString(R.string.operation_record_fc_flight_status_5)
            6 -> resources.getString(R.string.operation_record_fc_flight_status_6)
            7 -> resources.getString(R.string.operation_record_fc_flight_status_7)
            8 -> resources.getString(R.string.operation_record_fc_flight_status_8)
            9 -> resources.getString(R.string.operation_record_fc_flight_status_9)
            10 -> resources.getString(R.string.operation_record_fc_flight_status_10)
            11 -> resources.getString(R.string.operation_record_fc_flight_status_11)
            12 -> resources.getString(R.string.operation_record_fc_flight_status_12)
            else -> Res.getString(R.string.operation_record_common_unknown_0x, Integer.toHexString(status))
        }
    }

    /**
     * 获取RTK状态
     */
    private fun getFixModeString(fixMode: Int): String {
        // Modes 0 to 6 map to fixed labels; any other mode has its hex digits added after the
        // unknown-code text, so mode 16 adds "10".
        var string = ""
        when (fixMode) {
            0 -> string = getString(R.string.operation_record_gnss_mode_0)
            1 -> string = getString(R.string.operation_record_gnss_mode_1)
            2 -> string = getString(R.string.operation_record_gnss_mode_2)
            3 -> string = getString(R.string.operation_record_gnss_mode_3)
            4 -> string = getString(R.string.operation_record_gnss_mode_4)
            5 -> string = getString(R.string.operation_record_gnss_mode_5)
            6 -> string = getString(R.string.operation_record_gnss_mode_6)
            else -> {
                string = getString(R.string.operation_record_common_unknown_0x) + Integer.toHexString(fixMode)
            }
        }
        return string
    }


}
