/*
 * Shows a sheet for a running obstacle-recognition task and lets the user cancel it. The cancel
 * button starts a cloud delete for the task named by aiObstacleTaskStatus, removes the stored task
 * for fieldGuid, resets the status object and dismisses, without waiting for the cloud call. While
 * resumed, the sheet listens on Bus for UiEvent and closes itself once the shared status is no
 * longer running. Both public fields default to empty and null; with a null status, the cloud
 * delete and the auto-close do nothing.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import com.xa.xdk.common.postUI
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.mapping.model.AIObstacleTaskStatus
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.utils.MappingLoginHelper
import com.ralranix.agri.mapping.utils.RecognitionObstacleUtils
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.util.XARequest

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * AI障碍物识别任务运行状态弹窗
 */
class RecognitionObstacleTaskRunningStateDialog : BaseSheetFragment() {

    var fieldGuid = ""

    var aiObstacleTaskStatus: AIObstacleTaskStatus? = null


    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_recognition_obstacle_task_running_state
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        view!!.findViewById<ImageButton>(R.id.btn_ai_obstacle_task_details_close)
            .setOnClickListener {
                dismiss()
            }

        // 点击取消按钮
        view!!.findViewById<Button>(R.id.btn_ai_obstacle_task_get).setOnClickListener {
            // The delete is started as a Task with success and error callbacks, so local removal,
            // reset and dismiss run right after it starts rather than after the cloud answers.
            deleteCurrentRecognitionTask()
            RecognitionObstacleUtils.removeTask(requireContext(), fieldGuid)
            aiObstacleTaskStatus?.reset()
            dismiss()
        }
    }

    /**
     * 删除当前的识别任务
     */
    private fun deleteCurrentRecognitionTask() {
        Task.singleTask {
            aiObstacleTaskStatus?.run {
                // The request is scoped to the logged-in user's guid, and a null task name is sent
                // as an empty string.
                XARequest(CloudManager.getXGisApi()!!.deleteAITaskLand(AccountManager.getInstance().user.guid, this.name?:"")).execute()
            }
        }.success {
            postUI {
            }
        }.error { exception ->
            postUI {
                // Both branches run through postUI: an auth failure goes to the re-login check,
                // and any other exception is shown as a toast with its mapped message.
                if (exception is AuthApiException) {
                    MappingLoginHelper.checkNeedReLogin(activity, exception)
                } else {
                    kit.showToast(ExceptionMessage.getMessage(exception))
                }
            }
        }.start()
    }


    override fun onResume() {
        super.onResume()
        // Subscribes while the sheet is in front so that onUiChange receives UiEvent; this is
        // paired with the unregister in onStop.
        Bus.register(this)
    }

    override fun onStop() {
        super.onStop()
        Bus.unregister(this)
    }

    /**
     * Every UiEvent re-checks the shared status object, and the sheet dismisses as soon as its
     * state leaves STATE_RUNNING. The isAdded check avoids dismissing a fragment that is no longer
     * attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        aiObstacleTaskStatus?.let {
            if(it.state != AIObstacleTaskStatus.STATE_RUNNING ){
                if (isAdded) {
                    dismiss()
                }
            }
        }
    }
}
