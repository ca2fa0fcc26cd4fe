/*
 * Shows a bottom sheet explaining why an AI obstacle recognition task failed, built from the task
 * status's error code. Its confirm button starts a cloud deletion of the task in the background.
 * It then removes the locally stored task for fieldGuid, resets the status object and dismisses
 * the sheet without waiting for the request. The caller sets aiObstacleTaskStatus and fieldGuid
 * before showing. Request failures are reported from postUI blocks, as a re-login check for auth
 * errors or a toast for any other error.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.mapping.model.AIObstacleTaskStatus
import com.ralranix.agri.mapping.utils.MappingLoginHelper
import com.ralranix.agri.mapping.utils.RecognitionObstacleUtils
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.util.XARequest

class RecognitionObstacleTaskErrorStateDialog : BaseSheetFragment() {
    /**
     * When null, initData leaves the layout's error text untouched and the cloud delete does
     * nothing.
     */
    var aiObstacleTaskStatus: AIObstacleTaskStatus? = null
    /**
     * Empty by default, and handed unchanged to RecognitionObstacleUtils.removeTask.
     */
    var fieldGuid: String = ""
    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_recognition_obstacle_task_error_state
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        view!!
            .findViewById<ImageButton>(R.id.btn_ai_obstacle_task_details_close)
            .setOnClickListener {
                dismiss()
            }

        view!!
            .findViewById<Button>(R.id.btn_ai_obstacle_task_get)
            .setOnClickListener {
                deleteCurrentRecognitionTask()
                // Local removal does not wait for the cloud request, so it happens whether or not
                // that request succeeds.
                RecognitionObstacleUtils.removeTask(requireContext(),fieldGuid)
                aiObstacleTaskStatus?.reset()
                dismiss()
            }
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        val aiObstacleTaskStatus = this.aiObstacleTaskStatus
        if(aiObstacleTaskStatus != null){
            val view = this.view!!
                .findViewById<TextView>(R.id.mapping_tv_recognition_obstacle_task_error)
            // A null errorCode falls through to the generic message in getErrorMessage.
            view.text = getErrorMessage(aiObstacleTaskStatus.errorCode)
        }
    }

    private fun deleteCurrentRecognitionTask(){
        Task.singleTask {
            aiObstacleTaskStatus?.run {
                // Deletion is keyed by the current user's guid and the task name, with an empty
                // string sent when name is null.
                val call = CloudManager.getXGisApi()!!.deleteAITaskLand(AccountManager.getInstance().user.guid, name ?: "")
                XARequest(call).execute()
            }
            // run returns null when the status is null, so an explicit Unit keeps the task's
            // result type fixed.
            Unit
        }.success {
            // Both callbacks switch to the UI thread through postUI before dismissing or showing
            // feedback.
            postUI {
                dismiss()
            }
        }.error {
            postUI {
                // Authentication failures go to the re-login check, and every other error becomes
                // a toast message.
                if (it is AuthApiException) {
                    MappingLoginHelper.checkNeedReLogin(activity, it)
                } else {
                    kit.showToast(ExceptionMessage.getMessage(it))
                }
            }
        }.start()
    }

    private fun getErrorMessage(error:String?) :String{
        // Seven codes use mapping_ai_obstacle_error2 with the code itself plus a fixed C-number,
        // and two codes use error3 or error4 with only a C-number. Anything else, null included,
        // gets error1. For example, "x002011003" formats error2 with "x002011003" and "C10003".
        return when(error){
            "x002011001" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10001")
            "x002011002" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10002")
            "x002011003" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10003")
            "x002011004" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10004")
            "x002011005" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10005")
            "x002011006" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10006")
            "x002011007" -> Res.getString(R.string.mapping_ai_obstacle_error2, error,"C10007")
            "x002012001" -> Res.getString(R.string.mapping_ai_obstacle_error3,"C10008")
            "x002012002" -> Res.getString(R.string.mapping_ai_obstacle_error4,"C10009")
            else -> Res.getString(R.string.mapping_ai_obstacle_error1)
        }
    }
}
