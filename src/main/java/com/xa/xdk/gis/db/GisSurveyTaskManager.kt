/*
 * Keeps a per-uuid list of survey tasks in a local database, served through an in-memory cache and
 * refreshed from the cloud. getList fills the cache from the DAO, and updateFromServer fetches the
 * task list, then each task's detail with retries, before replacing all stored rows and the cache.
 * setDefault must run before getDefault.
 */
package com.xa.xdk.gis.db

import android.content.Context
import com.google.gson.Gson
import com.xa.xdk.gis.util.StringArrayUtil
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.exception.ApiException

class GisSurveyTaskManager(context: Context, val uuid: String) {
    companion object {
        private var defaultInstance: GisSurveyTaskManager? = null

        /**
         * Replaces any earlier default instance, so callers holding the old one keep using its
         * database.
         */
        fun setDefault(context: Context, uuid: String) {
            defaultInstance = GisSurveyTaskManager(context, uuid)
        }

        fun getDefault(): GisSurveyTaskManager {
            if (defaultInstance == null) {
                throw IllegalArgumentException("Please set default instance first")
            }
            return defaultInstance!!
        }
    }

    internal var db: GisSurveyTaskDB = GisSurveyTaskDB.create(context, uuid)
    @Volatile
    private var caches: MutableList<GisSurveyTaskData> = mutableListOf()

    fun getList(): MutableList<GisSurveyTaskData> {
        // An empty database leaves the cache empty, so every call queries the DAO again until rows
        // exist.
        if (caches.isEmpty()) {
            val list = db.gisSurveyTaskDao().getAll()
            caches = list.toMutableList()
        }
        // Returns the cache list itself, so callers that mutate it change what later calls return
        // until updateCaches swaps it.
        return caches
    }

    fun updateFromServer(): SingleTask<MutableList<GisSurveyTaskData>> {
        return Task.singleTask {
            val mGson = Gson()

            // A missing body, data or tasks field makes the !! throw, failing the task before any
            // database change.
            val tasks = Cloud.XGIS.getTaskList(uuid).execute().body()?.data?.tasks!!

            val list = mutableListOf<GisSurveyTaskData>()
            for (item in tasks) {
                // Coordinates come from the list entry, not from the detail response.
                val locationX = item.location_x
                val locationY = item.location_y
                // A failed status or a null body or data throws inside the block and is retried,
                // and an error that escapes the final attempt aborts the whole refresh with
                // nothing deleted.
                retry {
                    val resp = Cloud.XGIS.getTaskDetail(uuid, item.uuid).execute()
                    if (!resp.isSuccessful){
                        throw ApiException(resp.code(), "unsuccessful")
                    }
                    val body = resp.body() ?: throw IllegalArgumentException("no body")
                    val data = body.data ?: throw IllegalArgumentException("no data")
                    val taskData = GisSurveyTaskData(
                            id = data.taskUuid
                            , name = data.taskName
                            , locationX = locationX
                            , locationY = locationY
                            , createTime = data.createTime
                            , address = data.address
                            , aerialTime = data.aerialTime
                            , area = data.area
                            , extent = data.extent
                            , projectName = data.projectName
                            , resolution = data.resolution
                            , type = data.type
                            , typeDesc = data.typeDesc
                            , dataResultType = StringArrayUtil.toString(data.dataResultType)
                            , detailRawData = mGson.toJson(data)
                    )
                    list.add(taskData)
                }

            }

            // Deleting before inserting leaves exactly the fetched tasks stored, and the cache
            // changes only after both steps succeed.
            db.gisSurveyTaskDao().deleteAll()
            db.gisSurveyTaskDao().insertOrUpdate(list)
            updateCaches(list)

            list
        }
    }

    internal fun updateCaches(items: List<GisSurveyTaskData>) {
        caches = items.toMutableList()
    }

    /** Runs [block] up to [retry] + 1 times, pausing 100 ms between attempts; the last failure is rethrown. */
    private fun retry(retry: Int = 3, block: (retry: Int) -> Unit) {
        var count = 0
        while (true) {
            try {
                block(count)
                break
            } catch (ex: Exception) {
                if (count == retry) {
                    throw ex
                }
                Thread.sleep(100)
                // Equality already rethrew above, so count always increments here; with retry = 3,
                // count runs 0 to 3, which is four attempts.
                if (count < retry) count++ else break
            }
        }
    }

}
