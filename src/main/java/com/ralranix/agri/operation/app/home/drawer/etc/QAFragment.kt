/*
 * Lets a tester view and change distance and height limits held in the flight controller's
 * configuration memory, plus one warning distance kept only on the phone. Each time the screen
 * resumes, loadConfig reads one 8-byte block from the drone through the local session and fills
 * the shared data object. onLoadDataSuccess then shows the values and enables editing, or
 * onLoadDataFailure shows N/A and disables it. Tapping a device-backed row opens a number dialog,
 * and a value in range goes to saveConfig, which writes two bytes at that row's address and
 * reloads on success. uav must be assigned before the fragment resumes, because both requests read
 * its endpoint.
 */
package com.ralranix.agri.operation.app.home.drawer.etc

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.config.SPUtils
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseMapZoomFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter

class QAFragment : BaseMapZoomFragment() {


    /**
     * If this drone's localEndpoint is null, every load and save fails with "no endpoint".
     */
    lateinit var uav: Uav
    /**
     * Holds the last block read from the device. It is overwritten field by field in loadConfig's
     * success handler and read by onLoadDataSuccess.
     */
    var data = Data()

    /**
     * 任务距离最大值
     */
    internal val INDEX_OF_TASK_LEVEL_DISTANCE_MAX = 352

    /**
     * 遥控最大距离
     */
    internal val INDEX_OF_RC_LEVEL_DISTANCE_MAX = 354

    /**
     * 最大起点高度
     */
    internal val INDEX_OF_TO_STARTPOINT_HEIGHT_MAX = 356

    /**
     * 最大地面距离
     */
    private val INDEX_OF_TO_GROUND_HEIGHT_MAX = 358


    /**
     * Fields follow the device block order: offsets 0, 2, 4 and 6 hold the values at addresses
     * 352, 354, 356 and 358. They always reflect what the device last reported, not what the user
     * typed.
     */
    data class Data(
        /**
         * 任务距离最大值
         */
        var TaskLevelDistanceMax: Int = 0,

        /**
         * 遥控最大距离
         */
        var RcLevelDistanceMax: Int = 0,

        /**
         * 最大起点高度
         */
        var ToStartPointHeightMax: Int = 0,

        /**
         * 最大地面距离
         */
        var ToGroundHeightMax: Int = 0

    )

    override fun getLayoutId() = R.layout.operation_fragment_qa_test_options

    /**
     * Entering slides the panel up and leaving slides it down. transit and nextAnim are not
     * consulted, so the same two animations are used every time.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        return if (enter) {
            AnimationUtils.loadAnimation(
                context,
                R.anim.operation_anim_slide_up
            )
        } else {
            AnimationUtils.loadAnimation(
                context,
                R.anim.operation_anim_slide_down
            )
        }
    }


    /**
     * The warning distance comes from AppConfig rather than the device, so this row has a value
     * even when the device read fails.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextSaoItem>(R.id.item_max_warning_distance).setText(
            AppConfig.DEBUG.FOR_QA_MAX_RC_DISTANCE.toString()
        )
    }

    override fun initListener() {


        // The dialog starts with the row's title and the number currently shown. Input is rejected
        // with a toast if it is not an integer or lies outside 0..10000; for example, 12000 stops
        // here and nothing is sent.
        requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance).setOnClickAction {
            EditTextDialog().apply {
                title = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance).getTitle().toString()
                text = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance).getText().toString()
                setOnApplyListener(object : EditTextDialog.OnApplyListener {
                    override fun onApply(text: String) {
                        val value = text.toIntOrNull()
                        if (value == null) {
                            KitUtil.showErrorToast("格式不正确")
                            return
                        }

                        if (value !in 0..10000) {
                            KitUtil.showErrorToast("范围0～10000")
                            return
                        }
                        // Only the write is started here. The row text changes only once the
                        // reload after a successful write returns.
                        saveConfig(
                            INDEX_OF_TASK_LEVEL_DISTANCE_MAX,
                            value
                        )
                    }
                })
            }.show(parentFragmentManager)
        }
        // Same flow as the task-distance row, but accepted values go to the remote-control
        // distance address.
        requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance).setOnClickAction {
            EditTextDialog().apply {
                title = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance).getTitle().toString()
                text = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance).getText().toString()
                setOnApplyListener(object : EditTextDialog.OnApplyListener {
                    override fun onApply(text: String) {
                        val value = text.toIntOrNull()
                        if (value == null) {
                            KitUtil.showErrorToast("格式不正确")
                            return
                        }

                        if (value !in 0..10000) {
                            KitUtil.showErrorToast("范围0～10000")
                            return
                        }
                        saveConfig(
                            INDEX_OF_RC_LEVEL_DISTANCE_MAX,
                            value
                        )
                    }
                })
            }.show(parentFragmentManager)
        }
        // Height is limited to 0..120 rather than 0..10000, and accepted values go to the
        // start-point height address.
        requireView().findViewById<TextSaoItem>(R.id.item_max_height).setOnClickAction {
            EditTextDialog().apply {
                title = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_height).getTitle().toString()
                text = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_height).getText().toString()
                setOnApplyListener(object : EditTextDialog.OnApplyListener {
                    override fun onApply(text: String) {
                        val value = text.toIntOrNull()
                        if (value == null) {
                            KitUtil.showErrorToast("格式不正确")
                            return
                        }

                        if (value !in 0..120) {
                            KitUtil.showErrorToast("范围0～120")
                            return
                        }
                        saveConfig(
                            INDEX_OF_TO_STARTPOINT_HEIGHT_MAX,
                            value
                        )
                    }
                })
            }.show(parentFragmentManager)
        }

        // This row never talks to the device. It updates AppConfig.DEBUG, the row text and SPUtils
        // storage under the key QA_MAX_RC_DISTANCE.
        requireView().findViewById<TextSaoItem>(R.id.item_max_warning_distance).setOnClickAction {
            EditTextDialog().apply {
                title = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_warning_distance).getTitle().toString()
                text = this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_warning_distance).getText().toString()
                setOnApplyListener(object : EditTextDialog.OnApplyListener {
                    override fun onApply(text: String) {
                        val value = text.toIntOrNull()
                        if (value == null) {
                            KitUtil.showErrorToast("格式不正确")

                            return
                        }

                        if (value !in 0..10000) {
                            KitUtil.showErrorToast("范围0～10000")

                            return

                        }
                        // Kept locally only; failures to persist are ignored
                        try {
                            // The in-memory setting is assigned first, so it changes even if a
                            // later step in this block throws.
                            AppConfig.DEBUG.FOR_QA_MAX_RC_DISTANCE = value
                            this@QAFragment.requireView().findViewById<TextSaoItem>(R.id.item_max_warning_distance)
                                .setText(value.toString())
                            SPUtils.getInstance(this@QAFragment.requireContext())
                                .put("QA_MAX_RC_DISTANCE", value.toInt())
                        } catch (e: Exception) {
                        }
                    }
                })
            }.show(parentFragmentManager)
        }

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            close()
        }

    }


    /**
     * Reloading on every resume refreshes the rows each time the screen becomes active again.
     */
    override fun onResume() {
        super.onResume()
        loadConfig()
    }


