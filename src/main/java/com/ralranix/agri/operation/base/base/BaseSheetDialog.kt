/*
 * Gives bottom-sheet dialogs the same hook sequence as the activity base. A layout comes from
 * getLayoutId, then initView, initListener, initSubscribe and initData run once the view exists.
 */
package com.ralranix.agri.operation.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.ralranix.agri.operation.view.dialog.bottomsheet.BaseBottomSheetDialog

abstract class BaseSheetDialog : BaseBottomSheetDialog() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With the default -1, the base dialog's own view is returned. A positive id is inflated
        // without attaching, since the returned view is added by the dialog itself.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        return if (getLayoutId() > 0) inflater.inflate(getLayoutId(), container, false) else rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initListener()
        initSubscribe()
        initData()
    }


    open fun initView(view: View, saved: Bundle?) {

    }

    open fun initListener() {

    }

    open fun initSubscribe() {

    }

    open fun initData() {

    }

    open fun getLayoutId() = -1

    /**
     * ViewModels are scoped to this dialog, so calls with the same type return the same instance
     * while it lives.
     */
    inline fun <reified T : BaseViewModel> getViewModel(): T {
        return ViewModelProviders.of(this).get(T::class.java)
    }
}
