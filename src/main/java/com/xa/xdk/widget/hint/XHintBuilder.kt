/*
 * Collects pages in display order plus one mask color shared by every page, then hands itself to
 * XHintDialog.create, which reads the pages by index.
 */
package com.xa.xdk.widget.hint

class XHintBuilder {
    val hintPages = mutableListOf<XHintPage>()

    /**
     * 遮罩颜色
     */
    var maskColor: Int = 0x80000000.toInt()
        private set

    fun maskColor(color: Int): XHintBuilder {
        maskColor = color
        return this
    }

    fun addPage(hintPage: XHintPage): XHintBuilder {
        hintPages.add(hintPage)
        return this
    }

    fun dialog() = XHintDialog.create(this)
}
