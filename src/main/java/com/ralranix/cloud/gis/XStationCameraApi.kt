package com.ralranix.cloud.gis

/**
 * The XStation camera service; no call of it is made.
 */
interface XStationCameraApi
