/*
 * Selectable list adapter that shows each item as one line of text, with a check icon on selected
 * rows.
 */
package com.ralranix.agri.operation.view.dialog

import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter

class SimpleTextListAdapter<T> :
    AbstractSelectAdapter<T>(R.layout.common_text_list_item) {

    private var mTextFormatter: TextFormatter<T>? = null

    override fun bind(vh: BaseViewHolder, item: T, isSelected: Boolean) {
        // Text comes from the formatter when one is set, else from the item's toString, so a null
        // item shows "null".
        vh
            .setText(
                R.id.tv_text,
                if (mTextFormatter == null) "$item" else mTextFormatter!!.format(item)
            )
            .setVisible(R.id.iv_checked, isSelected)
    }

    fun setTextFormatter(textFormatter: TextFormatter<T>) {
        mTextFormatter = textFormatter
    }
}
