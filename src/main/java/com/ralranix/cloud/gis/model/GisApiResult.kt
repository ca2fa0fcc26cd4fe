package com.ralranix.cloud.gis.model

import com.ralranix.cloud.agri.model.XagApiResult

/**
 * The envelope of the GIS survey-task replies.
 */
class GisApiResult<T> : XagApiResult<T>()
