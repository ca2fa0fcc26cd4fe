/*
 * Polls the cloud for the status of an obstacle-recognition job on the current survey field and
 * copies it into the shared state object held by MappingManager. Each pass of the loop reads
 * aiObstacleTaskState. Once that state is completed or error, the pass only waits. Otherwise it
 * looks up the stored task uuid for the field and fetches the task. It then copies the status,
 * error code, progress, name and one obstacle per returned land into that state. The loop runs
 * until the task stops, and an exception in a pass is printed before the next pass begins.
 */
package com.ralranix.agri.mapping.mapping

import android.content.Context

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.mapping.model.AIObstacleTaskStatus
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.utils.RecognitionObstacleUtils
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.gis.model.AiTaskLandBean
import com.ralranix.cloud.util.XARequest

class CheckingObstacleRecognitionTask(private val mappingManager: MappingManager, private val context: Context) : SingleTask<Boolean>() {

    /**
     * Throws at construction if CloudManager returns no GIS API, so the task fails before it
     * starts rather than inside the loop.
     */
    private val xGis = CloudManager.getXGisApi()!!
    private val recognitionType = "obstacle3D"

    override fun onTaskRun(): Boolean {
        while (isRunning()) {
            try {
                val state = mappingManager.aiObstacleTaskState
                //状态为 4 或 -1 时不再查询任务
                if (state.state == AIObstacleTaskStatus.STATE_COMPLETED || state.state == AIObstacleTaskStatus.STATE_ERROR) {
                    // A finished or failed job is not queried again until something else changes
                    // the shared state.
                    Thread.sleep(1000)
                } else {
                    val bindManger = mappingManager
                    val field = bindManger.surveyLand
                    val uuid =  RecognitionObstacleUtils.getTask(context, field.fieldGuid)
                    if (uuid.isEmpty()) {
                        Thread.sleep(50)
                        // No task is stored for this field, so the shared state is cleared and the
                        // loop checks again after 50 ms.
                        state.reset()
                        continue
                    }
                    val result = getAiTaskLand(uuid)
                    val obstacle = result.land
                    val recognitionArea = result.extent
                    val taskName = result.taskName
                    val taskUuid = result.taskUuid
                    state.state = result.status
                    state.errorCode = result.errorCode
                    state.progress = result.progress
                    state.name = taskName
                    // A new list is built on every poll and assigned whole to state.result,
                    // replacing the obstacles from the previous poll.
                    val list = mutableListOf<SurveyLand.Obstacle>()
                    obstacle.forEach {
                        val item = SurveyLand.Obstacle()
                        val task = AiTaskLand(taskUuid, taskName, recognitionType, recognitionArea, it.extent, it.center, it.id, it.altitude, mutableListOf())
                        val points = task.points.map {
                            val p = RecordPoint()
                            p.latitude = it.latitude
                            p.longitude = it.longitude
                            p
                        }
                        item.points.addAll(points)
                        list.add(item)
                    }
                    state.result = list
                    // Two seconds pass between server queries while the job is still pending.
                    Thread.sleep(2000)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    private fun getAiTaskLand(taskName: String): AiTaskLandBean {
        // The request is keyed by the signed-in user's guid and the task uuid. A null body becomes
        // ApiException 1000, which the polling loop catches and prints.
        val result = XARequest(xGis.getAITaskLand(AccountManager.instance.user.guid, taskName)).execute()
        return result ?: throw ApiException(1000, "no data return")
    }
}
