/*
 * Shows a notice that no UAV is available and a button that opens DeviceActivity.
 */
package com.ralranix.agri.operation.component.uav

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.component.device.DeviceActivity

class UavDeployNoticeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_uav_empty
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        var notice = Res.getString(R.string.uav_selector_no_uav)
        // Fills the notice's format placeholder with the device label string.
        notice = String.format(notice, Res.getString(R.string.device))
        requireView().findViewById<TextView>(R.id.tv_notice).text = notice

        requireView().findViewById<TextView>(R.id.tv_notice)!!.visibility = View.VISIBLE
    }

    override fun initListener() {

        // The context is null-checked, so a click after the fragment detaches does nothing.
        requireView().findViewById<Button>(R.id.btn_device).setOnClickListener {

            val intent = Intent(context, DeviceActivity::class.java)
            context?.run {
                startActivity(intent)
            }

        }

    }
}
