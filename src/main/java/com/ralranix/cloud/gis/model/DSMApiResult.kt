package com.ralranix.cloud.gis.model

import com.ralranix.cloud.agri.model.XagApiResult

/**
 * The envelope of the GIS elevation and AI-recognition replies.
 */
class DSMApiResult<T> : XagApiResult<T>()
