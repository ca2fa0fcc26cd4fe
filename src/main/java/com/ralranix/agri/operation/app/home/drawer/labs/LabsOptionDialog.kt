/*
 * Shows a full-window dialog that lists the lab options of the config object held in `option` and
 * lets boolean entries be toggled with switches. When the view is created, `ConfigHelper.getList`
 * builds the items from that object and hands them to the adapter. Each switch change writes the
 * new value into the item and into the matching public field of `option` by reflection.
 * `ConfigHelper.save` runs in `onPause`, so edits are persisted only once the dialog pauses.
 */
package com.ralranix.agri.operation.app.home.drawer.labs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.config.LabsConfig
import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import kotlinx.android.synthetic.main.main_labs_settings.*

class LabsOptionDialog : BaseFullWindowDialogFragment() {

    private val adapter: LabsAdapter by lazy { LabsAdapter() }

    val option = AppConfig.LABS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater, R.layout.main_labs_settings)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onPause() {
        super.onPause()

        // This is the only place toggled values are persisted. `context!!` throws if the fragment
        // is already detached.
        ConfigHelper.save(context!!, option)
    }

    private fun initView() {
        rv_options.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_options.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(rv_options)

        // The items come from the same `option` object that the switch listeners later write into
        // and that `onPause` saves.
        val list = ConfigHelper.getList(context!!, option)
        adapter.setNewData(list)
    }

    inner class LabsAdapter :
            BaseQuickAdapter<ConfigHelper.OptionItem, BaseViewHolder>(0, null) {

        init {
            multiTypeDelegate = object : MultiTypeDelegate<ConfigHelper.OptionItem>() {
                override fun getItemType(t: ConfigHelper.OptionItem?): Int {
                    // Boolean values map to type 1. Every other value, including a null item or
                    // value, maps to type 0.
                    return when (t?.value) {
                        is Boolean -> 1
                        else -> 0
                    }
                }
            }
            // Both types use the switch layout. A non-boolean row still shows a switch, but
            // `convert` never binds it.
            multiTypeDelegate.registerItemType(1, R.layout.option_item_switch)
                    .registerItemType(0, R.layout.option_item_switch)
        }

        override fun convert(helper: BaseViewHolder, item: ConfigHelper.OptionItem) {
            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_summary, item.description)

            if (item.value is Boolean) {
                val sw = helper.getView<SwitchCompat>(R.id.sw)
                // The old listener is cleared before setting `isChecked`. Otherwise a recycled
                // view would fire the previous row's listener and write this row's state into that
                // row's field.
                sw.setOnCheckedChangeListener(null)
                sw.isChecked = item.value as Boolean
                sw.setOnCheckedChangeListener { _, isChecked ->
                    item.value = isChecked
                    // Write the new value into the matching LabsConfig field by name
                    try {
                        // `getField` finds only public fields. On a missing name the exception is
                        // printed and ignored, so `item.value` changes but the config field does
                        // not.
                        LabsConfig::class.java.getField(item.fieldName).set(option, isChecked)
                    } catch (e: NoSuchFieldException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
