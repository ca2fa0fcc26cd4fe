/*
 * Connects a local land and contract database with the cloud agri API. Local reads and writes go
 * straight to db.landV5Dao or db.contractDao. Cloud methods take the current user's access token
 * from AccountManager, run the call through XARequest.execute() and throw when it returns null.
 * syncLands and syncContracts page through the server, save each page locally and keep a resume
 * cursor in EasyStore under a key built from the user's guid. Synced or refreshed lands are saved
 * with status SYNC and their gis JSON, and renaming moves a SYNC land to EDIT.
 */
package com.ralranix.agri.mapping.datarepo

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.exception.XAException
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.common.utils.LoggerUtil
import com.ralranix.agri.mapping.database.MappingDataBase
import com.ralranix.agri.mapping.database.entity.ContractData
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.database.entity.SimpleLandV5Data
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.CallState
import com.ralranix.agri.mapping.model.LandFilter
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.cloud.agri.exception.AgriApiException
import com.ralranix.cloud.agri.model.ContractRequestBody
import com.ralranix.cloud.agri.model.ContractsBean
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.agri.model.SaveLandBean
import com.ralranix.cloud.agri.model.ShareLandToContractBean
import com.ralranix.cloud.agri.model.ShareToContractBody
import com.ralranix.cloud.agri.model.SyncLandsBean
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.util.XARequest
import com.ralranix.cloud.util.exception.XAHttpException

class DataRepository(private val db: MappingDataBase) : IDataRepository {
    /**
     * Fetched once when the repository is built, and shared by every cloud call below.
     */
    private val agriAPI = CloudManager.getAgriApi()

    fun insertLandV5(landData: LandV5Data) {
        db.landV5Dao.insert(landData)
    }

    /**
     * Removes only the local row; throws XAException with code 0 when no land has this fieldGuid.
     */
    fun deleteLand(fieldGuid: String) {
        db.landV5Dao.run {
            queryByFieldGuid(fieldGuid)?.let {
                this.delete(it)
            } ?: throw XAException(code = 0, message = "land not found")
        }
    }

    fun queryLandCount(): Int {
        return db.landV5Dao.queryLandCount()
    }

    fun queryStanderLandCount(): Int {
        return db.landV5Dao.queryStanderLandCount()
    }

    fun querySpotLandCount(): Int {
        return db.landV5Dao.querySpotLandCount()
    }

    fun queryCustomLandCount(): Int {
        return db.landV5Dao.queryCustomLandCount()
    }

    /**
     * Returns the lighter SimpleLandV5Data rows, copied into a mutable list.
     */
    fun queryAllLandV5(): MutableList<SimpleLandV5Data> {
        return db.landV5Dao.queryAll().toMutableList()
    }

    fun queryLandV5(fieldGuid: String): LandV5Data? {
        return db.landV5Dao.queryByFieldGuid(fieldGuid)
    }

    fun queryLandV5ByContainerFieldGuid(containerFieldGuid: String): LandV5Data? {
        return db.landV5Dao.queryByContainerFieldGuid(containerFieldGuid)
    }

    /**
     * Cloud lookup by container field id; a null result from execute becomes ApiException 2000.
     */
    fun queryLand(id: Long): LandBean {
        return agriAPI.getLandByContainerFieldId(
            AccountManager.getInstance().user.accessToken,
            id
        ).let { XARequest(it).execute() }
            ?: throw ApiException(2000, "no data")
    }

    /**
     * Only landOrder equal to "create_at" gives creation order; any other value falls back to
     * modify order, and no other filter field is read.
     */
    fun queryLand(filter: LandFilter): DataSource.Factory<Int, LandV5Data> {
        return db.landV5Dao.run {
            if (filter.landOrder == "create_at") {
                return@run queryOrderByCreateAt()
            } else {
                return@run queryOrderByModifyAt()
            }
        }
    }

    /**
     * Same ordering choice as queryLand(filter), but over the picker queries of the dao.
     */
    fun queryPickerLand(filter: LandFilter): DataSource.Factory<Int, LandV5Data> {
        return db.landV5Dao.run {
            if (filter.landOrder == "create_at") {
                return@run queryPickerLandOrderByCreateAt()
            } else {
                return@run queryPickerLandOrderByModifyAt()
            }
        }
    }

    /**
     * The returned LiveData lets observers follow changes to one land row by fieldGuid.
     */
    fun queryLiveLand(uid: String): LiveData<LandV5Data?>? {
        return db.landV5Dao.queryLiveByFieldGuid(uid)
    }

    fun queryLandByKeyword(keyword: String): MutableList<LandV5Data> {
        return db.landV5Dao.queryByKeyword(keyword).toMutableList()
    }

