/*
 * Runs AI recognition task requests against the GIS cloud API on the network executor and reports
 * each one through a fresh MutableLiveData. Every method returns its LiveData at once, then posts
 * LOADING from the worker, followed by SUCCESS with mapped models or FAIL with the caught
 * exception. A null response is turned into ApiException(1000) so it follows the FAIL path. Each
 * request uses the current user's guid read from AccountManager at call time, and all four share
 * the one API client fetched in init.
 */
package com.ralranix.agri.mapping.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.mapping.app.AppExecutors
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.model.AiTask
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.gis.model.AiTaskRequestBean
import com.ralranix.cloud.gis.model.AiTasksBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.cloud.util.XARequest

class AiTaskViewModel : ViewModel() {
    /**
     * Assigned once in init; the !! there makes construction throw if CloudManager returns no
     * client.
     */
    private val xGis: XGisApi
    private val appExecutors = AppExecutors()

    /**
     * The extend argument is sent as the request's extent field, alongside the current user's name
     * and guid.
     */
    fun createAiTask(extend: String, recognitionType: String): MutableLiveData<RequestResult<AiTask>> {
        val data = MutableLiveData<RequestResult<AiTask>>()
        appExecutors.networkIO().execute {
            try {
                // postValue hands values to the main thread and keeps only the latest pending one,
                // so a fast request can skip LOADING for observers.
                data.postValue(RequestResult(RequestState.LOADING, null, null)
                )
                val request = AiTaskRequestBean()
                request.recognitionType = recognitionType
                request.extent = extend
                val accountManager = AccountManager.getInstance()
                request.userName = accountManager.user.username
                request.userUuid = accountManager.user.guid
                // The user guid is passed both as the call argument and inside the request body.
                val call = xGis.createAITask(accountManager.user.guid, request)
                // Runs synchronously on the executor thread; a null result is turned into a
                // failure just below.
                val bean = XARequest(call).execute()
                if (bean == null) {
                    throw ApiException(1000, "no data return")
                } else {
                    // Any exception thrown while converting fields, such as by toLong on
                    // createTime, falls into the catch and is posted as FAIL.
                    val task = AiTask(
                            bean.extent,
                            bean.statusDesc,
                            bean.recognitionType,
                            bean.createTime.toLong(),
                            bean.userUuid,
                            bean.progress,
                            bean.taskName,
                            bean.userName,
                            bean.taskUuid,
                            bean.status
                    )
                    data.postValue(
                            RequestResult(
                                    RequestState.SUCCESS,
                                    null,
                                    task
                            ))
                }
            } catch (e: Exception) {
                // Catches every Exception, including the ApiException thrown above, and posts it
                // with null data.
                e.printStackTrace()
                data.postValue(
                        RequestResult(
                                RequestState.FAIL,
                                e,
                                null
                        )
                )
            }
        }
        return data
    }

    /**
     * Lists tasks returned by getTodayAITasks for the current user and drops every task whose
     * recognitionType is exactly obstacle3D.
     */
    fun getAiTasks(): MutableLiveData<RequestResult<List<AiTask>>> {
        val data = MutableLiveData<RequestResult<List<AiTask>>>()
        appExecutors.networkIO().execute {
            try {
                data.postValue(RequestResult(RequestState.LOADING, null, null)
                )
                val call =
                        xGis.getTodayAITasks(AccountManager.getInstance().user.guid)
                val bean = XARequest(call).execute()
                if (bean == null) {
                    throw ApiException(1000, "no data return")
                } else {
                    val tasks: MutableList<AiTask> = ArrayList()
                    // A null or empty task list counts as SUCCESS with an empty list, not FAIL;
                    // return@execute ends only this runnable.
                    if (bean.tasks.isNullOrEmpty()) {
                        data.postValue(
                                RequestResult(
                                        RequestState.SUCCESS,
                                        null,
                                        tasks
                                )
                        )
                        return@execute
                    }
                    val itr: Iterator<AiTasksBean.TasksBean> = bean.tasks.iterator()
                    while (itr.hasNext()) {
                        val item = itr.next()
                        // For a response with types x, obstacle3D and y, the result holds the x
                        // and y tasks, in that order.
                        if (item.recognitionType == "obstacle3D") continue
                        tasks.add(
                                AiTask(
                                        item.extent,
                                        item.statusDesc,
                                        item.recognitionType,
                                        item.createTime.toLong(),
                                        item.userUuid,
                                        item.progress,
                                        item.taskName,
                                        item.userName,
                                        item.taskUuid,
                                        item.status
                                )
                        )
                    }
                    data.postValue(
                            RequestResult(
                                    RequestState.SUCCESS,
                                    null,
                                    tasks
                            )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                data.postValue(
                        RequestResult(
                                RequestState.FAIL,
                                e,
                                null
                        )
                )
            }
        }
        return data
    }

    /**
     * The recognitionType is not sent to the server; it is copied onto every returned land and
     * obstacle.
     */
    fun getAiTaskLand(
            taskName: String,
            recognitionType: String
    ): MutableLiveData<RequestResult<List<AiTaskLand>>> {
        val data = MutableLiveData<RequestResult<List<AiTaskLand>>>()
        appExecutors.networkIO().execute {
            try {
                data.postValue(RequestResult(RequestState.LOADING, null, null)
                )
                val call = xGis.getAITaskLand(AccountManager.getInstance().user.guid,
                        taskName)
                val bean = XARequest(call).execute()
                if (bean == null) {
                    throw ApiException(1000, "no data return")
                } else {
                    // Each land becomes one AiTaskLand that combines the task-level uuid, name and
                    // extent with the land's own extent, center, id and altitude.
                    val aiTaskLands = bean.land.map {
                        // The inner it refers to an obstacle and shadows the outer land inside
                        // this lambda.
                        val obstacles = it.obstacle.map {
                            AiTaskLand.Obstacle(
                                    it.extent, recognitionType, it.id
                            )
                        }
                        AiTaskLand(
                                bean.taskUuid,
                                bean.taskName,
                                recognitionType,
                                bean.extent,
                                it.extent,
                                it.center,
                                it.id,
                                it.altitude,
                                obstacles
                        )

                    }
                    data.postValue(
                            RequestResult(
                                    RequestState.SUCCESS,
                                    null,
                                    aiTaskLands
                            ))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                data.postValue(
                        RequestResult(
                                RequestState.FAIL,
                                e,
                                null
                        )
                )
            }
        }
        return data
    }

    /**
     * SUCCESS with true is posted whenever execute returns without throwing; the response body is
     * ignored, so a null body still counts as success.
     */
    fun deleteAiTaskLand(taskName: String):
            MutableLiveData<RequestResult<Boolean>> {
        val result = MutableLiveData<RequestResult<Boolean>>()
        appExecutors.networkIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING, null, null))
                XARequest(
                        xGis.deleteAITaskLand(AccountManager.getInstance().user
                                .guid, taskName)
                ).execute()
                result.postValue(RequestResult(RequestState.SUCCESS, null, true))
            } catch (e: Exception) {
                e.printStackTrace()
                result.postValue(RequestResult(RequestState.FAIL, e, null))
            }
        }
        return result
    }

    init {
        // Throws at construction if no GIS client is available, so every method can use xGis
        // without null checks.
        xGis = CloudManager.getXGisApi()!!
    }
}
