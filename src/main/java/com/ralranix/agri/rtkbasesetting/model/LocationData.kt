package com.ralranix.agri.rtkbasesetting.model

/**
 * A base-station position entered by hand: latitude and longitude in degrees, altitude in metres.
 */
class LocationData(var lat: Double = 0.0, var lng: Double = 0.0, var alt: Double = 0.0)
