/*
 * Mutable model of one menu entry. tagId is the fixed key that dataChange matches on, while the
 * icon, title and clickable state can be replaced.
 */
package com.ralranix.agri.operation.view.menu.config

class BottomSheetMenuData(resId: Int, title: String?, enableStats: Boolean = true, tagId: Int) {
    var resId: Int
    val tagId: Int
    var title: String?

    // 不可点击，则false表示不可点击
    var clickStatus: Boolean
        get() = enableStats
        set(enable) {
            enableStats = enable
        }
    private var enableStats: Boolean

    interface OnClickListener {
        fun onClick(data: BottomSheetMenuData)
    }

    init {
        this.resId = resId
        this.title = title
        this.enableStats = enableStats
        this.tagId = tagId
    }
}
