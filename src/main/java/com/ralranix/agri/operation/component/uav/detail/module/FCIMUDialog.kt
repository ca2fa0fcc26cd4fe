/*
 * Shows a non-cancelable, full-window table of gyro and accelerometer readings for three IMUs of
 * one UAV. onViewCreated builds a four-column table with a label column and one column per IMU,
 * then adds a header row and eight data rows that start at zero. While the dialog is resumed it is
 * registered on Bus. Each UIUpdateEvent copies uav.imuData into those rows by fixed adapter
 * position and then redraws the table.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.row.HeaderRowItem
import com.ralranix.agri.operation.view.row.RowItem
import com.ralranix.agri.operation.view.row.TableAdapter
import com.ralranix.agri.operation.view.row.TextColumnDefine
import org.greenrobot.eventbus.Subscribe

class FCIMUDialog : BaseFullWindowDialogFragment() {
    /**
     * Must be assigned before the first UIUpdateEvent arrives, because onUIUpdateEvent reads
     * uav.imuData and an unset lateinit throws.
     */
    lateinit var uav: Uav
    /**
     * Created lazily once per fragment instance, so the same adapter survives if the view is
     * re-created; this is why onViewCreated calls reset() before adding columns and rows again.
     */
    private val rtcmAdapter: TableAdapter by lazy {
        TableAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class builds the root view that is returned; the !! makes a null root fail here
        // rather than later.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.uav_detail_module_imu)
        // Back presses and outside touches do not close the dialog.
        setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rtcmAdapter.apply {
            reset()
            // Defines four columns: row labels aligned to the start, then one column each for
            // IMU1, IMU2 and IMU3 with the default TextColumnDefine.
            addColumnDefine(TextColumnDefine(Gravity.START))
            addColumnDefine(TextColumnDefine())
            addColumnDefine(TextColumnDefine())
            addColumnDefine(TextColumnDefine())
        }


        requireView().findViewById<RecyclerView>(R.id.rv_imu).apply {
            layoutManager = LinearLayoutManager(this@FCIMUDialog.context, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_imu).apply {
            addItemDecoration(DividerItemDecoration(this@FCIMUDialog.context, DividerItemDecoration.VERTICAL))
        }
        requireView().findViewById<RecyclerView>(R.id.rv_imu).adapter = rtcmAdapter

        // The order of these adds fixes the positions that onUIUpdateEvent reads: header at 0,
        // Gyro[0..2] at 1 to 3, GyroState at 4, Accel[0..2] at 5 to 7 and AccelState at 8.
        // Reordering or inserting rows breaks that mapping.
        rtcmAdapter.add(HeaderRowItem("", "IMU1", "IMU2", "IMU3"))
        // Every reading shows 0.0 until the first UIUpdateEvent fills it in.
        rtcmAdapter.add(
            RowItem(
                "Gyro[0]",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "Gyro[1]",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "Gyro[2]",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "GyroState",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "Accel[0]",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "Accel[1]",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "Accel[2]",
                0.0,
                0.0,
                0.0
            )
        )
        rtcmAdapter.add(
            RowItem(
                "AccelState",
                0.0,
                0.0,
                0.0
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means events update the table only while
        // the dialog is in the foreground.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    /**
     * Without a threadMode, EventBus runs this handler on the thread that posts the event.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        val imuData = uav.imuData
        // getItem returns a nullable row, and !! turns a missing position into an immediate
        // exception.
        val gx1Item = rtcmAdapter.getItem(1)!!
        val gx2Item = rtcmAdapter.getItem(2)!!
        val gx3Item = rtcmAdapter.getItem(3)!!
        val gstItem = rtcmAdapter.getItem(4)!!
        val ax1Item = rtcmAdapter.getItem(5)!!
        val ax2Item = rtcmAdapter.getItem(6)!!
        val ax3Item = rtcmAdapter.getItem(7)!!
        val astItem = rtcmAdapter.getItem(8)!!
        // values[0] holds the row label, and column k + 1 holds IMU k + 1. Axis i of an IMU goes
        // to the row for that axis, and state element i goes to column i + 1. Each source
        // array needs at least three elements.
        val gyroRows = listOf(gx1Item, gx2Item, gx3Item)
        val accelRows = listOf(ax1Item, ax2Item, ax3Item)
        for (index in 0..2) {
            gyroRows[index].values[1] = imuData.Imu1Gyro[index]
        }

        for (index in 0..2) {
            gyroRows[index].values[2] = imuData.Imu2Gyro[index]
        }
        for (index in 0..2) {
            gyroRows[index].values[3] = imuData.Imu3Gyro[index]
        }
        for (index in 0..2) {
            // Example: GyroState[0] goes to the IMU1 column of the GyroState row, and GyroState[2]
            // goes to the IMU3 column.
            gstItem.values[index + 1] = imuData.GyroState[index]
        }

        for (index in 0..2) {
            accelRows[index].values[1] = imuData.Imu1Accel[index]
        }

        for (index in 0..2) {
            accelRows[index].values[2] = imuData.Imu2Accel[index]
        }
        for (index in 0..2) {
            accelRows[index].values[3] = imuData.Imu3Accel[index]
        }
        for (index in 0..2) {
            astItem.values[index + 1] = imuData.AccelState[index]
        }
        // The rows were changed in place, so the whole list is redrawn.
        rtcmAdapter.notifyDataSetChanged()
    }

}
