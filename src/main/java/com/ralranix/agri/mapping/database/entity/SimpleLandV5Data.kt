/*
 * Room result class for LandV5Dao.queryAll, with the land_v5 columns except gis; each field name
 * matches a selected column so Room can fill it.
 */
package com.ralranix.agri.mapping.database.entity

class SimpleLandV5Data {
    var id = 0L//数据库id
    var source = 0
    var status = 0
    var createAt = 0L
    var updateAt = 0L
    var areaId = 0L
    var cityId = 0L
    var provinceId = 0L
    var fieldId = -1L
    var containerFieldId = -1L
    var fieldGuid = ""//田块id
    var containerFieldGuid = ""
    var name = ""//田块名称
    var areaName = ""//区域名称
    var cityName = ""
    var provinceName = ""
    var type = 0//地块类型
    var centerLat = 0.0//中心纬度
    var centerLng = 0.0//中心经度
    var updateMicrots = 0L //最近一次更新时间，用于排序
    var boundCount = 0//边界的个数
    var boundAreaSize = 0.0//面积
}
