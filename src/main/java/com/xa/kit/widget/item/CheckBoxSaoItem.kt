/*
 * A settings row that inflates its own layout into this FrameLayout, then copies its XML
 * attributes into its properties. Apart from actionClickable, each property keeps no state and
 * reads or writes a child view found by id. The checkbox is enabled only when both actionClickable
 * and the row's own enabled state are true, and both the actionClickable setter and setEnabled
 * recompute this. Click callbacks are attached only when their setters are called.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.isVisible

import com.xa.xdk.R

class CheckBoxSaoItem@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setSwitchChangedAction is called; the listener reads this field at click time.
     */
    private var onSwitchChangeAction : ((CheckBoxSaoItem)->Unit)? = null
    private var onHelpClickAction : ((CheckBoxSaoItem)->Unit)? = null

    // The checkbox only reacts when the item is both action-clickable and enabled.
    var actionClickable : Boolean = false
        set(value) {
            field = value
            findViewById<AppCompatCheckBox>(R.id.cb_switch).isEnabled = value && isEnabled
        }

    /**
     * Inflating into this must happen first, because every property below looks up its child view
     * by id.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.kit_widget_saoitem_checkbox,this)

        context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSaoItem)
            .run {
                val badgeVisible = getBoolean(R.styleable.CheckBoxSaoItem_saoBadgeVisible, false)
                val helpVisible = getBoolean(R.styleable.CheckBoxSaoItem_saoHelpVisible, false)
                val actionClickable = getBoolean(R.styleable.CheckBoxSaoItem_saoActionClickable, false)
                val title = getString(R.styleable.CheckBoxSaoItem_saoTitle)
                val checked = getBoolean(R.styleable.CheckBoxSaoItem_saoChecked, false)
                val description = getString(R.styleable.CheckBoxSaoItem_saoDescription)

                // Every value is read into a local before recycle(), since the typed array can't
                // be read afterwards.
                recycle()

                // Assigning through the properties applies the same view updates as runtime calls;
                // for example, a missing saoDescription hides the description view.
                this@CheckBoxSaoItem.title = title
                this@CheckBoxSaoItem.checked = checked
                this@CheckBoxSaoItem.description = description
                this@CheckBoxSaoItem.helpVisible = helpVisible
                this@CheckBoxSaoItem.badgeVisible = badgeVisible
                this@CheckBoxSaoItem.actionClickable = actionClickable
            }
    }

    var title : CharSequence?
        get() = findViewById<TextView>(R.id.tv_title).text
        set(value) {
            findViewById<TextView>(R.id.tv_title).text = value
        }

    var description : CharSequence?
        get() = findViewById<TextView>(R.id.tv_description).text
        set(value) {
            findViewById<TextView>(R.id.tv_description).text = value
            // Hidden for null or empty text, because null?.isNotEmpty() gives null and null ==
            // true is false.
            findViewById<TextView>(R.id.tv_description).isVisible = value?.isNotEmpty() == true
        }

    var checked : Boolean
        get() = findViewById<AppCompatCheckBox>(R.id.cb_switch).isChecked
        set(value) {
            findViewById<AppCompatCheckBox>(R.id.cb_switch).isChecked = value
        }

    var helpVisible : Boolean
        get() = findViewById<ImageView>(R.id.img_help).isVisible
        set(value) {
            // The getter checks only img_help, so this setter keeps the icon and the btn_help
            // touch target in step.
            findViewById<ImageView>(R.id.img_help).isVisible = value
            findViewById<View>(R.id.btn_help).isVisible = value
        }

    var badgeVisible : Boolean
        get() = findViewById<ImageView>(R.id.img_badge).isVisible
        set(value) {
            findViewById<ImageView>(R.id.img_badge).isVisible = value
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<TextView>(R.id.tv_title).isEnabled = enabled
        // Uses the isEnabled just set by super, so setEnabled(true) still leaves the checkbox
        // disabled while actionClickable is false.
        findViewById<AppCompatCheckBox>(R.id.cb_switch).isEnabled = actionClickable && isEnabled
    }

    fun setSwitchChangedAction(action: (CheckBoxSaoItem)->Unit) {
        onSwitchChangeAction = action
        // This is a click listener, not a checked-change listener, so setting checked in code
        // never fires the action; the checkbox toggles before the listener runs, so the action
        // sees the new value.
        findViewById<AppCompatCheckBox>(R.id.cb_switch).setOnClickListener {
            onSwitchChangeAction?.invoke(this@CheckBoxSaoItem)
        }
    }

    fun setHelpClickAction(action: (CheckBoxSaoItem)->Unit) {
        onHelpClickAction = action
        // btn_help has no listener until this is called, so taps before then do nothing here.
        findViewById<View>(R.id.btn_help).setOnClickListener {
            onHelpClickAction?.invoke(this@CheckBoxSaoItem)
        }
    }
}
