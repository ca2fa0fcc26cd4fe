/*
 * Shows warning groups in a vertical recycler list and ties the problem checks to the fragment's
 * resumed period. onViewCreated creates the adapter first and then subscribes to
 * WarningGroupManager's warningGroup, whose emissions replace the adapter's groups. onResume
 * registers the warning receiver and starts UavProblemCheckManager. onPause unregisters, stops the
 * checks and clears the adapter's groups, and onDestroy removes the observer.
 */
package com.ralranix.agri.operation.component.problem.warningboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.problem.checker.UavProblemCheckManager
import com.ralranix.agri.operation.view.NoneTouchRecyclerView
import com.ralranix.agri.operation.view.recyclerview.MarginItemDecoration

class WarningBoardFragment: Fragment() {

    /**
     * Both names refer to shared objects, not to instances owned by this fragment.
     */
    private val warningGroupManager = WarningGroupManager
    private val uavProblemManager = UavProblemCheckManager

    /**
     * Set in initView, which runs before initSubscribe, so the observer and stop always find it
     * initialised.
     */
    private lateinit var adapter: WarningStackAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.operation_fragment_warning_board, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initSubscribe()
    }

    private fun initView(savedInstanceState: Bundle?) {
        adapter = WarningStackAdapter(context!!)
        // Vertical and not reversed, so groups are shown in list order.
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).addItemDecoration(MarginItemDecoration(2))
        // A null item animator disables change animations when the groups are replaced.
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).itemAnimator = null
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).adapter = adapter
    }

    private fun initSubscribe() {
        // The fragment itself is the lifecycle owner, so the observer stays until onDestroy
        // removes it; each emitted list is cast to ArrayList and replaces the adapter's groups.
        warningGroupManager.warningGroup.observe(this, Observer {
            adapter.groups = it as ArrayList<WarningGroup>
        })
    }

    override fun onResume() {
        super.onResume()
        start()
    }

    override fun onPause() {
        super.onPause()
        stop()
    }

    private fun start() {
        // context!! requires the fragment to be attached, which holds between onResume and
        // onPause.
        warningGroupManager.registerReceiver(context!!)
        uavProblemManager.start(context!!)
    }

    private fun stop() {
        warningGroupManager.unRegisterReceiver(context!!)
        uavProblemManager.stop(context!!)
        // Clears the groups currently shown once the receiver and the checks are stopped.
        adapter.groups.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every observer registered with this fragment as owner.
        warningGroupManager.warningGroup.removeObservers(this)
    }
}
