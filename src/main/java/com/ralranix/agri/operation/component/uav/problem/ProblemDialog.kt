/*
 * Shows a cancelable list of the problems handed to it, each row with an icon picked by category,
 * the message, and, for the spray-atomizer problem, a description built from the UAV's atomizer
 * status bits. The caller sets uav and problems before the view is created. onViewCreated gives
 * problems to the inner adapter once, and convert reads uav while binding each row.
 */
package com.ralranix.agri.operation.component.uav.problem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.ralranix.agri.operation.view.ex.initLinearLayout

class ProblemDialog : BaseDialogFragment() {
    private val problemAdapter = ProblemAdapter()
    var uav: Uav? = null
    /**
     * Read only once, when the view is created; assigning a new list afterwards does not refresh
     * the rows.
     */
    var problems: List<Problem> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setContentView(inflater, R.layout.main_uav_warning)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(true)
        initView()
    }

    private fun initView() {
        // Called from onViewCreated, so requireView has a view to return here.
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_problems)
        rv.initLinearLayout(10, problemAdapter)
        problemAdapter.setNewData(problems)
    }

    private inner class ProblemAdapter : BaseQuickAdapter<Problem, BaseViewHolder>(R.layout.main_uav_warning_item) {
        override fun convert(helper: BaseViewHolder, item: Problem) {
            val tvId = helper.getView<ImageView>(R.id.tv_id)
            // Categories not listed get the common icon; 1048580 and 1048601 share one icon.
            when (item.category) {
                1048577 -> tvId.setImageResource(R.mipmap.ic_module_0x0c)
                1048578 -> tvId.setImageResource(R.mipmap.ic_module_0x03)
                1048579 -> tvId.setImageResource(R.mipmap.ic_module_0x01)
                1048580 -> tvId.setImageResource(R.mipmap.ic_module_0x0a)
                1048601 -> tvId.setImageResource(R.mipmap.ic_module_0x0a)
                else -> tvId.setImageResource(R.mipmap.ic_module_common)
            }
            val sb = StringBuilder()
            // Only the atomizer problem gets a description; any other id, or a null uav, leaves sb
            // empty.
            when (item.id) {
                "UAV_PROBLEM_SPRAY_ATOMIZER_STATUS" -> {
                    uav?.let {
                        // Expects atomizerStatus to hold at least four entries, read as M1 to M4.
                        for (i in 0..3) {
                            val atomizerStatus = it.sprayData.atomizerStatus[i]
                            // Each of bits 1, 2 and 4 that is set adds its own line; a status of 5
                            // at index 0 adds two lines prefixed M1, and 0 adds none.
                            if (atomizerStatus and 1 == 1) {
                                sb.append("M${i + 1}" + Res.getString(R.string.spray_atomizer_status_01))
                                sb.append("\n")
                            }
                            if (atomizerStatus and 2 == 2) {
                                sb.append("M${i + 1}" + Res.getString(R.string.spray_atomizer_status_01))
                                sb.append("\n")
                            }
                            if (atomizerStatus and 4 == 4) {
                                sb.append("M${i + 1}" + Res.getString(R.string.spray_atomizer_status_01))
                                sb.append("\n")
                            }
                        }
                    }
                }
            }
            // The description is set even when empty, so a recycled row does not keep text from an
            // earlier problem.
            helper.setText(R.id.tv_message, item.message).setText(R.id.tv_description, sb.toString())
        }

    }
}
