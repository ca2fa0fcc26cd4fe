package com.xa.kit.widget.xrtk.cors.model

/**
 * The rover's position in degrees, as a GGA sentence tells it to a CORS caster.
 */
class GGAInfo(val latitude: Double, val longitude: Double)
