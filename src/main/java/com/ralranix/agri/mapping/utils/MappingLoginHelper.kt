package com.ralranix.agri.mapping.utils

import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.auth.ui.ReLoginDialogFragment
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.cloud.agri.exception.AuthApiException

object MappingLoginHelper {

    /**
     * A request refused for the user's sign-in asks the user to sign in again; a failed sign-in
     * is shown as a toast.
     */
    fun checkNeedReLogin(activity: FragmentActivity?, exception: AuthApiException) {
        activity ?: return
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        ReLoginDialogFragment().apply {
            reLoginCallBack = object : IReLoginCallBack {
                override fun onSuccess() {
                }

                override fun onError(e: Throwable) {
                    android.widget.Toast.makeText(activity, ExceptionMessage.getMessage(e), android.widget.Toast.LENGTH_SHORT).show()
                }

                override fun onCancelled() {
                }
            }
        }.show(activity.supportFragmentManager)
    }
}