    fun queryLandByKeywordByPager(keyword: String): DataSource.Factory<Int, LandV5Data> {
        return db.landV5Dao.queryKeyword(keyword)
    }

    /**
     * Bounding-box search; the four bounds go to the dao in the order minLat, maxLat, minLng,
     * maxLng.
     */
    fun queryLandsByRegion(
        minLat: Double,
        maxLat: Double,
        minLng: Double,
        maxLng: Double
    ): MutableList<LandV5Data> {
        return db.landV5Dao.queryLandsByRegion(minLat, maxLat, minLng, maxLng).toMutableList()
    }

    fun updateLandV5(landData: LandV5Data) {
        db.landV5Dao.update(landData)
    }

    /**
     * Parses the local gis JSON into a LandBean and posts it with saveMyLand. A missing row, a
     * null gis and a null response each throw a different exception, and the local row is not
     * changed afterwards.
     */
    fun uploadLand(fieldGuid: String): SaveLandBean {
        LoggerUtil.d("上传地块:fieldGuid=$fieldGuid")
        val accessToken = AccountManager.getInstance().user.accessToken
        return queryLandV5(fieldGuid)?.run {
            gis?.let {
                val json = GsonFactory.getGson().fromJson(it, LandBean::class.java)
                val executeRequest = XARequest(agriAPI.saveMyLand(accessToken, json)).execute()
                executeRequest ?: throw AgriApiException(2001, "no data return")
            } ?: throw ApiException(2000, "Land no gis")
        } ?: throw ApiException(2000, "Land not Found")
    }

    /**
     * Lands whose status is at or below INIT are only deleted locally. Any higher status sends the
     * containerFieldGuid to deleteMyLand and leaves the local row in place.
     */
    fun deleteLandFromCloud(fieldGuid: String) {
        LoggerUtil.d("删除地块：$fieldGuid")
        db.landV5Dao.run {
            queryLandV5(fieldGuid)?.let {
                if (it.status <= LandStatusEnum.INIT.type) {
                    this.delete(it)
                } else {
                    val accessToken = AccountManager.getInstance().user.accessToken
                    XARequest(
                        agriAPI.deleteMyLand(
                            accessToken,
                            arrayListOf(it.containerFieldGuid)
                        )
                    ).execute()
                }
            } ?: throw XAException(code = 0, message = "land not found")
        }
    }

    /**
     * Resumes from the offset stored under "land_position" plus the user guid, or 0 when none is
     * stored, and fetches 30 lands per request. The loop ends once next_offset is 0 or less.
     */
    fun syncLands(callState: CallState, progress: ((Long) -> Unit)? = null) {
        val easyStore = EasyStoreHelper.getEasyStore()
        val accessToken = AccountManager.getInstance().user.accessToken
        // Only positive offsets are written back, so a last page that returns 0 leaves the
        // previous positive offset stored.
        var offset: Long = easyStore.getLong("land_position${AccountManager.getInstance().user.guid}", 0L)
        do {
            LoggerUtil.d("offset=$offset")
            val request = XARequest(
                agriAPI.getMyLands(
                    offset = offset,
                    limit = 30,
                    accessToken = accessToken
                )
            )
                .execute() ?: throw XAHttpException(1000, "contract land update is broken")

            // Cancel is checked after the page is fetched but before it is applied, so a cancelled
            // page is downloaded and not written.
            offset = request.next_offset
            if (callState.isCancel) {
                break
            }

            // Example: a stored offset of 0 and a reply with next_offset 30 saves this page,
            // stores 30 and loops. A next reply of 0 saves that page and stops.
            updateMyLands(accessToken, request, callState, progress)
            if (offset > 0) {
                easyStore.put("land_position${AccountManager.getInstance().user.guid}", offset)
            }
        } while (offset > 0)
    }

