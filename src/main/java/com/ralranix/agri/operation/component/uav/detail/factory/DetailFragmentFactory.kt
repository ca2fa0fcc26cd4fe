/*
 * Backs a factory-tools tab for one UAV: buttons open a motor-speed sampling dialog, flash the
 * aircraft's lights and write a product type to the motor drives, while onUpdate refreshes the
 * vibration and motor-speed readouts. Every handler reads the inherited uav property, which may be
 * null. Light commands run in a SimpleTask that looks up the local session and endpoint before
 * sending. The product-type write runs a FrameFixTask whose callbacks drive a loading dialog,
 * toasts and speech.
 */
package com.ralranix.agri.operation.component.uav.detail.factory

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData
import java.util.Locale

class DetailFragmentFactory : UavDetailFragmentBase() {
    override fun getLayoutId(): Int = R.layout.uav_detail_factory

    override fun checkProblem() {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.btn_check).setOnClickListener {
            // The dialog gets the uav held at click time, and a later reassignment of this
            // fragment's uav does not reach it.
            FactoryMotorCheckFragment().apply {
                setTitle("电机转速采样测试")
                uav = this@DetailFragmentFactory.uav
            }.show(childFragmentManager)
        }

        requireView().findViewById<Button>(R.id.btn_light_red).setOnClickListener {
            // uav!! throws if no uav is attached at tap time. Red, green and blue pass 1, 2 and 3,
            // and start() is what actually runs the returned task.
            setLightColor(uav!!, 1).start()
        }

        requireView().findViewById<Button>(R.id.btn_light_green).setOnClickListener {
            setLightColor(uav!!, 2).start()
        }

