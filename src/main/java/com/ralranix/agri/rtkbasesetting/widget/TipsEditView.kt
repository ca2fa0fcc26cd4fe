/*
 * Builds a vertical layout from the tips-edit layout and attaches a text watcher that re-runs the
 * stored check after every edit and shows or hides the tip. The text, the accepted characters, the
 * tip's wording and the check are set through the members below, in any order.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.agri.rtkbasesetting.R

/**
 * A text field with an error tip under it: after each edit the check set by
 * setVolatileEditError decides (true = invalid) whether the tip shows.
 */
class TipsEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val edit: EditText
    private val tips: TextView
    private var check: ((CharSequence?) -> Boolean)? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.rtkbasesetting_item_tips_edit, this)
        edit = findViewById(R.id.rtkbasesetting_edit)
        tips = findViewById(R.id.rtkbasesetting_edit_tips)
        // Until setVolatileEditError is called, check is null, so the result falls back to false
        // and the tip stays hidden. Setting a check does not re-test the text already in the
        // field; it runs on the next edit.
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val error = check?.invoke(s) ?: false
                tips.visibility = if (error) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * The setter goes through setText, which fires the watcher, so text set in code is checked
     * too.
     */
    var editMessage: String
        get() = edit.text.toString()
        set(value) = edit.setText(value)

    var digits: String = ""
        set(value) {
            field = value
            // Typing is limited to the characters in value; for example "0123456789." accepts only
            // digits and a dot.
            edit.keyListener = DigitsKeyListener.getInstance(value)
        }

    fun setErrorTipsMessage(message: String) {
        tips.text = message
    }

    fun setVolatileEditError(check: (CharSequence?) -> Boolean) {
        this.check = check
    }
}
