/*
 * Builds the data sources that the land list screens observe. The two list methods wrap paging
 * factories from the private database's contract-land DAO in LivePagedListBuilder, so rows are
 * loaded page by page into LiveData. Only the contract list maps each row to ILand. The share
 * methods each wrap one cloud call in an anonymous RemoteDataSource and expose its Observable as
 * LiveData of Resource.
 */
package com.ralranix.agri.operation.component.task.land

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.network.core.RemoteDataSource
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.BindLandResult
import com.ralranix.cloud.agri.model.CancelShapeLandResult
import com.ralranix.cloud.agri.model.ShareLandBody
import com.ralranix.cloud.agri.model.XagApiResult
import io.reactivex.Observable

/**
 * 分页获取数据
 */
class LandRepository {

    fun getContractLandList(pageSize: Int, contractUid: String): LiveData<PagedList<ILand>> {

        // The first load asks for two pages, so pageSize 20 gives an initial hint of 40 rows.
        // Placeholders are not set here, so the Config.Builder default applies.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(pageSize * 2)
            .setPageSize(pageSize)
            .build()

        // map converts each DAO row to ILand as pages are loaded, so the paged list holds ILand
        // values rather than database entities.
        val factory = PrivateDB.getDatabase().contractLandDao().getListByContract(contractUid)
            .map {
                ILand.from(it)
            }

        return LivePagedListBuilder(
            factory, config
        ).build()
    }

    fun getLandList(pageSize: Int): LiveData<PagedList<LandEntity>> {

        // Unlike the contract list, placeholders are turned off. The initial hint is a fixed 60
        // rows whatever pageSize is, so with pageSize 20 the first load covers three pages.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(60)
            .setPageSize(pageSize)
            .build()

        return LivePagedListBuilder(
            PrivateDB.getDatabase().contractLandDao().getList(),
            config
        ).build()
    }

    fun shareLand(body: ShareLandBody): LiveData<Resource<BindLandResult>> {

        return object : RemoteDataSource<BindLandResult>() {

            override fun createCall(): Observable<XagApiResult<BindLandResult>> {
                return Cloud.AGRI.shareLandObservable(OperationGlobal.user.accessToken, body)
            }

        }.asLiveData()
    }

    @Deprecated(message = "老的需求地块删除逻辑，不需要再用")
    fun cancelShareLand(body: ShareLandBody): LiveData<Resource<CancelShapeLandResult>> {

        return object : RemoteDataSource<CancelShapeLandResult>() {

            override fun createCall(): Observable<XagApiResult<CancelShapeLandResult>> {
                return Cloud.AGRI.deleteShareLand(OperationGlobal.user.accessToken, body)
            }

        }.asLiveData()
    }
}
