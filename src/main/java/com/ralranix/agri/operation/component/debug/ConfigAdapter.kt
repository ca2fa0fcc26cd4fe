/*
 * Shows as a list the option items that ConfigHelper.getList builds from a config object, choosing
 * each row's layout from the type of the item's value. When a switch row is toggled, the new state
 * is stored on the item. It is also written by reflection into the config object's public field
 * named by the item. For items flagged reboot, the change is reported to the optional
 * RebootListener.
 */
package com.ralranix.agri.operation.component.debug

import android.content.Context
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.helper.ConfigHelper

class ConfigAdapter(
    context: Context,
    private val config: Any,
    val rebootListener: RebootListener? = null
) : BaseQuickAdapter<ConfigHelper.OptionItem, BaseViewHolder>(ConfigHelper.getList(context, config)) {

    interface RebootListener {

        fun onReboot()
    }

    companion object {

        const val CONFIG_TYPE_OTHER = 0

        const val CONFIG_TYPE_SWITCH = 1

        const val CONFIG_TYPE_NUMBER = 2
    }

    init {
        // A Boolean value maps to type 1 and any Number to type 2. Anything else, including a null
        // item or value, maps to type 0.
        multiTypeDelegate = object : MultiTypeDelegate<ConfigHelper.OptionItem>() {
            override fun getItemType(t: ConfigHelper.OptionItem?): Int {
                val value = t?.value
                return when (value) {
                    is Boolean -> CONFIG_TYPE_SWITCH
                    is Number -> CONFIG_TYPE_NUMBER
                    else -> CONFIG_TYPE_OTHER
                }
            }
        }
        // The other type reuses the switch layout.
        multiTypeDelegate.registerItemType(CONFIG_TYPE_SWITCH, R.layout.option_item_switch)
            .registerItemType(CONFIG_TYPE_NUMBER, R.layout.option_item_number)
            .registerItemType(CONFIG_TYPE_OTHER, R.layout.option_item_switch)
    }

    override fun convert(helper: BaseViewHolder, item: ConfigHelper.OptionItem) {
        when (helper.itemViewType) {
            CONFIG_TYPE_SWITCH -> {
                // Clearing the listener before setChecked stops a recycled row's old listener from
                // firing during binding and writing the new value into the previous item's field.
                helper.getView<SwitchCompat>(R.id.sw).setOnCheckedChangeListener(null)
                helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_summary, item.description)
                    .setChecked(R.id.sw, item.value as Boolean)
                    .getView<SwitchCompat>(R.id.sw).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(view: CompoundButton?, state: Boolean) {
                            val sw = view as SwitchCompat
                            // The switch has already toggled when this fires, so isChecked is
                            // the new state.
                            item.value = sw.isChecked
                            try {
                                // getField finds only public fields, including inherited ones. A
                                // missing or inaccessible field is only logged, so item.value and
                                // the config can then differ.
                                config.javaClass.getField(item.fieldName)
                                    .set(config, item.value)
                            } catch (e: NoSuchFieldException) {
                                e.printStackTrace()
                            } catch (e: IllegalAccessException) {
                                e.printStackTrace()
                            }

                            if (item.reboot) {
                                rebootListener?.onReboot()
                            }
                        }
                    })
            }
        }
    }
}
