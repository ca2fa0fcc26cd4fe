/*
 * Shows survey tasks from GisSurveyTaskManager in a dialog pinned to the bottom of the screen.
 * Each time the dialog resumes, it loads the task list on a background task. A pull-down refresh
 * asks the manager to update the list from the server. Both paths post their results to the UI
 * thread, fill the shared adapter and show the no-data layout only when the adapter ends up empty.
 * Row taps are turned into task data by position and passed to the listener. The listener and
 * title setters return the dialog so they can be chained before show.
 */
package com.xa.xdk.gis.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.xa.kit.widget.xrtk.station.adapter.CommonItemTouchListener
import com.xa.kit.widget.xrtk.station.adapter.OnItemGestureListener
import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.xa.xdk.gis.R
import com.xa.xdk.gis.db.GisSurveyTaskData
import com.xa.xdk.gis.db.GisSurveyTaskManager
import com.ralranix.agri.base.widget.dialog.BaseDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.UnixTimeFormatter

class GisSurveyTaskListSlideDialog : BaseDialog() {

    private var onItemClickListener: ((GisSurveyTaskData) -> Unit)? = null
    /**
     * Read only in onViewCreated, so setTitle has to be called before the view is built. An empty
     * string hides the title view.
     */
    private var title = Res.getString(R.string.xdk_gis_map_location_survey_task)
    /**
     * A field rather than part of the view, so rows loaded earlier stay in it if the view is
     * rebuilt while this dialog instance lives on.
     */
    private var adapter = DefaultAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Base_BottomSheetDialogTheme)
        setDialogPadding(0, 0, 0, 0)
        setContentView(R.layout.fragment_xdk_gis_survey_task_list)
        isCancelable = true
    }

    override fun onStart() {
        super.onStart()
        val window = this.dialog?.window
        // The window exists only once the dialog has started. It is stretched to full width, its
        // height wraps the content, and it sits on the bottom edge.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A resource id of 0 removes any background drawable from the root view.
        view.setBackgroundResource(0)
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        }
        val viewHolder = BGANormalRefreshViewHolder(context, false)
        viewHolder.setPullDownRefreshText(getString(R.string.xdk_pull_down_refresh));
        viewHolder.setRefreshingText(getString(R.string.xdk_refreshing));
        viewHolder.setReleaseRefreshText(getString(R.string.xdk_release_refresh));
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(viewHolder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(
            object : BGARefreshLayout.BGARefreshLayoutDelegate {
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                    // Both callbacks end the refresh animation. On success the server result
                    // replaces the rows. On error the current rows are kept and only the
                    // empty-state layout is re-evaluated.
                    GisSurveyTaskManager.getDefault().updateFromServer()
                        .success {
                            postUI {
                                adapter.setData(it)
                                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                                requireView().findViewById<ConstraintLayout>(R.id.layout_nodata).visibility =
                                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                            }
                        }
                        .error {
                            postUI {
                                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                                requireView().findViewById<ConstraintLayout>(R.id.layout_nodata).visibility =
                                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                            }
                        }
                        .start()
                }

                // Nothing is paged in here; the callback only returns true.
                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                    return true
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The value 1 matches DividerItemDecoration.VERTICAL, so dividers are drawn between rows
        // stacked top to bottom.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(DividerItemDecoration(
            context,
            1
        ).apply {
            setDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.base_shape_divider_horizontal_left_padding_16dp,
                    null
                )!!
            )
        })
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        // Taps are picked up by a touch listener on the whole list, not by click listeners on each
        // row.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnItemTouchListener(CommonItemTouchListener(
            view.context,
            object :
                OnItemGestureListener {

                override fun onItemClick(view: View, position: Int) {
                    // getItem indexes the adapter's list directly, so the position must be within
                    // its current size.
                    val item = adapter.getItem(position)
                    onItemClickListener?.invoke(item)
                }
            }))
        // Redraws any rows the adapter still holds from an earlier view.
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the dialog reloads the list.
        loadData()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {
        Task.singleTask {
            GisSurveyTaskManager.getDefault().getList()
        }.success {
            postUI {
                // An empty result does not clear the adapter. If one load returned 3 tasks and a
                // later one returns 0, the 3 rows stay and the no-data layout stays hidden.
                if (it.isNotEmpty()) {
                    adapter.setData(it)
                }
                // Uses view? here, so if the view is gone when the post runs, no visibility change
                // is made.
                view?.findViewById<ConstraintLayout>(R.id.layout_nodata)?.visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }.error {
            postUI {
                view?.findViewById<ConstraintLayout>(R.id.layout_nodata)?.visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }.start()
    }

    fun setOnItemClickListener(listener: (GisSurveyTaskData) -> Unit): GisSurveyTaskListSlideDialog {
        onItemClickListener = listener
        return this
    }


    fun show(fragmentManager: FragmentManager) {
        // Every dialog is shown under this one fixed fragment tag.
        show(fragmentManager, "SimpleListSlideDialog")
    }

    fun setTitle(title: String): GisSurveyTaskListSlideDialog {
        this.title = title
        return this
    }


    /**
     * Holds no view references; onBindViewHolder looks up the child views on itemView each time it
     * binds.
     */
    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class DefaultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = mutableListOf<GisSurveyTaskData>()
        /**
         * Copies the given list into the adapter's own list, replacing earlier contents, then
         * redraws all rows.
         */
        fun setData(items: List<GisSurveyTaskData>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        fun getItem(position: Int): GisSurveyTaskData {
            return items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DefaultViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_xdk_gis_survey_task_list_item,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = items[position]
            holder.itemView.apply {
                try {
                    findViewById<TextView>(R.id.tv_title).text = data.name
                    // Views are recycled, so the project row is set back to VISIBLE whenever a
                    // name is present.
                    if (data.projectName.isEmpty()) {
                        findViewById<TextView>(R.id.tv_project).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_project).text = data.projectName
                        findViewById<TextView>(R.id.tv_project).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.tv_address).text = data.address
                    // aerialTime is divided by 1000 before it is formatted. For example,
                    // 1700000000000 becomes 1700000000.
                    findViewById<TextView>(R.id.tv_date).text =
                        UnixTimeFormatter.toString(data.aerialTime / 1000)
                } catch (e: Exception) {
                }
            }
        }
    }


    companion object {
        /**
         * Builds a dialog with the default title and no listener. The chained setters configure it
         * before show.
         */
        fun create(): GisSurveyTaskListSlideDialog {
            return GisSurveyTaskListSlideDialog();
        }
    }
}
