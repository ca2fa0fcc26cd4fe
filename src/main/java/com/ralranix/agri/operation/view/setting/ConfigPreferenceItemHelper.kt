/*
 * Turns fields of a settings object, read through ConfigHelper, into preference items for a
 * settings screen. Boolean fields become BooleanPreferenceItem, Int fields become
 * TextPreferenceItem, and fields of any other type are dropped. Each item stores the field name in
 * name and the display name in title. This lets the default listeners write a change back with
 * ConfigHelper.set under item.name and then persist the whole object with ConfigHelper.save.
 */
package com.ralranix.agri.operation.view.setting

import android.content.Context
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.ralranix.agri.operation.view.setting.item.BooleanPreferenceItem
import com.ralranix.agri.operation.view.setting.item.IPreferenceItem
import com.ralranix.agri.operation.view.setting.item.TextPreferenceItem

object ConfigPreferenceItemHelper {
    fun toPreferenceItems(context: Context, setting: Any): List<IPreferenceItem> {
        // The default listener writes and saves on every change; a null newValue throws at the !!
        // before anything is written.
        return toPreferenceItems(context, setting, object : IPreferenceItem.OnValueChangedListener {
            override fun onValueChanged(item: IPreferenceItem, oldValue: Any?, newValue: Any?) {
                ConfigHelper.set(setting, item.name, newValue!!)
                ConfigHelper.save(context,setting)
            }
        })
    }

    fun toPreferenceItem(
        context: Context,
        setting: Any,
        fieldName: String
    ): IPreferenceItem? {
        // Uses the same write-and-save listener as the list form, for a single field.
        return toPreferenceItem(
            context,
            setting,
            fieldName,
            object : IPreferenceItem.OnValueChangedListener {
                override fun onValueChanged(item: IPreferenceItem, oldValue: Any?, newValue: Any?) {
                    val name = item.name
                    ConfigHelper.set(setting, name, newValue!!)
                    ConfigHelper.save(context,setting)
                }
            })
    }

    fun toPreferenceItem(
        context: Context,
        setting: Any?,
        fieldName: String?,
        listener: IPreferenceItem.OnValueChangedListener
    ): IPreferenceItem? {

        // A null input, an unknown field or an unsupported value type all give null.
        if (setting == null || fieldName == null) return null

        val configItem = ConfigHelper.getConfig(context,setting, fieldName)

        if (configItem != null && configItem.value is Boolean) {

            // Only this single-item path swaps one specific config display name for a localized
            // string; the list form keeps the original name.
            if (configItem.name.equals("关闭智能药箱异常警告")){
                configItem.name = Res.getString( R.string.operation_global_setting_user_1)
            }

            val preferenceItem = BooleanPreferenceItem()
            preferenceItem.name = configItem.fieldName
            preferenceItem.title = configItem.name
            preferenceItem.description = configItem.description
            // The item starts from the stored field value.
            preferenceItem.value = configItem.value
            preferenceItem.onValueChangedListener = listener
            return preferenceItem
        }

        if (configItem != null && configItem.value is Int) {

            val preferenceItem = TextPreferenceItem()
            preferenceItem.name = configItem.fieldName
            preferenceItem.title = configItem.name
            preferenceItem.description = configItem.description
            preferenceItem.value = configItem.value
            preferenceItem.onValueChangedListener = listener
            return preferenceItem
        }

        return null
    }

    fun toPreferenceItems(
        context: Context,
        setting: Any?,
        listener: IPreferenceItem.OnValueChangedListener
    ): List<IPreferenceItem> {

        val preferenceItems = ArrayList<IPreferenceItem>()

        // A null settings object gives an empty list rather than null.
        if (setting == null) return preferenceItems

        val configItems =
            ConfigHelper.getList(context, setting)

        // Items keep the order that ConfigHelper.getList returns, with unsupported types left out.
        for (item in configItems) {
            if (item.value is Boolean) {
                val preferenceItem = BooleanPreferenceItem()
                preferenceItem.name = item.fieldName
                preferenceItem.title = item.name
                preferenceItem.description = item.description
                preferenceItem.value = item.value
                preferenceItem.onValueChangedListener = listener
                preferenceItems.add(preferenceItem)
            } else if (item.value is Int) {
                val preferenceItem = TextPreferenceItem()
                preferenceItem.name = item.fieldName
                preferenceItem.title = item.name
                preferenceItem.description = item.description
                preferenceItem.value = item.value
                preferenceItem.onValueChangedListener = listener
                preferenceItems.add(preferenceItem)
            }
        }

        return preferenceItems
    }
}