    /**
     * address is the controller-config location of one two-byte slot. value is packed with putU16
     * into a 2-byte buffer; for example, 500 becomes a single two-byte entry. The dialog ranges
     * keep it within 0..10000.
     */
    fun saveConfig(address: Int, value: Int) {
        Task.singleTask {
            // A missing session or endpoint is thrown as an exception rather than skipped, so the
            // task never reaches the write.
            val session = SessionManager.getLocalSession()
                ?: throw Exception("no session")
            val endpoint = uav.localEndpoint
                ?: throw Exception("no endpoint")
            // This local data shadows the fragment's data field inside the task block.
            val data = BufferConverter(2).apply {
                putU16(value)
            }.buffer()
            val command = CommandManager.fcCommand
                .setControllerConfig(ControllerConfig.Set.Param(1, address.toLong(), data))
            // The cast checks only that the reply is a set result; nothing inside the reply is
            // read.
            session.call(command)
                .setTo(endpoint)
                .execute()
                .notNullResult as ControllerConfig.Set.Result
        }.success {
            // Reloading after a write re-reads all four values, so the rows show what the device
            // actually holds rather than the typed number.
            loadConfig()
        }.error {
            // A failed write shows only this toast and leaves the rows and data unchanged.
            KitUtil.showErrorToast("设置失败")
        }.start()
    }

    fun loadConfig() {
        // Reads the four consecutive 2-byte values starting at the task distance address
        Task.singleTask {
            val session = SessionManager.getLocalSession()
                ?: throw Exception("no session")
            val endpoint = uav.localEndpoint
                ?: throw Exception("no endpoint")
            // The 8 passed here matches the size check in the success handler.
            val command = CommandManager.fcCommand
                .getControllerConfig(
                    ControllerConfig.Get.Param(
                        1,
                        8,
                        INDEX_OF_TASK_LEVEL_DISTANCE_MAX.toLong()
                    )
                )
            val result = session.call(command)
                .setTo(endpoint)
                .execute()
                .notNullResult as ControllerConfig.Get.Result
            // A returned block whose length is not 8 is dropped in the success handler. Neither
            // the success nor the failure UI runs, so the rows keep their previous state.
            result.data
        }.success { data ->
            if (data.size == 8) {
                // The first value is decoded unsigned and the other three signed. this.data is
                // required because the lambda parameter named data shadows the field.
                this.data.TaskLevelDistanceMax = BitConvert.toU16(data, 0)
                this.data.RcLevelDistanceMax = BitConvert.toS16(data, 2)
                this.data.ToStartPointHeightMax = BitConvert.toS16(data, 4)
                this.data.ToGroundHeightMax = BitConvert.toS16(data, 6)

                onLoadDataSuccess()
            }
        }.error { error ->
            onLoadDataFailure(error)
        }.start()
    }

    /**
     * Only the three device rows are filled and enabled. The warning-distance row is touched
     * neither here nor on failure, so it stays editable regardless of the device.
     */
    private fun onLoadDataSuccess() {
        safeUI {
            requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance)
                .setText(this.data.TaskLevelDistanceMax.toString())
            requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance)
                .setActionClickable(true)

            requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance)
                .setText(this.data.RcLevelDistanceMax.toString())
            requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance)
                .setActionClickable(true)

            requireView().findViewById<TextSaoItem>(R.id.item_max_height)
                .setText(this.data.ToStartPointHeightMax.toString())
            requireView().findViewById<TextSaoItem>(R.id.item_max_height).setActionClickable(true)
        }
    }

    /**
     * The error itself is not shown. Each device row reads N/A and its action stays unclickable
     * until a later load succeeds.
     */
    private fun onLoadDataFailure(e: Throwable) {
        safeUI {
            requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance).setText("N/A")
            requireView().findViewById<TextSaoItem>(R.id.item_max_task_distance)
                .setActionClickable(false)

            requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance).setText("N/A")
            requireView().findViewById<TextSaoItem>(R.id.item_max_rc_distance)
                .setActionClickable(false)

            requireView().findViewById<TextSaoItem>(R.id.item_max_height).setText("N/A")
            requireView().findViewById<TextSaoItem>(R.id.item_max_height).setActionClickable(false)
        }
    }
}
