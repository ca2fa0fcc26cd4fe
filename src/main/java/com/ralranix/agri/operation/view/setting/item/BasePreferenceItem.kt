package com.ralranix.agri.operation.view.setting.item

/**
 * The fields every preference row keeps; a subclass makes the row's view.
 */
abstract class BasePreferenceItem : IPreferenceItem {
    override var name: String? = null
    override var title: String? = null
    override var description: String? = null
    override var onValueChangedListener: IPreferenceItem.OnValueChangedListener? = null
    override var value: Any? = null
}
