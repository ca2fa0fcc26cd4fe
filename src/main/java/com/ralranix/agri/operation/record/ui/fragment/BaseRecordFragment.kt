/*
 * Gives record fragments a 30-minute staleness check and a re-login dialog that runs a callback on
 * success or shows a toast on error.
 */
package com.ralranix.agri.operation.record.ui.fragment

import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.auth.ui.ReLoginDialogFragment
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.exception.message.ExceptionMessage

abstract class BaseRecordFragment : BaseFragment(){

    /**
     * Starts at 0, so isDataDirty returns true until updateDataRefreshTime is first called.
     */
    private var dataUpdateTime = 0L


    /**
     * 数据是否过期（最近30分钟内没刷新）
     */
    protected fun isDataDirty():Boolean{
        // 30 minutes is 1,800,000 ms, so a refresh exactly 1,800,000 ms ago is not yet dirty but
        // one 1,800,001 ms ago is.
        return System.currentTimeMillis() - dataUpdateTime > 1000 * 60 * 30
    }

    /**
     * 更新数据刷新时间
     */
    protected fun updateDataRefreshTime(){
        dataUpdateTime = System.currentTimeMillis()
    }

    protected fun reLogin(success:(()->Unit)?=null){
        ReLoginDialogFragment().apply {
            reLoginCallBack = object :IReLoginCallBack{
                override fun onSuccess() {
                    success?.invoke()
                }

                override fun onError(e: Throwable) {
                    val errorMsg = ExceptionMessage.getMessage(e)
                    // The qualifier makes the receiver the fragment, not the dialog being
                    // configured by apply.
                    this@BaseRecordFragment.kit.showToast(errorMsg)
                }

                override fun onCancelled() {
                }
            }
        }.show(parentFragmentManager)
    }

}
