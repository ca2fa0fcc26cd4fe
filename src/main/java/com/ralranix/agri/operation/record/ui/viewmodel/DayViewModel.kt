/*
 * Gives the UI paged access to stored day-work rows, and writes or clears them through the
 * day-word DAO of the shared RecordDataBase. queryData maps each DAO row to a DayWorkBean and
 * pages the result. The insert methods call the DAO directly on the caller's thread, while
 * deleteAll hands its work to Task.singleTask.
 */
package com.ralranix.agri.operation.record.ui.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.record.api.model.DayWorkBean
import com.ralranix.agri.operation.record.db.RecordDataBase
import com.ralranix.agri.operation.record.db.data.DayWordData

class DayViewModel : ViewModel() {

  private val db: RecordDataBase = RecordDataBase.getDB()

  fun queryData(): LiveData<PagedList<DayWorkBean>> {
    val data: DataSource.Factory<Int, DayWorkBean> =
      db.getDayWordDao().query().map(Function {
        val recordBean = DayWorkBean()
        recordBean.id = it.id
        recordBean.guid = it.guid
        recordBean.dateTimestamp = it.dateTimestamp
        recordBean.date = it.date
        recordBean.areaSize = it.areaSize
        recordBean
      })
    val config = PagedList.Config.Builder().setPageSize(DEFAULT_NETWORK_PAGE_SIZE)
      .setEnablePlaceholders(false).build()
    return LivePagedListBuilder(data, config).build()
  }

  fun insert(dayWorkData: List<DayWordData>) {
    db.getDayWordDao().insert(dayWorkData)
  }

  fun insert(dayWorkData: DayWordData) {
    db.getDayWordDao().insert(dayWorkData)
  }

  fun deleteAll() {
    Task.singleTask {
      val dayWordDao = db.getDayWordDao()
      dayWordDao.delete(dayWordDao.queryAll())
    }
  }

  companion object {
    private const val DEFAULT_NETWORK_PAGE_SIZE = 50
  }

}
