/*
 * Shows a cancelable list of one UAV's current problems, titled with the UAV name and the problem
 * count. The caller sets uav. onViewCreated sets up the list, and every onResume refills it from
 * the UAV's problem repository. The inner adapter binds each problem to an icon chosen by category
 * and to its message, and for the spray-atomizer problem it adds a description built from uav's
 * atomizer status bits.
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

class UavProblemDialogFragment : BaseDialogFragment() {

    /**
     * Stays null if the layout has no rv_problems view, and then the list is never set up.
     */
    private var rvProblems: RecyclerView? = null
    private val mAdapter = ProblemAdapter()

    /**
     * Must be set before the dialog resumes; while null, updateData does nothing and the list
     * stays empty.
     */
    var uav: Uav? = null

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
        initView(view)
    }

    private fun initView(view: View) {
        rvProblems = view.findViewById(R.id.rv_problems)

        rvProblems?.let {
            it.initLinearLayout(10, mAdapter)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching again on each resume picks up problems raised while the dialog was paused.
        updateData(uav)
    }

    override fun onPause() {
        super.onPause()
    }

    private fun updateData(uav: Uav?) {
        uav ?: return

        // The same list is shown and counted, so the title and the rows agree at the time of the
        // call.
        var problems = uav.problemRepo.getProblems()
        mAdapter.setNewData(problems)
        // For a UAV named A with three problems, the title is A, then the uav_problem_title
        // string, then (3).
        setTitle("${uav.name}${getString(R.string.uav_problem_title)} (${problems.size})")
    }

    private inner class ProblemAdapter :
        BaseQuickAdapter<Problem, BaseViewHolder>(R.layout.main_uav_warning_item) {


        override fun convert(helper: BaseViewHolder, item: Problem) {
            val tvId = helper.getView<ImageView>(R.id.tv_id)
            // Categories not listed, 1048601 among them, get the common icon.
            when (item.category) {
                1048577 -> tvId.setImageResource(R.mipmap.ic_module_0x0c)
                1048578 -> tvId.setImageResource(R.mipmap.ic_module_0x03)
                1048579 -> tvId.setImageResource(R.mipmap.ic_module_0x01)
                1048580 -> tvId.setImageResource(R.mipmap.ic_module_0x0a)
                else -> tvId.setImageResource(R.mipmap.ic_module_common)
            }
            val sb = StringBuilder()
            when (item.id) {
                "UAV_PROBLEM_SPRAY_ATOMIZER_STATUS" -> {
                    uav?.let {
                        for (i in 0..3) {
                            val atomizerStatus = it.sprayData.atomizerStatus[i]
                            // Each set bit among 1, 2 and 4 adds a line; a status of 6 at index 2
                            // adds two lines prefixed M3.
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
            // An empty description still gets set, which clears text left over from a recycled
            // row.
            helper.setText(R.id.tv_message, item.message).setText(R.id.tv_description, sb.toString())
        }

    }
}
