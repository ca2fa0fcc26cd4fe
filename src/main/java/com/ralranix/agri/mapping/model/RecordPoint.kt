/*
 * Extends a LatLngAlt point with altitude-offset fields, a source code, a creation stamp and
 * creator, and an optional Base.
 */
package com.ralranix.agri.mapping.model

import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.dorravia.support.geo.LatLngAlt

class RecordPoint : LatLngAlt() {
    /**
     * Defaults to the ShortStick height, while alt_valid starts false.
     */
    var alt_offset: Double = SurveyStick.ShortStick.height
    var alt_type: Int = 0
    var alt_valid: Boolean = false

    var source = LandSourceEnum.DEFAULT.type
    var createAt: Long = 0
    var createBy: String? = null
    var base: Base? = null

}
