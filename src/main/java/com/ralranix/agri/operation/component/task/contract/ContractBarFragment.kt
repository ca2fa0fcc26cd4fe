/*
 * Shows a bar with the current contract's name and land count, and opens either a contract picker
 * or the land list. Picking a contract in the dialog stores it through ContractManager and then
 * opens the land list. The bar itself redraws only when ContractManager.contractChanged emits,
 * through an observer registered in onStart and removed in onStop. showLandList closes any land
 * list it finds under its tag before adding a new instance.
 */
package com.ralranix.agri.operation.component.task.contract

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.component.task.land.LandListFragmentV2

class ContractBarFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.operation_contract_bar
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Starts with the empty-contract text until the observer reports a contract.
        requireView().findViewById<TextView>(R.id.tv_contract_name).text = Res.getString(R.string.operation_contract_land_empty)
    }

    override fun initListener() {
        requireView().findViewById<FrameLayout>(R.id.btn_contracts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The click can arrive after the fragment is detached, when activity is null; then
                // no dialog is shown.
                val activity = this@ContractBarFragment.activity ?: return
                ContractDialog().onContractClick { contract ->
                    ContractManager.setCurrent(contract)
                    this@ContractBarFragment.showLandList()
                }.show(activity.supportFragmentManager)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.btn_lands).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ContractBarFragment.showLandList()
            }
        })
    }

    internal fun showLandList() {
        val activity = activity ?: return
        val manager: FragmentManager = activity.supportFragmentManager ?: return
        // The class's simple name is used as the tag, so the list added by the previous call can
        // be found again here and closed.
        val tag = LandListFragmentV2::class.java.getSimpleName()
        var oldFragment = manager.findFragmentByTag(tag)
        if (oldFragment != null && oldFragment is LandListFragmentV2) {
            oldFragment.close()
        }
        val f = LandListFragmentV2()
        val ts = tag
        val transaction = manager.beginTransaction()
        // Adds into a container in the activity's layout, not this fragment's, because the
        // activity's fragment manager is used.
        transaction.add(R.id.operation_vg_land_list, f, ts)
        transaction.commit()
    }

    override fun onStart() {
        super.onStart()
        // The observer is registered here and removed in onStop, so its requireView() calls run
        // only while the view exists.
        ContractManager.contractChanged.observe(this, observer)
    }

    override fun onStop() {
        super.onStop()
        ContractManager.contractChanged.removeObserver(observer)
    }

    private val observer = object : Observer<ContractInfo?> {
        override fun onChanged(info: ContractInfo?) {
            // A null contract clears the count and disables the lands button, so the bar cannot
            // open the land list until a contract is set.
            if (info == null) {
                requireView().findViewById<TextView>(R.id.tv_contract_name).text = Res.getString(R.string.operation_contract_land_empty)
                requireView().findViewById<TextView>(R.id.tv_land_count).text = ""
                requireView().findViewById<LinearLayout>(R.id.btn_lands).setEnabled(false)
            } else {
                requireView().findViewById<TextView>(R.id.tv_contract_name).text = info!!.name
                requireView().findViewById<TextView>(R.id.tv_land_count).text = Res.getString(R.string.operation_contract_land_count, info!!.landCount)
                requireView().findViewById<LinearLayout>(R.id.btn_lands).setEnabled(true)
            }
        }
    }
}
