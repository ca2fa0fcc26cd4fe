/*
 * Parses the whole export as one JSON array and builds one standard SurveyLand per entry, each
 * holding a single recorded boundary with the points in file order and an area computed from them.
 */
package com.ralranix.agri.mapping.utils.imports.xsas

import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.BoundEnum
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import org.json.JSONArray
import java.io.File

/**
 * Reads an XSAS land export as standard lands of the given user. The file is a JSON array of
 * lands, each {"name": "...", "points": [{"lat": .., "lng": .., "alt": ..}, ...]} giving the
 * boundary in order; alt may be left out.
 */
class XSASFileConverterStandard {

    fun convert(userGuid: String, file: File): List<SurveyLand> {
        // The file is read fully into memory; malformed JSON throws before any land is built, and
        // an empty array gives an empty list.
        val lands = JSONArray(file.readText())
        val result = ArrayList<SurveyLand>(lands.length())
        for (i in 0 until lands.length()) {
            val item = lands.getJSONObject(i)
            // An entry without a name takes the file's name less its extension, so farm.json gives
            // farm.
            val land = SurveyLand.newInstance(item.optString("name", file.nameWithoutExtension), userGuid, LandEnum.STANDER, LandSourceEnum.DEFAULT)
            val bound = SurveyLand.Bound()
            bound.type = BoundEnum.RECORD.type
            bound.id = 1
            // A missing points array, or a point without lat or lng, throws JSONException and ends
            // the whole conversion with no lands returned.
            val points = item.getJSONArray("points")
            for (j in 0 until points.length()) {
                val point = points.getJSONObject(j)
                bound.points.add(RecordPoint().apply {
                    latitude = point.getDouble("lat")
                    longitude = point.getDouble("lng")
                    altitude = point.optDouble("alt", 0.0)
                    alt_type = AltTypeEnum.REALITY.type
                    alt_offset = SurveyStick.NoneStick.height
                })
            }
            land.bounds.add(bound)
            // The area comes from the recorded points alone.
            land.boundsAreaSize = MapUtils.getBoundaryAreaSizeByRecordPoint(bound.points)
            result.add(land)
        }
        return result
    }
}
