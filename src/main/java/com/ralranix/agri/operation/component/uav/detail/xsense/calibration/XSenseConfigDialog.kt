/*
 * Presents a full-window dialog where six X-Sense tuning parameters of one drone are edited with
 * seek bars, then read from or written to either the local profile store or the aircraft itself.
 * Each seek bar listener writes straight into the one mutable config held by the dialog, and
 * updateSeekbars pushes that config back onto the bars after any load. Device reads and writes run
 * as SimpleTask subclasses over the local session, and their callbacks reach the views through
 * safeUI. The caller must assign uav before either device button is pressed, since both tasks read
 * its localEndpoint.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.ParamsInfoResult
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetParamsInfoData
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.dorravia.support.unit.LengthUnits

class XSenseConfigDialog : BaseFullWindowDialogFragment() {

    /**
     * Must be assigned by the caller before a device load or save runs, because lateinit throws
     * when it is read unassigned.
     */
    lateinit var uav: Uav

    /**
     * Plain holder that Gson serializes for the local profile and that is mapped field by field
     * onto the device parameters. Its field names become the stored JSON keys, so renaming one
     * leaves older saved profiles without that value, and Gson then keeps the initializer's
     * default through the no-argument constructor.
     */
    class XSenseConfig {
        /**
         * These defaults are what the bars show before any load. The fractional fields are sent to
         * the device multiplied by ten, so 1.5 becomes 15 and the angle of 60.0 becomes 600.
         */
        var widthHalf: Double = 1.5

        var angle: Double = 60.0

        var upper: Double = 0.6

        var lower: Double = 0.3

        /**
         * The integer fields go to the device unchanged. This bar spans 0 to 100, and the damping
         * factor's bar spans 0 to 1000.
         */
        var point_weight: Int = 50

        var damping_factor: Int = 980
    }

    /**
     * Shared by every listener, loader and saver. loadLocalConfig replaces the instance, while the
     * device loader overwrites its fields in place.
     */
    private var config: XSenseConfig = XSenseConfig()

    /**
     * Installs the xsense_config layout through the base class's setContentView, then returns
     * whatever the base onCreateView builds.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater, R.layout.xsense_config)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private lateinit var sb_width_half: SeekBarAdvancedView
    private lateinit var sb_angle: SeekBarAdvancedView
    private lateinit var sb_upper: SeekBarAdvancedView
    private lateinit var sb_lower: SeekBarAdvancedView
    private lateinit var sb_point_weight: SeekBarAdvancedView
    private lateinit var sb_damping_factor: SeekBarAdvancedView

    private lateinit var layout_table: View
    private lateinit var tv_source: TextView
    private lateinit var btn_local_save: View
    private lateinit var btn_device_save: View

    /**
     * Binds each seek bar with its range, step and a listener. The listener copies the bar value
     * into config both while dragging and on release, so config follows the bars with no separate
     * read step. The four buttons are wired to their actions last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layout_table = view.findViewById(R.id.layout_table)
        tv_source = view.findViewById(R.id.tv_source)
        tv_source.text = "没读取参数"
        sb_width_half = view.findViewById(R.id.sb_width_half)
        // Half width runs from 0 to 3 in steps of 0.1 and is shown to one decimal with the default
        // length unit symbol.
        sb_width_half.max = 3.0
        sb_width_half.min = 0.0
        sb_width_half.step = 0.1
        sb_width_half.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(progress: Double) {
                config.widthHalf = progress
            }

            override fun onValueChanged(progress: Double) {
                config.widthHalf = progress
            }

            override fun onTextFormat(progress: Double): String {
                return FloatFormat.f1(progress) + LengthUnits.getDefault().symbol
            }

        })

        sb_angle = view.findViewById(R.id.sb_angle)
        sb_angle.max = 180.0
        sb_angle.min = 0.0
        sb_angle.step = 1.0
        sb_angle.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(progress: Double) {
                config.angle = progress
            }

            override fun onValueChanged(progress: Double) {
                config.angle = progress
            }

            override fun onTextFormat(progress: Double): String {
                return FloatFormat.f1(progress) + "°"
            }

        })

        sb_upper = view.findViewById(R.id.sb_upper)
        sb_upper.max = 1.0
        sb_upper.min = 0.0
        sb_upper.step = 0.1
        sb_upper.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(progress: Double) {
                config.upper = progress
            }

            override fun onValueChanged(progress: Double) {
                config.upper = progress
            }

            override fun onTextFormat(progress: Double): String {
                return FloatFormat.f1(progress) + LengthUnits.getDefault().symbol
            }

        })

        sb_lower = view.findViewById(R.id.sb_lower)
        sb_lower.max = 1.0
        sb_lower.min = 0.0
        sb_lower.step = 0.1
        sb_lower.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(progress: Double) {
                config.lower = progress
            }

            override fun onValueChanged(progress: Double) {
                config.lower = progress
            }

            override fun onTextFormat(progress: Double): String {
                return FloatFormat.f1(progress) + LengthUnits.getDefault().symbol
            }

        })

        sb_point_weight = view.findViewById(R.id.sb_point_weight)
        sb_point_weight.max = 100.0
        sb_point_weight.min = 0.0
        sb_point_weight.step = 1.0
        sb_point_weight.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(progress: Double) {
                // Adding 0.5 before truncating rounds to the nearest integer, so 49.6 becomes 50.
                // Truncation toward zero is enough here because the range starts at 0.
                config.point_weight = (progress + 0.5).toInt()
            }

            override fun onValueChanged(progress: Double) {
                config.point_weight = (progress + 0.5).toInt()
            }

            override fun onTextFormat(progress: Double): String {
                return FloatFormat.f0(progress)
            }

        })

        sb_damping_factor = view.findViewById(R.id.sb_damping_factor)
        sb_damping_factor.max = 1000.0
        sb_damping_factor.min = 0.0
        sb_damping_factor.step = 1.0
        sb_damping_factor.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(progress: Double) {
                config.damping_factor = (progress + 0.5).toInt()
            }

            override fun onValueChanged(progress: Double) {
                config.damping_factor = (progress + 0.5).toInt()
            }

            override fun onTextFormat(progress: Double): String {
                return FloatFormat.f0(progress)
            }

        })

        // Local save and device save stay disabled until a load succeeds; see onResume and the two
        // loaders.
        btn_local_save = view.findViewById(R.id.btn_local_save)
        btn_local_save.setOnClickListener {
            saveLocalConfig()
        }

        view.findViewById<Button>(R.id.btn_local_load).setOnClickListener {
            loadLocalConfig()
        }


        view.findViewById<Button>(R.id.btn_device_load).setOnClickListener {
            loadDeviceConfig()
        }

        btn_device_save = view.findViewById(R.id.btn_device_save)
        btn_device_save.setOnClickListener {
            saveDeviceConfig()
        }
    }


    /**
     * Runs each time the dialog resumes. Returning to the dialog hides the table and disables both
     * save buttons again until a fresh load, while the bars are refilled from whatever config
     * currently holds.
     */
    override fun onResume() {
        super.onResume()
        updateSeekbars()
        layout_table.visibility = View.INVISIBLE
        btn_local_save.isEnabled = false
        btn_device_save.isEnabled = false
    }


    /**
     * Serializes the whole config to JSON under one fixed profile key, so each save overwrites the
     * previous one. The toast follows the boolean returned by ProfileUtil.putString.
     */
    private fun saveLocalConfig() {
        val json = JsonUtils.gson.toJson(config)
        if (ProfileUtil.putString("XSENSE", "0", "XSENSE_CONFIG", json)) {
            KitUtil.showToast("保存成功")
        } else {
            KitUtil.showErrorToast("保存失败")
        }
    }

    /**
     * Sends config in a task. Only a true result shows the success toast and closes the dialog;
     * false, null or a thrown error keep it open with an error toast.
     */
    private fun saveDeviceConfig() {
        SetConfigTask(uav, config)
            .onSuccess(object : AbstractTask.Action<Boolean> {
                override fun call(result: Boolean?) {
                    // The callback comes from the task, so all view work is routed through safeUI.
                    safeUI {
                        if (result != true) {
                            KitUtil.showErrorToast("设置失败")
                            return@safeUI
                        }
                        KitUtil.showToast("设置成功")
                        dismiss()
                    }
                }
            })
            .onError(object : AbstractTask.Action<Throwable> {
                override fun call(result: Throwable?) {
                    safeUI {
                        KitUtil.showErrorToast("设置失败")
                    }
                }
            }).start()
    }

    /**
     * Builds a SetParamsInfoData from the given config, sends it to this drone's local endpoint
     * over the local session and returns the device's boolean result.
     */
    class SetConfigTask(private val uav: Uav, private val config: XSenseConfig) : SimpleTask<Boolean>() {
        override fun run(): Boolean {
            // Without a local session the run aborts by throwing, and nothing is sent.
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            // The device expects the fractional values in tenths
            val cmd = CommandManager.xSenseCommand.setParamsInfo(SetParamsInfoData()
                .setSearch_width((config.widthHalf * 10).toInt())
                .setView_angle((config.angle * 10).toInt())
                .setUpper_bound((config.upper * 10).toInt())
                .setLower_bound((config.lower * 10).toInt())
                .setPoint_weight(config.point_weight)
                .setDamping_factor(config.damping_factor)
            )
            // setTo(uav.localEndpoint) addresses this drone, and a null reply result is turned
            // into false.
            val r = session.call(cmd)
                .setTo(uav.localEndpoint)
                .execute()
                .result ?: false
            Log.d("DEBUG", "update speed: ${cmd.toString()}")
            return r
        }

    }

    /**
     * Reads the device parameters. A non-null result converts the tenths back, so a search_width
     * of 15 becomes 1.5. It then refreshes the bars, shows the table, labels the source as the
     * aircraft and enables both save buttons. An error shows a toast and reapplies the current
     * config to the bars.
     */
    private fun loadDeviceConfig() {
        GetConfigTask(uav).onSuccess(object : AbstractTask.Action<ParamsInfoResult> {
            override fun call(result: ParamsInfoResult?) {
                // A null result is ignored: no toast appears and the save buttons keep their
                // current state.
                if (result != null) {
                    safeUI {
                        // Device values are reported in tenths
                        config.widthHalf = result.search_width * 0.1
                        config.angle = result.view_angle * 0.1
                        config.upper = result.upper_bound * 0.1
                        config.lower = result.lower_bound * 0.1
                        config.point_weight = result.point_weight
                        config.damping_factor = result.damping_factor
                        updateSeekbars()
                        layout_table.visibility = View.VISIBLE
                        tv_source.text = "飞机参数"
                        btn_local_save.isEnabled = true
                        btn_device_save.isEnabled = true
                    }

                }
            }
        }).onError(object : AbstractTask.Action<Throwable> {
            override fun call(result: Throwable?) {
                safeUI {
                    KitUtil.showErrorToast("读取参数失败")
                    updateSeekbars()
                }
            }
        }).start()
    }

    /**
     * Sends the params-info command to this drone's local endpoint and returns the reply's result
     * as is, with the same no-session abort as SetConfigTask.
     */
    class GetConfigTask(private val uav: Uav) : SimpleTask<ParamsInfoResult>() {
        override fun run(): ParamsInfoResult {
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val cmd = CommandManager.xSenseCommand.paramsInfo
            return session.call(cmd)
                .setTo(uav.localEndpoint)
                .execute()
                .result
        }

    }

    /**
     * Restores the JSON written by saveLocalConfig. Missing data and any profile or parse
     * exception end in a toast and leave the table and buttons as they were.
     */
    private fun loadLocalConfig() {
        try {
            val value = ProfileUtil.getString("XSENSE", "0", "XSENSE_CONFIG", null)
            if (value != null) {
                // A new instance replaces config. The listeners read the config property on every
                // call, so from here on they write into the new instance.
                config = JsonUtils.gson.fromJson(value, XSenseConfig::class.java)
                updateSeekbars()
                KitUtil.showToast("读取成功")
                layout_table.visibility = View.VISIBLE
                tv_source.text = "文件参数"
                btn_local_save.isEnabled = true
                btn_device_save.isEnabled = true
            } else {
                KitUtil.showToast("读取失败, 没有参数")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            KitUtil.showToast("读取失败")
        }
    }

    /**
     * Pushes config into the bars, with the integer fields widened to Double because the bar value
     * is Double. It is called after every load and on resume, since nothing else refreshes the
     * bars from config.
     */
    private fun updateSeekbars() {
        sb_width_half.value = config.widthHalf
        sb_angle.value = config.angle
        sb_upper.value = config.upper
        sb_lower.value = config.lower
        sb_point_weight.value = config.point_weight.toDouble()
        sb_damping_factor.value = config.damping_factor.toDouble()
    }
}
