/*
 * One dialog page: the hints shown together, whether XHintDialog appends an advancing button (on
 * by default), and that button's text, which defaults to a string resource read through Res.
 */
package com.xa.xdk.widget.hint

import com.xa.xdk.R
import com.xa.xdk.common.Res

class XHintPage {
    val hints = mutableListOf<XHint>()
    var buttonText: String = Res.getString(R.string.base_button_ok)
        private set
    var isShowButton: Boolean = true
        private set

    fun addHint(x: XHint): XHintPage {
        hints.add(x)
        return this
    }

    fun buttonText(text: String): XHintPage {
        buttonText = text
        return this
    }

    fun showButton(enabled: Boolean): XHintPage {
        isShowButton = enabled
        return this
    }
}
