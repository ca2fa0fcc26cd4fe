/*
 * Lets the user pick a flight height ceiling from 30 to 200 in steps of 10 and writes it to the
 * flight controller of the given uav. The slider listener keeps maxHeight in step with the slider,
 * and the confirm button passes it to saveConfig, with a yes/no warning first when it is above 30.
 * saveConfig and loadConfig both run in a background Task, look up the local session and the uav's
 * endpoint, and use the same config address. uav is lateinit, so it must be set before either is
 * called.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.dorravia.support.unit.LengthUnits

class MaxHeightDialog : BaseDialogFragment() {
    lateinit var uav: Uav
    /**
     * Starts at the slider's minimum and seeds the slider when the view is created, so a different
     * starting value must be set before then.
     */
    var maxHeight: Int = 30
    /**
     * Shared by the save path and loadConfig, so both read and write the same config entry.
     */
    val INDEX_OF_TO_STARTPOINT_HEIGHT_MAX = 356

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)!!

        setContentView(inflater, R.layout.dialog_max_height)
        // The dialog closes only through dismiss, which is called by the cancel button or after a
        // successful save.
        setCancelable(false)
        setTitle("飞行限高设置")
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_max_height).apply {
            min = 30.0
            max = 200.0
            step = 10.0
            // onValueChanged truncates the slider's double back to Int, so 50.0 becomes 50.
            value = maxHeight.toDouble()
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    maxHeight = value.toInt()
                }

                override fun onTextFormat(value: Double): String {
                    // Only the label goes through the default length unit; maxHeight itself keeps
                    // the unformatted value.
                    return LengthUnits.getDefault().formatFromStandard(value)
                }

                override fun onValueChanging(value: Double) {
                }
            })
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_yes).setOnClickListener {
            // A value of exactly 30 is saved at once. A higher value, such as 40, reaches
            // saveConfig only from the warning's yes handler.
            if (maxHeight > 30) {
                Dialogs.warningYesNo("您所操控的飞行器飞行高度已超过30米，请您根据飞行器使用所在地相关法律法规设置飞行高度。").setOnYesClick {
                    saveConfig(INDEX_OF_TO_STARTPOINT_HEIGHT_MAX, maxHeight)
                }.show(parentFragmentManager)
            } else {
                saveConfig(INDEX_OF_TO_STARTPOINT_HEIGHT_MAX, maxHeight)
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_no).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Packs value as an unsigned 16-bit field into a 2-byte buffer and sends it as a controller
     * config set at address. A missing session or endpoint throws inside the task and leads to the
     * error toast. Success dismisses the dialog.
     */
    fun saveConfig(address: Int, value: Int) {
        Task.singleTask {
            val session = SessionManager.getLocalSession() ?: throw Exception("no session")
            val endpoint = uav.localEndpoint ?: throw Exception("no endpoint")

            val buffer = BufferConverter(2)
            buffer.putU16(value)

            val command = CommandManager.fcCommand
                .setControllerConfig(ControllerConfig.Set.Param(1, address.toLong(), buffer.buffer()))

            session.call(command).setTo(endpoint).execute()
                .getNotNullResult()
        }.success {
            dismiss()
        }.error {
            KitUtil.showErrorToast("设置失败")
        }.start()
    }

    /**
     * Reads the same address and, on success, decodes the first two bytes of the reply as a signed
     * 16-bit number. It stores that number in maxHeight and moves the slider to it. The error
     * handler is empty, so a failed read leaves the current value.
     */
    fun loadConfig() {
        Task.singleTask {
            val session = SessionManager.getLocalSession() ?: throw Exception("no session")
            val endpoint = uav.localEndpoint ?: throw Exception("no endpoint")

            val command = CommandManager.fcCommand.getControllerConfig(
                ControllerConfig.Get.Param(
                    1, 8, INDEX_OF_TO_STARTPOINT_HEIGHT_MAX.toLong()
                )
            )

            val result = session.call(command).setTo(endpoint).execute()
                .getNotNullResult()

            result.data
        }.success {
            maxHeight = BitConvert.toS16(it, 0)
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_max_height).apply {
                value = maxHeight.toDouble()
            }
        }.error {
        }.start()
    }
}
