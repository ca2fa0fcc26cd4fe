/*
 * A search bar that forwards keyword edits, search submissions and closing to an optional
 * OnKeywordAction listener, and removes itself on cancel. The keyword field takes focus and opens
 * the soft keyboard on resume. The keyboard is hidden on cancel and on stop.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.utils.InputUtil

class SearchBarFragment : BaseFragment() {

    /**
     * When this is left null, all three callbacks are skipped, but the bar still works on its own.
     */
    var onKeywordAction: OnKeywordAction? = null

    override fun getLayoutId(): Int = R.layout.fragment_search_bar

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.tv_search_bar_cancel).setOnClickListener {
            InputUtil.hideSoftInputFromWindow(activity)
            onKeywordAction?.onSearchClose()
            // The keyboard is hidden and the listener is told before the fragment removes itself.
            fragmentKit.removeFragment(this@SearchBarFragment)
        }
        view!!.findViewById<AppCompatEditText>(R.id.et_search_bar_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Fires on every edit with the trimmed text, so typing only spaces reports an
                // empty keyword.
                onKeywordAction?.onKeywordChange(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        view!!.findViewById<AppCompatEditText>(R.id.et_search_bar_keyword).setOnEditorActionListener { textView, actionId, _ ->
            when (actionId) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the editor's default handling.
                EditorInfo.IME_ACTION_SEARCH -> {
                    val keyword = textView.text.toString().trim()
                    onKeywordAction?.onSearchKeyword(keyword)
                    true
                }
                else -> {
                    false
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested before the keyboard is shown, so the keyboard targets the keyword
        // field.
        view!!.findViewById<AppCompatEditText>(R.id.et_search_bar_keyword).requestFocus()
        InputUtil.showSoftInput(view!!.findViewById<AppCompatEditText>(R.id.et_search_bar_keyword))
    }

    override fun onStop() {
        InputUtil.hideSoftInputFromWindow(activity)
        super.onStop()
    }

    interface OnKeywordAction {
        fun onSearchClose()
        fun onSearchKeyword(keyword: String)
        fun onKeywordChange(keyword: String)
    }
}
