/*
 * Shows one route record's stored log entries as a vertical timeline inside a dialog. onCreateView
 * sets the dialog content and title. onViewCreated then gives the list its layout manager, builds
 * the adapter from the database and attaches it, so initAdapter has to run before the adapter is
 * assigned.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.ralranix.agri.operation.view.timeline.TimeLineAdapter
import com.ralranix.agri.operation.view.timeline.TimeLineNode

class RouteRecordLogFragment : BaseDialogFragment() {

    /**
     * Set only by initAdapter. Reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: TimeLineAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.main_record_log)
        setTitle(Res.getString(R.string.main_drawer_menu_name_2))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_record_log).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        initAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_record_log).adapter = mAdapter
    }

    private fun initAdapter() {
        // The route guid is read from the fragment arguments under the key "guid", and is null
        // when no arguments were set.
        val guid = arguments?.getString("guid")
        val logs = RouteRecordDatabase.getInstance().routRecordM().findWithLogsByRouteGuid(guid).logs
        val nodeList = mutableListOf<TimeLineNode>()
        logs.forEach {
            // Each log's numeric type picks a label: 1 and 2 map to the two route record type
            // strings, and any other value, such as 0 or 3, falls back to the unknown string.
            val type = when (it.type) {
                1 -> {
                    Res.getString(R.string.operation_routerecord_type_log)
                }
                2 -> {
                    Res.getString(R.string.operation_routerecord_type_user_op)
                }
                else -> {
                    Res.getString(R.string.unknown)
                }
            }
            // Nodes keep the order of the logs list, pairing each log's createAt with its label.
            nodeList.add(TimeLineNode(it.createAt, type))
        }
        mAdapter = TimeLineAdapter(nodeList)
    }

}