    /**
     * Applies one page: first deletes local rows named in deletes, then upserts each item with its
     * detail JSON. Along the way it updates the remain and progress counters of callState.
     */
    private fun updateMyLands(
        accessToken: String,
        syncLandsBean: SyncLandsBean,
        callState: CallState,
        progress: ((Long) -> Unit)?
    ) {
        val landDao = db.landV5Dao
        // 删除的land
        syncLandsBean.deletes.forEach {
            // Deletes are matched by containerFieldGuid, while the upsert below matches by
            // field_guid.
            val landV5ByContainerFieldGuid = queryLandV5ByContainerFieldGuid(it)
            landV5ByContainerFieldGuid?.run {
                landDao.delete(this)
            }
        }

        val lands = syncLandsBean.items
        callState.apply {
            // remain starts from the server's remain_count and drops by one per land. Example:
            // remain_count 10 with 3 items ends the page at 7, with progress up by 3.
            remain = syncLandsBean.remain_count
        }
        for (land in lands) {
            if (callState.isCancel) {
                break
            }
            val landFullDetail = queryLandV5(land.field_guid)
            // One extra detail request per land. A failure gives null, and that null is still
            // written as gis.
            val details = getContractLandDetails(accessToken, land.container_field_guid)
            // An existing row is updated in place, so columns not set here keep their values.
            // Otherwise a new LandV5Data with the same fields is inserted.
            if (landFullDetail != null) {
                landFullDetail.apply {
                    containerFieldId = land.container_field_id
                    containerFieldGuid = land.container_field_guid
                    fieldId = land.field_id
                    fieldGuid = land.field_guid
                    type = land.type
                    source = land.source
                    name = land.name
                    areaId = land.area_id
                    areaName = land.area_name
                    boundAreaSize = land.bound_area_size
                    boundCount = land.bound_count
                    centerLat = land.center_lat
                    centerLng = land.center_lng
                    cityId = land.city_id
                    cityName = land.city_name
                    provinceId = land.province_id
                    provinceName = land.province_name
                    updateAt = land.update_at
                    createAt = land.create_at
                    updateMicrots = land.update_microts
                    status = LandStatusEnum.SYNC.type
                    gis = details
                }
                landDao.update(landFullDetail)
            } else {
                landDao.insert(
                    LandV5Data().apply {
                        containerFieldId = land.container_field_id
                        containerFieldGuid = land.container_field_guid
                        fieldId = land.field_id
                        fieldGuid = land.field_guid
                        type = land.type
                        source = land.source
                        name = land.name
                        areaId = land.area_id
                        areaName = land.area_name
                        boundAreaSize = land.bound_area_size
                        boundCount = land.bound_count
                        centerLat = land.center_lat
                        centerLng = land.center_lng
                        cityId = land.city_id
                        cityName = land.city_name
                        provinceId = land.province_id
                        provinceName = land.province_name
                        updateAt = land.update_at
                        createAt = land.create_at
                        updateMicrots = land.update_microts
                        status = LandStatusEnum.SYNC.type
                        gis = details
                    }

                )
            }
            callState.apply {
                this.progress++
                remain--
            }
            // The callback gets the running total in callState.progress, not the count for this
            // page.
            progress?.invoke(callState.progress)
        }
        // Set at the end of every page call, including after a cancel break.
        callState.isFinish = true
    }

    /**
     * Catches any exception, logs it and returns null, so one failed land does not stop the sync
     * loop.
     */
    private fun getContractLandDetails(accessToken: String, containerFieldUid: String): String? {
        try {
            val gson = GsonFactory.getGson()
            val landJson = agriAPI.getMyLandJsonDetail(accessToken, containerFieldUid)
            val request =
                XARequest(landJson).execute() ?: throw ApiException(2001, "request broken")
            return gson.toJson(request.field)
        } catch (e: Exception) {
            LoggerUtil.d("更新地块失败:$containerFieldUid")
            e.printStackTrace()
            return null
        }


    }

    /**
     * Same request as getContractLandDetails, but exceptions reach the caller instead of becoming
     * null.
     */
    private fun getContractLandDetailsNew(accessToken: String, containerFieldUid: String): String {
        val gson = GsonFactory.getGson()
        val landJson = agriAPI.getMyLandJsonDetail(accessToken, containerFieldUid)
        val request = XARequest(landJson).execute() ?: throw ApiException(2001, "request broken")
        return gson.toJson(request.field)
    }

    /**
     * Refreshes one local land's gis from the cloud and marks it SYNC. Throws XAException when the
     * land is not stored locally, and any network error propagates before the row is touched.
     */
    fun updateLandDetails(fieldGuid: String) {
        val accessToken = AccountManager.getInstance().user.accessToken
        db.landV5Dao.let { dao ->
            dao.queryByFieldGuid(fieldGuid)?.let {
                val newJsonDetail = getContractLandDetailsNew(accessToken, it.containerFieldGuid)
                it.status = LandStatusEnum.SYNC.type
                it.gis = newJsonDetail
                dao.update(it)
            } ?: throw XAException(code = 0, message = "land not found on local")
        }
    }

