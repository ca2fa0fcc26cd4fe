/*
 * Reports a failed point record to the user, both as a toast and by speech, through the given
 * IKit.
 */
package com.ralranix.agri.mapping.ui.fragment

import com.xa.xdk.common.Res
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.exception.MappingException

object SurveyHelper {

    /**
     * 记录点失败时，弹出提示并语音播报
     *
     */
    fun onRecordErrorHandler(kit: IKit, it: Throwable) {
        if (it is MappingException) {
            val errorCode = it.code
            val errorMsg = it.message ?: Res.getString(R.string.mapping_mapping_point_failure)
            // A nonzero code is appended to the toast only; the spoken text is the message alone.
            // A missing message falls back to the generic failure string.
            kit.showToast(if (errorCode != 0) "$errorMsg (${Res.getString(R.string.xdk_errorcode)}$errorCode)" else errorMsg)
            kit.speak(errorMsg)
        } else {
            val text = Res.getString(R.string.mapping_mapping_point_failure)
            kit.showToast(text)
            kit.speak(text)
        }
    }
}
