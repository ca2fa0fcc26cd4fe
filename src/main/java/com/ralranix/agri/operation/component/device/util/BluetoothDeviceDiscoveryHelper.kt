/*
 * Runs classic Bluetooth discovery and passes found devices to a callback after filtering them by
 * name keywords. startDiscovery registers a broadcast receiver for found, started and finished
 * actions, then starts the adapter's scan unless one is already running. The receiver routes each
 * broadcast to a private handler. On the finished event, stopDiscovery is called first, which
 * unregisters the receiver, and only then is the callback notified. Devices without a name are
 * dropped.
 */
package com.ralranix.agri.operation.component.device.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

class BluetoothDeviceDiscoveryHelper(var context:Context,var bluetoothAdapter: BluetoothAdapter,var keywords:List<String>,var callback: Callback):
    IDeviceDiscoveryHelper {

    private var receiver = BluetoothFoundReceiver()
    /**
     * Guards unregisterReceiver so a second stop, such as the one triggered by the finished
     * broadcast, does not unregister the receiver twice.
     */
    private var isReceiverRegistered = false

    override fun startDiscovery() {
        registerReceiver()
            // If the adapter is already discovering, no new scan starts, but the receiver still
            // listens to the running one.
            if (!bluetoothAdapter.isDiscovering) {
                bluetoothAdapter.startDiscovery()
            }

    }

    override fun isDiscovering(): Boolean {
        return bluetoothAdapter.isDiscovering
    }

    override fun stopDiscovery() {
        if (bluetoothAdapter.isDiscovering) bluetoothAdapter.cancelDiscovery()
        unregisterReceiver()
    }

    interface Callback {
        fun onBluetoothFound(device: BluetoothDevice)
        fun onBluetoothDiscoveryStarted()
        fun onBluetoothDiscoveryStopped()
    }

    private inner class BluetoothFoundReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> onBluetoothFound(intent)
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onBluetoothDiscoveryStarted()
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED-> onBluetoothDiscoveryStopped()
            }
        }
    }

    private fun onBluetoothDiscoveryStarted(){
        callback.onBluetoothDiscoveryStarted()
    }

    private fun onBluetoothDiscoveryStopped(){
        // Unregisters the receiver, so no further broadcasts arrive until startDiscovery is called
        // again.
        stopDiscovery()
        callback.onBluetoothDiscoveryStopped()
    }

    private fun onBluetoothFound(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        if (device.name != null) {
            // An empty keyword list accepts every named device.
            if(keywords.isEmpty()) {
                Log.d("DEBUG","Bluetooth device found: ${device.name}, address=${device.address}")
                callback.onBluetoothFound(device)
            } else {
                // Reported once for every keyword contained in the device name
                keywords.forEach {
                    if(device.name.contains(it)) {
                        Log.d("DEBUG","Bluetooth device found: ${device.name}, address=${device.address}")
                        callback.onBluetoothFound(device)
                    }
                }
            }
        }
    }

    private fun registerReceiver(){
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // Registered on the context given to the constructor; it stays active until stopDiscovery
        // runs or the finished broadcast arrives.
        context.registerReceiver(receiver, filter)
        isReceiverRegistered = true
    }

    private fun unregisterReceiver(){
        if(isReceiverRegistered){
            context.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }
    }
}
