/*
 * Copies the devices it is given into its own list and shows them through an inner BaseAdapter. It
 * polls through a self-reposting Runnable. onStart starts the provider and the Runnable once. Each
 * tick hands the list to the provider and redraws it. Dismissing the dialog or destroying its view
 * stops both, once. The polling flag keeps starts and stops paired.
 */
package com.xa.xdk.device

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.provider.device.Device
import com.xa.xdk.R
import com.xa.xdk.device.profile.DeviceUIProfiles

/**
 * Lists the given devices with their on-line state and hands the one the user taps to the
 * listener. While it shows, a status provider is started and asked once a second to update the
 * devices' on-line state.
 */
class DevicePickerDialog : BaseDialogFragment() {

    interface OnDeviceSelectedListener {
        fun onDeviceSelected(device: Device)
    }

    /**
     * start() and stop() are each called once per polling run. update() gets the dialog's own
     * list, so the provider can change the devices in place.
     */
    interface StatusProvider {
        fun start()
        fun stop()
        fun update(devices: MutableList<Device>)
    }

    /**
     * A private copy; later changes to the caller's list do not show here.
     */
    private val devices = mutableListOf<Device>()
    private var listener: OnDeviceSelectedListener? = null
    private var statusProvider: StatusProvider? = null
    private var adapter: DeviceAdapter? = null
    /**
     * Keeps a second onStart from starting the provider again, and lets both onDismiss and
     * onDestroyView call stopPolling with only the first stopping it.
     */
    private var polling = false

    private val updateRunnable = object : Runnable {
        override fun run() {
            // A run that is already under way when polling stops does not reschedule itself.
            if (!polling) return
            statusProvider?.update(devices)
            adapter?.notifyDataSetChanged()
            // Schedules the next tick, so updates come about once every UPDATE_INTERVAL ms until
            // removeCallbacks.
            handler.postDelayed(this, UPDATE_INTERVAL)
        }
    }

    fun setData(devices: List<Device>) {
        this.devices.clear()
        this.devices.addAll(devices)
        // Before the view is built the adapter is null, and the new list shows when the adapter is
        // created.
        adapter?.notifyDataSetChanged()
    }

    fun setListener(listener: OnDeviceSelectedListener) {
        this.listener = listener
    }

    fun setStatusProvider(provider: StatusProvider) {
        this.statusProvider = provider
    }

    override fun getLayoutId(): Int = R.layout.xdk_dialog_device_picker

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setTitle(R.string.xdk_device_picker_title)
        val list = container.findViewById<ListView>(R.id.xdk_device_picker_list)
        val empty = container.findViewById<TextView>(R.id.xdk_device_picker_empty)
        val deviceAdapter = DeviceAdapter()
        adapter = deviceAdapter
        list.adapter = deviceAdapter
        list.emptyView = empty
        list.setOnItemClickListener { _, _, position, _ ->
            val device = devices[position]
            // The device is taken before dismissing, and the listener gets it after the dismiss
            // call.
            dismiss()
            listener?.onDeviceSelected(device)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!polling) {
            polling = true
            statusProvider?.start()
            // Posted at once, so the first update does not wait a full interval.
            handler.post(updateRunnable)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        stopPolling()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        stopPolling()
        super.onDestroyView()
    }

    private fun stopPolling() {
        if (polling) {
            polling = false
            handler.removeCallbacks(updateRunnable)
            statusProvider?.stop()
        }
    }

    private inner class DeviceAdapter : BaseAdapter() {
        override fun getCount(): Int = devices.size

        override fun getItem(position: Int): Any = devices[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row and looks up each of its views again.
            val view = convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.xdk_item_device_picker, parent, false)
            val device = devices[position]
            // The device type selects the icons and the model name.
            val profile = DeviceUIProfiles.build(device.type)
            view.findViewById<ImageView>(R.id.xdk_device_picker_icon)
                .setImageResource(if (device.isOnline) profile.smallIcon else profile.smallIconDisabled)
            view.findViewById<TextView>(R.id.xdk_device_picker_name).text =
                if (device.name.isNullOrEmpty()) profile.model else device.name
            view.findViewById<TextView>(R.id.xdk_device_picker_sn).text = device.sn
            view.findViewById<TextView>(R.id.xdk_device_picker_state).apply {
                setText(if (device.isOnline) R.string.xdk_device_picker_online else R.string.xdk_device_picker_offline)
                setTextColor(if (device.isOnline) ONLINE_COLOR else OFFLINE_COLOR)
            }
            return view
        }
    }

    companion object {
        const val UPDATE_INTERVAL = 1000L
        private val ONLINE_COLOR = Color.rgb(0x2E, 0x7D, 0x32)
        private val OFFLINE_COLOR = Color.rgb(0x75, 0x75, 0x75)
    }
}
