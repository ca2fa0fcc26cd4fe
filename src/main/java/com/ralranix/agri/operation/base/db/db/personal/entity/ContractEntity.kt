package com.ralranix.agri.operation.base.db.db.personal.entity

/**
 * As a data class, equality and hashCode cover every constructor field, updateMicrots included, so
 * copies differ after any local update.
 */
data class ContractEntity (
    var id: Long,
    var guid: String,//契约guid
    var name: String,//契约名称
    var crop: String,//作物
    var areaSize: Double,//契约面积
    var unitPrice: Double,//单价
    var startAt: Long,//契约开始时间
    var endAt: Long,//契约结束时间
    var lat: Double,//契约中心点纬度
    var lng: Double,//契约中心点经度
    var address: String,//地址
    var range: Range?,//契约范围
    var description: String,//描述
    var userUid: String,//所属用户的uid
    var sprayAreaSize: Double,//作业区域面积
    var surveyAreaSize: Double,//测绘面积
    var updateMicrots: Long,//本地更新时间戳
) {
    companion object {
        const val OBJECT_NAME = "ContractEntity"
        const val PROFILE_TASK_LAND_SYNC_POSITION = "PROFILE_TASK_LAND_SYNC_POSITION"
    }
}