        requireView().findViewById<Button>(R.id.btn_light_blue).setOnClickListener {
            setLightColor(uav!!, 3).start()
        }
    }

    /**
     * Builds but does not start a task. Its run returns false when there is no local session or
     * endpoint, and true once its commands are issued, because the execute results are never read.
     */
    fun setLightColor(uav: Uav, color: Int): SimpleTask<Boolean> {
        return object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val spraySystemData = uav.sprayData
                val session = SessionManager.getLocalSession()
                val endpoint = uav.localEndpoint
                if (session == null || endpoint == null) {
                    return false
                }

                // With module 25 online, only a twinkle command goes out with retry(2), and color
                // is unused. Otherwise the branch below sends color first.
                if (uav.moduleManager.isOnline(25)) {
                    // 播撒模块在线：闪灯
                    val sessionS = SessionManager.getLocalSession() ?: return false
                    val endpointS = uav.localEndpoint ?: return false
                    val commandS: ICommand<Boolean> = CommandManager.SPREAD_COMMAND_V_1.setSpreadTwinkle()
                    sessionS.call(commandS).setTo(endpointS).retry(2).execute()
                    Thread.sleep(1000)
                } else {
                    // 喷洒系统：先设置灯色，再闪灯
                    val spraySystem = uav.sprayData

                    val sessionF2 = SessionManager.getLocalSession() ?: return false
                    val endpointF2 = uav.localEndpoint ?: return false
                    // The config carries the requested color, the uav's current searchlight
                    // brightness and 5000. It goes out with retry(0), while the twinkle after it
                    // uses retry(2).
                    val commandF2: FCCommand<Boolean> = CommandManager.sprayV5Command.setSprayConfig(
                            SetSprayConfigData(color, spraySystem.searchLightBrightness, 5000))
                    sessionF2.call(commandF2).setTo(endpointF2).retry(0).execute()
                    // Keeps one second between the color config and the twinkle by blocking the
                    // task's thread.
                    Thread.sleep(1000)

                    val commandF22: FCCommand<Boolean> = CommandManager.sprayV5Command.setSprayTwinkle()
                    sessionF2.call(commandF22).setTo(endpointF2).retry(2).execute()

                }
                return true
            }
        }
    }

    override fun getTabIcon(): Int = R.mipmap.ic_tab_factory

    override fun initListener() {
        super.initListener()
        // Each model button passes its own product type code, which fixEsc shows in the loading
        // text and hands to FrameFixTask.
        requireView().findViewById<Button>(R.id.btn_model_p20_2019).setOnClickListener {
            fixEsc(5)
        }
        requireView().findViewById<Button>(R.id.btn_model_p30_2019).setOnClickListener {
            fixEsc(6)
        }
        requireView().findViewById<Button>(R.id.btn_model_xp_2020).setOnClickListener {
            fixEsc(8)
        }
    }

    override fun onUpdate(timestamp: Long) {
        // Skips updates while the fragment is not added, so the requireView calls below are not
        // reached on a detached fragment.
        if (!isAdded) {
            return
        }
        val uav = uav
        if (uav == null) {
            whiteMask.setVisible(true)
            return
        }
        val fcData = uav.fcData
        val powerSystemData = uav.powerSystemData
        // 记录四个电机的最大、最小转速，并刷新显示
        var max = powerSystemData.motorRPMs[0]
        var min = powerSystemData.motorRPMs[0]
        for (i in 0..3) {
            val rpm = powerSystemData.motorRPMs[i]
            if (rpm >= max) {
                max = rpm
            }
            if (rpm < min) {
                min = rpm
            }
            // Vibration is divided by 1000.0 before FloatFormat.f2 formats it, so a raw 1234 is
            // formatted from 1.234.
            requireView().findViewById<TextView>(R.id.tv_vibration).text = FloatFormat.f2(fcData.vibration / 1000.0)
            requireView().findViewById<TextView>(R.id.tv_pwm_delta).text = Math.abs(max - min).toString()
            requireView().findViewById<TextView>(R.id.tv_pwm_m1).text = powerSystemData.motorRPMs[0].toString()
            requireView().findViewById<TextView>(R.id.tv_pwm_m2).text = powerSystemData.motorRPMs[1].toString()
            requireView().findViewById<TextView>(R.id.tv_pwm_m3).text = powerSystemData.motorRPMs[2].toString()
            requireView().findViewById<TextView>(R.id.tv_pwm_m4).text = powerSystemData.motorRPMs[3].toString()
        }
    }

    private fun fixEsc(productType: Int) {
        val uav = uav
        if (uav == null) {
            KitUtil.showToast("uav 不存在")
            return
        }
        // The loading dialog stays up for the whole fix. onProgress rewrites its message, and both
        // onSuccess and onError dismiss it through safeUI.
        val dialog = Dialogs.loading("正在设置${UavModelUtil.getProductTypeString(productType)}").show(fragmentManager)
        val task = FrameFixTask(uav)
        task.productType = productType
        task
                .onProgress { t ->
                    var message: String
                    if (t.status == com.ralranix.agri.operation.base.session.task.FixProgress.WAITING) {
                        message = "正在设置${UavModelUtil.getProductTypeString(productType)}，请耐心等待";
                    } else {
                        // The index is shown one-based, so index 0 reads as M1. An exception
                        // message takes precedence over the success or failure wording.
                        val i = t.index + 1
                        val result = t.status == com.ralranix.agri.operation.base.session.task.FixProgress.SUCCESS
                        if (t.exception != null) {
                            message = String.format(Locale.getDefault(), "设置电机驱动 M%d 出错, %s", i, t.exception?.message)
                        } else {
                            message = String.format(Locale.getDefault(), "设置电机驱动 M%d %s", i, if (result) "成功" else "失败")
                        }
                    }
                    dialog.message = message
                }
                .onSuccess {
                    KitUtil.showToast("设置完毕，请重启无人机")
                    KitUtil.speak("设置完毕，请重启无人机")
                    safeUI { dialog.dismiss() }
                }
                .onError {
                    it?.printStackTrace()
                    safeUI { dialog.dismiss() }
                    KitUtil.showToast("设置出错: ${it?.message}")
                    KitUtil.speak("设置出错: ${it?.message}")
                }
                .start()
    }
}
