package com.a2.dorravia.comm_base.model.route

import com.dorravia.support.geo.LatLngAlt

/**
 * The reference station position that a SurveyPoint was measured against.
 */
class SurveyDatum : LatLngAlt()
