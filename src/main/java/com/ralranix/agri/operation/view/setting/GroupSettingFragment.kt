/*
 * Shows a titled vertical list of preference items. Callers pass IPreferenceItem objects through
 * addItem or setItems into the nested adapter, and every change ends in a full refresh wrapped in
 * safeUI. Each row is an empty full-width FrameLayout that the item fills with its own view when
 * bound. The group title is kept in a field and reapplied on every resume, so it can be set before
 * the views exist.
 */
package com.ralranix.agri.operation.view.setting

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.ralranix.agri.operation.view.setting.item.IPreferenceItem

import kotlinx.android.synthetic.main.operation_fragment_group_setting_item.*

class GroupSettingFragment : BaseFragment() {

    // Kept here so the title outlives the views; null or empty hides the header.
    private var groupName: String? = null

    // Created with the fragment, so items added before initView are kept and shown once the
    // RecyclerView gets this adapter.
    private val adapter = SettingAdapter()

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_group_setting_item
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        rv_settings.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_settings.addItemDecoration(
                DividerItemDecoration(
                        context,
                        RecyclerView.VERTICAL,
                        OperationRes.getColor(R.color.operation_color_divider)
                )
        )
        rv_settings.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Reapplies title and rows on each resume, so changes made while the view was gone still
        // show.
        updateGroupName()
        updateAdapter()
    }

    fun addItem(item: IPreferenceItem) {
        adapter.add(item)
        updateAdapter()
    }

    // Replaces the list instead of appending to it, so an empty list leaves the group with no
    // rows.
    fun setItems(preferenceItems: List<IPreferenceItem>) {
        adapter.clear()
        adapter.add(preferenceItems)
        updateAdapter()
    }

    fun setGroupName(groupName: String) {
        this.groupName = groupName
        safeUI { updateGroupName() }
    }

    fun updateAdapter() {
        // A full refresh rather than range notifications, so every visible row rebuilds its view
        // from its item.
        safeUI { adapter.notifyDataSetChanged() }
    }

    private fun updateGroupName() {
        // TextUtils.isEmpty is true for both null and zero-length text.
        if (TextUtils.isEmpty(groupName)) {
            tv_group_name?.visibility = View.GONE
        } else {
            tv_group_name?.text = groupName
            tv_group_name?.visibility = View.VISIBLE
        }
    }

    class SettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * List order is the display order, and duplicates are allowed.
         */
        private val items = ArrayList<IPreferenceItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the frame starts empty and
            // bind fills it.
            return PreferenceItemViewHolder(
                    FrameLayout(parent.context).apply { layoutParams = FrameLayout.LayoutParams(-1, -2) }
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as PreferenceItemViewHolder).bind(items[position])
        }

        /**
         * Null is ignored, and nothing is notified here, so callers must refresh afterwards.
         */
        fun add(items: List<IPreferenceItem>?) {
            if (items == null) return
            this.items.addAll(items)
        }

        fun add(item: IPreferenceItem?) {
            if (item == null) return
            this.items.add(item)
        }

        fun clear() {
            this.items.clear()
        }

        class PreferenceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(preference: IPreferenceItem?) {
                Log.d("DEBUG", "bind item: $preference")
                if (preference != null && itemView is ViewGroup) {
                    val container = itemView as ViewGroup
                    // A recycled holder still holds the previous item's view, so it is removed
                    // before the new one is added; every bind inflates a fresh view.
                    container.removeAllViews()
                    val context = container.context
                    container.addView(preference.createView(context, container))
                }
            }
        }
    }
}
