/*
 * Shows a bottom sheet for one UAV-backed device, where the user can deploy or undeploy it, rename
 * it, remove it from the local device table, open a network inspector or start a firmware upgrade.
 * Every action reads the Uav stored under the "uav" key of the device's tags. When that tag is not
 * a Uav, most actions do nothing, and the upgrade button shows an error toast. Deploy state is
 * kept in UavManager; after each change the sheet saves it with saveDeploys, notifies the
 * deploy-change listener through loadUav, and redraws the deploy button. Dismissal is passed on to
 * the optional dismiss listener.
 */
package com.ralranix.agri.operation.component.device.info

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.listener.OnDialogDismissListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog
import com.ralranix.agri.operation.component.device.NetworkInspectorDialog
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.UavViewModel
import com.ralranix.agri.operation.component.uav.uavmanager.EditTextDialogFragment
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeActivity
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.HexString

class UavDeviceSheetDialog : AbstractDeviceSheetDialog() {
    private var listener: OnDialogDismissListener? = null
    private var deployChangeListener: OnUavDeployChangeListener? = null
    /**
     * Must be assigned before the view is created, because initView and every click handler read
     * it; reading it while unset throws UninitializedPropertyAccessException.
     */
    lateinit var device: Device

    private var onUavPairingListener: OnUavPairingListener? = null

    /**
     * Created on first use and scoped to this dialog; only the rename flow uses it.
     */
    private val uavViewModel by lazy {
        ViewModelProviders.of(this)[UavViewModel::class.java]
    }

    /**
     * Hands the Uav to a NetworkInspectorDialog on the parent fragment manager, then closes this
     * sheet.
     */
    private fun inspector() {
        val _uav = device.tags["uav"]
        if (_uav is Uav) {
            val dialog: NetworkInspectorDialog = NetworkInspectorDialog()
            dialog.uav = _uav
            dialog.show(parentFragmentManager)
            dismiss()
        }
    }

