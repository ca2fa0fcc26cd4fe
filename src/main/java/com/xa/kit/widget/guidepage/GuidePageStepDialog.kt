/*
 * Non-cancelable dialog with a transparent window that shows guide pages in one container and a
 * matching step bar of buttons in another. onViewCreated wires the step bar fragments to last,
 * next and finish, then shows the first page with the home bar. last and next move currentIndex,
 * swap the page and call updateStep to pick the bar; moving past the final page or pressing a
 * finish button runs the optional finish action and dismisses.
 */
package com.xa.kit.widget.guidepage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.xa.xdk.R

class GuidePageStepDialog : DialogFragment() {
    private val pageList: MutableList<Fragment> = mutableListOf()
    private var currentIndex = 0
    private var pageNum = 0

    /**
     * Step bars are created once per dialog and reused, so replacing fl_step swaps between these
     * same instances.
     */
    private val homeStep = HomeStepFragment()
    private val nextStep = NextStepFragment()
    private val lastAndNextStep = LastAndNextStepFragment()
    private val lastAndFinishStep = LastAndFinishStepFragment()
    private val finishStep = FinishStepFragment()
    private var finishAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; clearing the default
        // background leaves only the inflated layout drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_guide_page_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no pages neither container is filled and no step bar callbacks are set.
        if (pageList.isEmpty()) return

        homeStep.setNextAction(::next)
        nextStep.setNextAction(::next)
        lastAndNextStep.setLastAction(::last).setNextAction(::next)
        lastAndFinishStep.setLastAction(::last).setFinishAction(::finish)
        finishStep.setFinishAction(::finish)

        val fragment = pageList.first()
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_main, fragment)
        }.commit()
        // The page and the step bar are committed separately; the home bar comes first because
        // currentIndex starts at 0.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_step, homeStep)
        }.commit()
    }

    //region fun

    fun addPage(page: Fragment): GuidePageStepDialog {
        pageList.add(page)
        pageNum = pageList.size
        return this
    }

    fun setFinishAction(action: () -> Unit): GuidePageStepDialog {
        finishAction = action
        return this
    }

    private fun last() {
        // On the first page this does nothing, so the index never drops below 0.
        if (currentIndex > 0) {
            currentIndex--

            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_main, pageList[currentIndex])
            }.commit()
            updateStep()
        }
    }

    private fun next() {
        // Moving past the final page finishes instead of showing a page, so the finish action also
        // runs from a next press there.
        currentIndex++
        if (currentIndex < pageNum) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_main, pageList[currentIndex])
            }.commit()
            updateStep()
        } else {
            finish()
        }
    }

    private fun finish() {
        finishAction?.invoke()
        dismiss()
    }

    // Shows the step bar that matches the current page position.
    private fun updateStep() {
        // With four pages, index 0 shows homeStep, 1 nextStep, 2 lastAndNextStep and 3
        // lastAndFinishStep; with two pages, index 1 shows finishStep, which offers only finish.
        if (currentIndex == 0) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, homeStep)
            }.commit()
        } else if (currentIndex == 1 && currentIndex + 1 < pageNum) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, nextStep)
            }.commit()
        } else if (currentIndex == 1 && currentIndex + 1 == pageNum) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, finishStep)
            }.commit()
        } else if (currentIndex > 1 && currentIndex + 1 == pageNum) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, lastAndFinishStep)
            }.commit()
        } else if (currentIndex > 1 && currentIndex + 1 < pageNum) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_step, lastAndNextStep)
            }.commit()
        }
    }

    //endregion
}
