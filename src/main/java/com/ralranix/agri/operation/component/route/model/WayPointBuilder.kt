/*
 * Collects waypoint attributes through chained setters, each of which returns the same builder,
 * and copies them onto new WayPoint objects at a given position. The builder's state persists
 * between build calls. One configured instance can therefore produce many waypoints that differ
 * only in coordinates, and a setter call affects every waypoint built after it. The second build
 * overload only overrides the reference type on its result and leaves the builder's own refType
 * unchanged.
 */
package com.ralranix.agri.operation.component.route.model

import com.dorravia.support.geo.ILatLng

class WayPointBuilder {
    private var refType: Int = 0
    /**
     * Defaults to -1. VectorRoute.updateProgress treats -1 as having no reference index and skips
     * it when marking completed ref indexes.
     */
    private var refIndex: Int = -1
    private var type: Int = WayPoint.TYPE_HOVER
    private var speed: Double = 0.0
    private var height: Double = 0.0
    private var heightType: Int = WayPoint.HEIGHT_TYPE_0
    private var headType: Int = WayPoint.HEAD_TYPE_HOLD

    private var avoid: Int = WayPoint.AVOID_ENABLE
    private var spray: Int = WayPoint.SPRAY_ALL_CLOSE

    /**
     * The four generic params are copied to the waypoint as they are; the builder gives them no
     * meaning of its own.
     */
    private var param0: Int = 0
    private var param1: Int = 0
    private var param2: Int = 0
    private var param3: Int = 0

    fun getRefType(): Int {
        return refType
    }

    fun setRefType(refType: Int): WayPointBuilder {
        this.refType = refType
        return this
    }

    fun getRefIndex(): Int {
        return refIndex
    }

    fun setRefIndex(refIndex: Int): WayPointBuilder {
        this.refIndex = refIndex
        return this
    }

    fun getType(): Int {
        return type
    }

    fun setType(type: Int): WayPointBuilder {
        this.type = type
        return this
    }

    fun getSpeed(): Double {
        return speed
    }

    fun setSpeed(speed: Double): WayPointBuilder {
        this.speed = speed
        return this
    }

    fun getHeight(): Double {
        return height
    }

    fun setHeight(height: Double): WayPointBuilder {
        this.height = height
        return this
    }

    fun getHeightType(): Int {
        return heightType
    }

    fun setHeightType(heightType: Int): WayPointBuilder {
        this.heightType = heightType
        return this
    }

    fun getHeadType(): Int {
        return headType
    }

    fun setHeadType(headType: Int): WayPointBuilder {
        this.headType = headType
        return this
    }

    fun getAvoid(): Int {
        return avoid
    }

    fun setAvoid(avoid: Int): WayPointBuilder {
        this.avoid = avoid
        return this
    }

    fun getSpray(): Int {
        return spray
    }

    fun setSpray(spray: Int): WayPointBuilder {
        this.spray = spray
        return this
    }

    fun getParam0(): Int {
        return param0
    }

    fun setParam0(param0: Int): WayPointBuilder {
        this.param0 = param0
        return this
    }

    fun getParam1(): Int {
        return param1
    }

    fun setParam1(param1: Int): WayPointBuilder {
        this.param1 = param1
        return this
    }

    fun getParam2(): Int {
        return param2
    }

    fun setParam2(param2: Int): WayPointBuilder {
        this.param2 = param2
        return this
    }

    fun getParam3(): Int {
        return param3
    }

    fun setParam3(param3: Int): WayPointBuilder {
        this.param3 = param3
        return this
    }

    /**
     * Creates a new WayPoint on each call, so waypoints built from one builder share no object.
     * Only latitude and longitude come from latLng.
     */
    fun build(latLng: ILatLng): WayPoint {
        val wp = WayPoint()
        wp.ref_type = getRefType()
        wp.ref_index = getRefIndex()
        wp.type = getType()
        wp.headType = getHeadType()
        wp.avoid = getAvoid()
        wp.latitude = latLng.latitude
        wp.longitude = latLng.longitude
        wp.height = getHeight()
        wp.heightType = getHeightType()
        wp.speed = getSpeed()
        wp.spray = getSpray()
        wp.param0 = getParam0()
        wp.param1 = getParam1()
        wp.param2 = getParam2()
        wp.param3 = getParam3()
        return wp
    }

    /**
     * Builds with the stored values, then overwrites ref_type on this waypoint only. For example,
     * a builder holding refType 0 called with 2 yields a waypoint with ref_type 2, while later
     * build(latLng) calls still give 0.
     */
    fun build(latLng: ILatLng, refType: Int): WayPoint {
        val wp = build(latLng)
        wp.ref_type = refType
        return wp
    }
}
