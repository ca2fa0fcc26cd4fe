/*
 * Sends emulator commands to a UAV over the local session and reports each outcome with a toast.
 * Each public method builds an Emulator from a command code and an optional payload, casts it to
 * ICommand, addresses it to the UAV's localEndpoint, and executes it inside a SimpleTask whose
 * disposable is kept in mDisposable. The two position uploads share code 0x3001 and differ only in
 * the first EmulatorPositionParams value and in where the altitude comes from. saveEmu sends
 * 0xF002 with no payload. The methods share no state, so they can be called in any order.
 */
package com.ralranix.agri.operation.app.home.drawer.emulator

import android.app.Application

import com.ralranix.agri.operation.base.base.BaseViewModel
import com.ralranix.agri.operation.base.base.add
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.emu.model.Emulator
import com.ralranix.agri.operation.session.protocol.emu.model.EmulatorPositionParams
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.ILatLngAlt

class EmulatorViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Sends the given latitude, longitude and altitude, with first params value 1, to the UAV
     * selected by its localEndpoint.
     */
    fun uploadUavPos(pos: ILatLngAlt, uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // A missing local session, a null step anywhere in the chain, or a result that is
                // not a Boolean all become false, through the safe calls, the as? cast and the
                // elvis default.
                val result = SessionManager.getLocalSession()?.call(
                        CommandManager.getEmuCommand().getEmulator(Emulator(
                                0x3001,
                                EmulatorPositionParams(
                                        1,
                                        pos.latitude,
                                        pos.longitude,
                                        pos.altitude
                                ).getData()
                        )) as ICommand<*>
                )?.setTo(uav.localEndpoint)
                        ?.execute()?.result as? Boolean ?: false

                // Because of this check, run never returns false: a false reply becomes a
                // FailureException, so onSuccess only ever receives true.
                if (!result) {
                    throw FailureException(
                            msg = "模拟器返回失败"
                    )
                }
                return result
            }

            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                KitUtil.showToast("设置成功")
            }

            // The failure toast appears for any Throwable that run throws, including the
            // FailureException above.
            override fun onError(error: Throwable) {
                super.onError(error)
                KitUtil.showToast("设置失败")
            }
        }.start().disposable)
    }

    /**
     * Follows the same path as uploadUavPos but uses first params value 2. Only the latitude and
     * longitude of center are sent, and the altitude is fixed at 25.0.
     */
    fun uploadRTKPos(center: ILatLng, uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val result = SessionManager.getLocalSession()?.call(
                        CommandManager.getEmuCommand().getEmulator(Emulator(
                                0x3001,
                                EmulatorPositionParams(
                                        2,
                                        center.latitude,
                                        center.longitude,
                                        25.0
                                ).getData()
                        )) as ICommand<*>
                )?.setTo(uav.localEndpoint)
                        ?.execute()?.result as? Boolean ?: false

                if (!result) {
                    throw FailureException(
                            msg = "模拟器返回失败"
                    )
                }
                return result
            }

            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                KitUtil.showToast("设置成功")
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                KitUtil.showToast("设置失败")
            }
        }.start().disposable)
    }

    fun saveEmu(uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // The payload is null, so the command code alone selects the action. The reply is
                // judged by the same rule, where anything other than true counts as false.
                val result = SessionManager.getLocalSession()?.call(
                        CommandManager.getEmuCommand().getEmulator(Emulator(
                                0xF002,
                                null
                        )) as ICommand<*>
                )?.setTo(uav.localEndpoint)
                        ?.execute()?.result as? Boolean ?: false

                if (!result) {
                    throw FailureException(
                            msg = "模拟器返回失败"
                    )
                }
                return result
            }

            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                KitUtil.showToast("保存成功")
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                KitUtil.showToast("保存失败")
            }
        }.start().disposable)
    }

}
