/*
 * Non-cancelable dialog that steps through guide page fragments in one container, moving back and
 * forward when a page invokes its callbacks and dismissing after the last page. Pages are added
 * with addPage before the view is created, which wires their callbacks; onViewCreated then shows
 * the first page, and last and next swap pages by currentIndex.
 */
package com.xa.kit.widget.guidepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xa.xdk.R
import com.ralranix.agri.base.widget.dialog.BaseDialog

class GuidePageDialog : BaseDialog() {
    private val pageList: MutableList<AbstractGuidePageFragment> = mutableListOf()
    private var currentIndex = 0
    private var pageNum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_guide_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no pages the container stays empty and nothing can move or close the dialog.
        if (pageList.isEmpty()) return
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_step, pageList.first())
        }.commit()
    }

    //region fun

    fun addPage(page: AbstractGuidePageFragment): GuidePageDialog {
        pageList.add(page)
        // Bound method references tie the page to this dialog instance, so a page added to two
        // dialogs keeps only the later dialog's callbacks.
        page.setLastAction(::last).setNextAction(::next).setFinishAction(::finish)
        pageNum = pageList.size
        return this
    }

    private fun last() {
        if (currentIndex > 0) {
            currentIndex--
            val fragment = pageList[currentIndex]
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, fragment)
            }.commit()
        }
    }

    private fun next() {
        // The index moves first: with three pages, next from index 2 gives 3, which is not below
        // pageNum, so the dialog closes.
        currentIndex++
        if (currentIndex < pageNum) {
            val fragment = pageList[currentIndex]
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, fragment)
            }.commit()
        } else {
            finish()
        }
    }

    private fun finish() {
        dismiss()
    }

    //endregion
}