    /**
     * Writes the new name both to the row and inside the gis JSON, and stamps extends.modify_at
     * with the current time in milliseconds. Throws IllegalArgumentException when the row or its
     * gis is missing.
     */
    fun renameLand(fieldGuid: String, name: String) {
        queryLandV5(fieldGuid)?.let { dbLand ->
            dbLand.gis?.let {
                val gis = GsonFactory.getGson().fromJson(it, LandBean::class.java)
                dbLand.name = name
                gis.name = name
                gis.extends.modify_at = System.currentTimeMillis()
                dbLand.gis = GsonFactory.getGson().toJson(gis)
                // Only SYNC becomes EDIT; other statuses such as INIT stay as they are.
                if (dbLand.status == LandStatusEnum.SYNC.type) {
                    dbLand.status = LandStatusEnum.EDIT.type
                }
                updateLandV5(dbLand)

            } ?: throw IllegalArgumentException("land Illegal")
        } ?: throw IllegalArgumentException("Land not Found")


    }

    /**
     * Pages contracts using a cursor stored under the user guid plus "_land_position", which
     * defaults to -1.
     */
    fun syncContracts() {
        val user = AccountManager.getInstance().user
        val accessToken = user.accessToken
        val easyStore = EasyStoreHelper.getEasyStore()
        val cachePositionKey = "${user.guid}_land_position"
        var position = easyStore.getLong(cachePositionKey, -1)
        // The body is built before the clamp below, so the first request carries the stored value
        // (-1 when none).
        val postBody = ContractRequestBody(position, 0, 2, null)
        // Forces at least one pass of the loop when no positive cursor is stored.
        if (position <= 0) {
            position = 1
        }
        while (position > 0) {
            val request = XARequest(agriAPI.getContracts(accessToken, postBody)).execute()
                ?: throw XAHttpException(1000, "contract update is broken")
            position = request.position
            // The reply's position becomes the next request's position. The loop stops when it is
            // 0 or less, and only positive cursors are saved.
            postBody.position = position
            saveContract(request)
            if (position > 0) {
                easyStore.put(cachePositionKey, position)
            }
        }

    }

    /**
     * Deletes contracts listed by guid first, then copies each returned contract into its existing
     * row or a new ContractData. Both paths save through insert. range and the whole contract are
     * stored as Gson JSON strings.
     */
    private fun saveContract(contractsBean: ContractsBean) {
        val contractDao = db.contractDao
        val gson = GsonFactory.getGson()
        val data = contractsBean.data
        contractsBean.deletes.forEach {
            val contract = contractDao.queryContract(it)
            contract?.run {
                contractDao.delete(contract)
            }
        }
        data.forEach { newContract ->
            val dbContract = contractDao.queryContract(newContract.guid)
            dbContract?.apply {
                contractId = newContract.id
                guid = newContract.guid
                name = newContract.name
                address = newContract.address
                areaSize = newContract.area_size
                crop = newContract.crop
                description = newContract.description
                unitPrice = newContract.unit_price
                userUid = newContract.user_uid
                updateMicrots = newContract.update_microts
                surveyAreaSize = newContract.survey_area_size
                sprayAreaSize = newContract.spray_area_size
                startAt = newContract.start_at
                endAt = newContract.end_at
                lat = newContract.lat
                lng = newContract.lng
                this.range = gson.toJson(newContract.range)
                this.contractContent = gson.toJson(newContract)
                contractDao.insert(this)
            } ?: let {
                val contractData = ContractData().apply {
                    contractId = newContract.id
                    guid = newContract.guid
                    name = newContract.name
                    address = newContract.address
                    areaSize = newContract.area_size
                    crop = newContract.crop
                    description = newContract.description
                    unitPrice = newContract.unit_price
                    userUid = newContract.user_uid
                    updateMicrots = newContract.update_microts
                    surveyAreaSize = newContract.survey_area_size
                    sprayAreaSize = newContract.spray_area_size
                    startAt = newContract.start_at
                    endAt = newContract.end_at
                    lat = newContract.lat
                    lng = newContract.lng
                    this.range = gson.toJson(newContract.range)
                    this.contractContent = gson.toJson(newContract)
                }
                contractDao.insert(contractData)
            }
        }
    }

    /**
     * Paged source over all stored contracts.
     */
    fun queryContracts(): DataSource.Factory<Int, ContractData> {
        return db.contractDao.query()
    }

    /**
     * Sends the contract guid and land guids to the cloud and returns the server's result list. A
     * null reply throws ApiException 2000, and no local row changes.
     */
    fun assignLandToContract(
        contractGuid: String,
        landGuids: List<String>
    ): List<ShareLandToContractBean> {
        val accessToken = AccountManager.getInstance().user.accessToken
        return XARequest(
            agriAPI.shareLandToContract(
                ShareToContractBody(contractGuid, landGuids),
                accessToken
            )
        ).execute() ?: throw ApiException(2000, "bind fail")
    }
}