    /**
     * For a deployed UAV a warning is shown first. On yes the UAV is undeployed and remove() runs
     * again; isDeploy is then false, so the second pass takes the delete branch. An undeployed
     * UAV's row is deleted at once.
     */
    private fun remove() {
        val _uav = device.tags["uav"]
        if (_uav is Uav) {
            if (UavManager.isDeploy(_uav.sn)) {
                Dialogs
                    .warningYesNo(Res.getString(R.string.operation_0228_263))
                    .setOnYesClick { dialog: YesNoDialog ->
                        undeploy(_uav)
                        remove()
                    }
                    .show(parentFragmentManager)
            } else {
                // The row is deleted by device id, not by the UAV serial number.
                PrivateDB.getDatabase()
                    .deviceDao()
                    .deleteById(device.id)
                onDeviceRemoved()
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_dialog_bottom_sheet_device_uav
    }

    /**
     * Fills in the name and serial from the Uav, and sets the deploy button from the current
     * UavManager state.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val _uav = device.tags["uav"]
        if (_uav is Uav) {
            requireView().findViewById<TextView>(R.id.tv_name).text = _uav.name
            requireView().findViewById<TextView>(R.id.tv_sn).text = "SN ${_uav.sn}"
            // In debug mode the link keys are shown under the serial number
            if (AppConfig.isDebugMode()) {
                (_uav.localEndpoint as? EndPointGroup)?.getDefault()?.let {
                    if (it is DLSMeshEndPoint) {
                        // Each key is built from two 32-bit words, so it is 8 bytes and is shown
                        // as 16 hex digits.
                        val ak = BufferBuilder()
                            .putU32(it.linkKeys.appKey[0])
                            .putU32(it.linkKeys.appKey[1])
                            .buffer()
                        val ck = BufferBuilder()
                            .putU32(it.linkKeys.acbKey[0])
                            .putU32(it.linkKeys.acbKey[1])
                            .buffer()
                        val sk = BufferBuilder()
                            .putU32(it.linkKeys.acsKey[0])
                            .putU32(it.linkKeys.acsKey[1])
                            .buffer()
                        val rk = BufferBuilder()
                            .putU32(it.linkKeys.arcKey[0])
                            .putU32(it.linkKeys.arcKey[1])
                            .buffer()
                        var str = "SN ${_uav.sn}" + "\n"
                        str += "APP: ${HexString.valueOf(ak)}" + "\n"
                        str += "ACB: ${HexString.valueOf(ck)}" + "\n"
                        str += "ACS: ${HexString.valueOf(sk)}" + "\n"
                        str += "ARC: ${HexString.valueOf(rk)}" + "\n"
                        // Replaces the plain serial line set above with the serial plus the four
                        // key lines.
                        requireView().findViewById<TextView>(R.id.tv_sn).text = str
                    }
                }
            }
            // Runs for any Uav, whether or not the debug text was shown.
            updateDeployButton(UavManager.isDeploy(_uav.sn))
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_use)
            .setOnClickListener {
                val _uav: Any? = device.getTags().get("uav")
                if (_uav is Uav) {
                    if (UavManager.isDeploy(_uav.sn)) {
                        undeploy(_uav)
                    } else {
                        deploy(_uav)
                    }
                }
            }

        // INVISIBLE keeps the space these views take in the layout.
        requireView().findViewById<TextView>(R.id.tv_inspector).visibility = View.INVISIBLE
        requireView().findViewById<ImageButton>(R.id.btn_inspector).visibility = View.INVISIBLE
        requireView().findViewById<ImageButton>(R.id.btn_inspector).setOnClickListener { inspector() }
        requireView().findViewById<ImageButton>(R.id.btn_remove).setOnClickListener { remove() }
        requireView().findViewById<ImageButton>(R.id.btn_modify).setOnClickListener { showRenameDialog() }
        // When this flag is set the upgrade button is disabled, so a tap cannot reach its listener
        // below.
        if (AppConfig.USER.ETC_HEIGHT_MAX) {
            requireView().findViewById<ImageButton>(R.id.btn_checkupdate).isEnabled = false
        }
        // An upgrade needs a Uav tag and an online device. The sheet closes before
        // UavUpgradeActivity starts, with the serial passed under the "SN" extra.
        requireView().findViewById<ImageButton>(R.id.btn_checkupdate).setOnClickListener {
            //检测更新
            var uav = device.tags["uav"]
            if (uav !is Uav) {
                KitUtil.showErrorToast(Res.getString(R.string.operation_0228_264))
                return@setOnClickListener
            }
            if (!device.online) {
                KitUtil.showErrorToast(device.name + Res.getString(R.string.operation_0228_265))
                return@setOnClickListener
            }
            dismiss()
            val intent = Intent(context, UavUpgradeActivity::class.java)
            intent.putExtra("SN", uav.sn)
            startActivity(intent)
        }
    }

    private fun showRenameDialog() {
        var uav = device.tags["uav"]
        if (uav !is Uav) {
            return
        }

        // Renaming is refused while the developer custom setting is on.
        if (SettingHelper.isDeveloperCustomEnable()) {
            KitUtil.showToast("Can't rename UAV in DEBUG Mode")
            return
        }

        val fragment = EditTextDialogFragment()
        // A null name is shown as an empty edit field.
        fragment.setName(uav.name?:"")
        fragment.setListener(object : EditTextDialogFragment.OnEditTextOKListener {
            override fun onEditTextOK(editText: String) {
                // On success the new name from the view model is stored on the Uav, the listener
                // is notified through loadUav, and both the edit dialog and this sheet close. On
                // failure both stay open and a toast is shown.
                uavViewModel.uavReName(uav, editText)
                    .onSuccess { s: String? ->
                        uav.name = s
                        loadUav()
                        fragment.dismiss()
                        dismiss()
                    }
                    .onError { it: Throwable? ->
                        it?.printStackTrace()
                        KitUtil.showToast(Res.getString(R.string.main_uav_rename_failure))
                    }
                    .start()
            }
        })
        fragment.show(parentFragmentManager)
    }

    /**
     * An empty serial is rejected with a toast. Otherwise the change is saved before the listener
     * is notified and the button is redrawn.
     */
    private fun undeploy(uav: Uav) {
        val sn = uav.sn
        if (sn.isEmpty()) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_261))
            return
        }
        UavManager.undeploy(sn)
        UavManager.saveDeploys()
        loadUav()
        updateDeployButton(false)
    }

    private fun deploy(uav: Uav) {
        val sn = uav.sn
        if (sn.isEmpty()) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_260))
            return
        }
        // At most five UAVs can be deployed. With four deployed, this one is added and the count
        // becomes five; with five deployed, the request is refused with a toast.
        if (UavManager.getDeploys().size < 5) {
            UavManager.deploy(sn)
            UavManager.saveDeploys()
            loadUav()
            updateDeployButton(true)
        } else {
            KitUtil.showToast(Res.getString(R.string.operation_0228_262))
        }
    }

    /**
     * The icon and label describe what the next tap will do, so a deployed UAV shows the undeploy
     * text and the unselected icon.
     */
    private fun updateDeployButton(deploy: Boolean) {
        if (deploy) {
            requireView().findViewById<ImageButton>(R.id.btn_use)
                .setImageResource(R.mipmap.ic_button_uav_unselected)
            requireView().findViewById<TextView>(R.id.tv_use).text =
                Res.getString(R.string.undeploy)
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_use)
                .setImageResource(R.mipmap.ic_button_uav_selected)
            requireView().findViewById<TextView>(R.id.tv_use).text =
                Res.getString(R.string.deploy)
        }
    }

    /**
     * Only notifies the deploy-change listener; nothing is reloaded here.
     */
    private fun loadUav() {
        deployChangeListener?.onChange()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The base dismissal runs first, then the optional listener is called.
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener?) {
        this.listener = listener
    }

    /**
     * 监听飞机的使用状态变化
     */
    fun setOnUavDeployChangeListener(listener: OnUavDeployChangeListener?) {
        deployChangeListener = listener
    }

    /**
     * 监听飞机的配对状态变化
     */
    fun setOnUavPairingListener(listener: UavDeviceSheetDialog.OnUavPairingListener) {
        onUavPairingListener = listener
    }

    /**
     * Called with no arguments after a deploy, undeploy or rename, so the receiver must read the
     * new state itself.
     */
    interface OnUavDeployChangeListener {
        fun onChange()
    }

    interface OnUavPairingListener {
        fun onUavPairing(uav: Uav)
    }
}
