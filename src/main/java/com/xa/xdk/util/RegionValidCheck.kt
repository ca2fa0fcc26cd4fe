/*
 * Loads country boundary points from a GeoJSON-style file, keeping only China, Australia and
 * Vietnam, keyed by name. The valid* methods map a serial number prefix to one of these countries
 * and pass that boundary to RegionCheckTool. init must run first, or a null boundary is passed.
 */
package com.xa.xdk.util

import com.google.gson.Gson
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import java.io.File

class RegionValidCheck{

    private val regionsMap = HashMap<String,List<ILatLng>>()

    fun init(geoFile: File){
        val gsonStr = geoFile.readText()
        val data = Gson().fromJson(gsonStr, RegionData::class.java)
        data.features.forEach {
            val feature = it
            val properties = feature.properties
            // A feature with a null ADMIN becomes "" and is skipped like any other name.
            val name = properties.getADMIN() ?: ""
            val isValidName = name == "China" || name == "Australia" || name == "Vietnam"
            val key = if(isValidName){name}else{""}
            if(key.isNotEmpty()){
                // All three nesting levels are flattened into one point list, so separate polygons
                // and rings end up concatenated.
                val coors = feature.geometry.coordinates
                val list = mutableListOf<ILatLng>()
                coors.forEach {fOne->
                    fOne.forEach {fTwo->
                       fTwo.forEach {fThree->
                           val lat:Double = fThree[1]
                           val lon:Double = fThree[0]
                           list.add(LatLng(lat,lon))
                       }

                    }
                }
                // A later feature with the same name replaces the earlier boundary. An empty
                // coordinate list makes list[0] below throw.
                regionsMap[key] = list
                println("key :$key , point :${list[0]}")
            }
        }
    }

    /**
     * A point passes if either the containment check or the insert check succeeds.
     */
    fun validPoint(sn:String,latLng: ILatLng):Boolean{
        val key = snFromRegionKey(sn)
        val pointCheckResult = RegionCheckTool.containsPointCheck(regionsMap[key],latLng)
            ||RegionCheckTool.insertPointCheck(regionsMap[key],latLng)
        return pointCheckResult
    }

    fun validRegion(sn:String,regions: List<ILatLng>):Boolean{
        val key = snFromRegionKey(sn)
        val regionCheckResult =  RegionCheckTool.containsRegionCheck(regionsMap[key],regions)
        return regionCheckResult
    }

    fun validLine(sn: String,startPoint: ILatLng,endPoint:ILatLng):Boolean{
        val key = snFromRegionKey(sn)
        val lineCheckResult = RegionCheckTool.containsPathCheck(regionsMap[key],startPoint,endPoint)
        return lineCheckResult
    }

    /**
     * Example: "5521234" maps to "Australia". Any other prefix throws IllegalStateException, which
     * propagates out of every valid* method.
     */
    fun snFromRegionKey(sn:String):String{
        val isChinaUav = sn.matches("^551.*".toRegex())
        val isAustraliaUav = sn.matches("^552.*".toRegex())
        val isVietnamUav = sn.matches("^553.*".toRegex())
        val seriesKey = when{
            isChinaUav -> "China"
            isAustraliaUav -> "Australia"
            isVietnamUav -> "Vietnam"
            else -> throw IllegalStateException("sn type was IllegalState")
        }
        return seriesKey
    }

    /**
     * The three outSide checks resolve the country the same way and delegate to the matching
     * RegionCheckTool outside check.
     */
    fun validOutSidePoint(sn:String,latLng: ILatLng):Boolean{
        val key = snFromRegionKey(sn)
        return RegionCheckTool.outSidePointCheck(regionsMap[key],latLng)

    }

    fun validOutSideLine(sn: String,startPoint: ILatLng,endPoint:ILatLng):Boolean{
        val key = snFromRegionKey(sn)
        return RegionCheckTool.outSidePathCheck(regionsMap[key],startPoint,endPoint)
    }

    fun validOutSideRegion(sn:String,regions: List<ILatLng>):Boolean{
        val key = snFromRegionKey(sn)
        return RegionCheckTool.outSideRegionCheck(regionsMap[key],regions)
    }


}
