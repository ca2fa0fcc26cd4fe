/*
 * A form row that inflates operation_item_contract_add and shows a title, prefixed with "* " when
 * the item is necessary, beside a value text that also carries the hint and error. XML attributes
 * supply title, hint, editability and necessity at construction. isEditable shows or hides the
 * right icon and turns row clicks on or off, and row clicks go to the registered listener.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.operation.R

class ContractAddItemView : FrameLayout {

    private lateinit var tvTitle: TextView
    private lateinit var tvValue: TextView
    private lateinit var vgItem: ViewGroup
    private lateinit var ivRightIcon: ImageView

    private var listener: OnContractItemClickListener? = null

    private var label: String = ""

    private var hint: String = ""

    private var necessary: Boolean = false

    private var isEditable = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors chain here, so inflation and attribute reading happen once per
     * instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.operation_item_contract_add, this)
        tvTitle = findViewById(R.id.tv_title)
        tvValue = findViewById(R.id.tv_value)
        vgItem = findViewById(R.id.vg_item)
        ivRightIcon = findViewById(R.id.iv_right_icon)

        // also does not skip a null attrs; this block runs in every case.
        attrs.also {
            val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.ContractAddItemView)
            label = typedArray.getString(R.styleable.ContractAddItemView_contract_item_title_text) ?: ""
            hint = typedArray.getString(R.styleable.ContractAddItemView_contract_item_hint) ?: ""
            // Inverted flag: 0, the default, means editable, and any other value makes the row
            // read-only. Necessary is true only for exactly 1.
            isEditable = typedArray.getInt(R.styleable.ContractAddItemView_contract_item_isEditable, 0) == 0
            necessary = typedArray.getInt(R.styleable.ContractAddItemView_contract_item_necessary, 0) == 1
            typedArray.recycle()
        }

        // necessary is read above, before this call, because setTitle adds the asterisk.
        setTitle(label)
        setHint(hint)
        isEditable(isEditable)

        // The listener is looked up at click time, so it may be set after construction.
        vgItem.setOnClickListener { onClick -> listener?.onClick(onClick) }
    }

    fun setTitle(resId: Int) {
        var string: String = resources.getString(resId)
        setTitle(string)
    }

    fun setTitle(title: String) {
        // For a necessary row, "Area" is shown as "* Area".
        val string = if(necessary) "* $title" else title
        tvTitle.text = string
    }

    fun setValue(value: String) {
        tvValue.text = value
    }

    fun setValue(resId: Int) {
        var string: String = resources.getString(resId)
        setValue(string)
    }

    fun setHint(resId: Int) {
        var string: String = resources.getString(resId)
        setHint(string)
    }

    fun setHint(hint: String) {
        tvValue.hint = hint
    }

    fun setError(error: String?) {
        tvValue.error = error
    }

    fun setError(resId: Int) {
        setError(resources.getString(resId))
    }
    
    /**
     * Returns the entered value, not the hint, so a row that shows only its hint yields an empty
     * string.
     */
    fun getValue(): String {
        return tvValue.text.toString()
    }

    /**
     * Disabling the row container as well keeps clicks from reaching the listener.
     */
    fun isEditable(isEditable: Boolean) {
        this.isEditable = isEditable
        if (isEditable == true) {
            ivRightIcon.visibility = View.VISIBLE
            vgItem.isClickable = true
            vgItem.isEnabled = true
        } else {
            ivRightIcon.visibility = View.GONE
            vgItem.isClickable = false
            vgItem.isEnabled = false
        }
    }

    fun setOnItemClickListener(listener: OnContractItemClickListener) {
        this.listener = listener
    }

    interface OnContractItemClickListener {
        fun onClick(view: View)
    }
}
