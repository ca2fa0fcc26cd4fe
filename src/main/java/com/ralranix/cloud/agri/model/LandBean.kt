/*
 * Holds one land's geometry as mutable beans whose snake_case names follow the stored JSON keys.
 * The land carries five lists of shapes (bounds, records, obstacles, no-spray areas, markers).
 * Each shape pairs a list of PointBean vertices with its own extends object, while the land-wide
 * route settings live in Extends. Every list and nested object starts empty rather than null.
 */
package com.ralranix.cloud.agri.model

/**
 * A land's full geometry as the Agri API stores it (the "gis" JSON): boundaries, records,
 * obstacles, no-spray areas, markers and the route settings under extends.
 */
class LandBean {
    var version: Int = 0
    var id: Long = 0
    var guid: String = ""
    var name: String = ""
    var create_at: Long = 0
    var user_uid: String = ""
    var tags: MutableList<String> = ArrayList()
    var type: Int = 0
    var source: Int = 0
    var bounds_area_size: Double = 0.0
    var extends: Extends = Extends()
    var bounds: MutableList<BoundBean> = ArrayList()
    var records: MutableList<RecordBean> = ArrayList()
    var obstacles: MutableList<ObstacleBean> = ArrayList()
    var nosprays: MutableList<NoSprayBean> = ArrayList()
    var markers: MutableList<MarkerBean> = ArrayList()

    /**
     * Land-wide route settings: spray width, the three safe distances, and the direct-line and
     * reference-line points.
     */
    class Extends {
        var modify_at: Long = 0
        var spray_width: Double = 0.0
        var bound_safe_distance: Double = 0.0
        var obstacle_bound_safe_distance: Double = 0.0
        var noSpray_bound_safe_distance: Double = 0.0
        // Private, so it is read and written only through the is_ and set_ functions below.
        private var spray_width_self_adjust: Boolean = false
        var directLine: MutableList<RefPointBean> = ArrayList()
        var reference_lines: MutableList<RefLineBean> = ArrayList()

        fun is_spray_width_self_adjust(): Boolean = spray_width_self_adjust

        fun set_spray_width_self_adjust(value: Boolean) {
            spray_width_self_adjust = value
        }
    }

    /**
     * Attached to a vertex through PointBean.basepoint, which defaults to null when a vertex has
     * none.
     */
    data class BaseBean(
        var accuracy: Int = 0,
        var alt: Double = 0.0,
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var base_id: Long = 0,
        var bs_id: Long = 0
    )

    /**
     * A data class, so equals compares all ten fields, including the nested basepoint by its own
     * data-class equality.
     */
    data class PointBean(
        var alt: Double = 0.0,
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var source: Int = 0,
        var alt_valid: Boolean = false,
        var alt_offset: Double = 0.0,
        var alt_type: Int = 0,
        var create_at: Long = 0,
        var create_by: String? = null,
        var basepoint: BaseBean? = null
    )

    data class RefPointBean(
        var alt: Double = 0.0,
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var type: Int = 0
    )

    /**
     * Reference lines reuse RefPointBean vertices with alt and type, whereas split lines hold only
     * lat and lng.
     */
    data class RefLineBean(
        var id: Int = 0,
        var type: Int = 0,
        var points: MutableList<RefPointBean> = ArrayList()
    )

    data class RegionPoint(
        var lat: Double = 0.0,
        var lng: Double = 0.0
    )

    data class SplitLineBean(
        var id: Int = 0,
        var points: MutableList<RegionPoint> = ArrayList()
    )

    /**
     * No defaults here, so both ends must be passed whenever one is built.
     */
    data class DirectLineBean(
        var start: RegionPoint,
        var end: RegionPoint
    )

    /**
     * isEnable starts true, so a new region counts as enabled until it is cleared.
     */
    data class SplitRegionBean(
        var id: Long = 0,
        var areaSize: Double = 0.0,
        var isEnable: Boolean = true,
        var directLine: DirectLineBean? = null,
        var points: MutableList<RegionPoint> = ArrayList(),
        var refLines: MutableList<RefLineBean> = ArrayList()
    )

    /**
     * A plain class rather than a data class, so BoundBean equality compares it by reference, and
     * copy() of a BoundBean shares the same instance.
     */
    class BoundExtends {
        var area_size: Double = 0.0
        var split_lines: MutableList<SplitLineBean> = ArrayList()
        var split_regions: MutableList<SplitRegionBean> = ArrayList()
    }

    data class BoundBean(
        var id: Long = 0,
        var name: String = "",
        var type: Int = 0,
        var extends: BoundExtends = BoundExtends(),
        var points: MutableList<PointBean> = ArrayList()
    )

    class Center {
        var alt: Double = 0.0
        var lat: Double = 0.0
        var lng: Double = 0.0
    }

    class RecordExtends {
        var area_size: Double = 0.0
        var length: Double = 0.0
        var radius: Double = 0.0
        var radius_offset: Double = 0.0
        var center: Center = Center()
    }

    /**
     * Only records use RecordExtends, with length, radius, radius offset and center; obstacles,
     * no-spray areas and markers carry area_size only.
     */
    data class RecordBean(
        var id: Long = 0,
        var name: String = "",
        var type: Int = 0,
        var extends: RecordExtends = RecordExtends(),
        var points: MutableList<PointBean> = ArrayList()
    )

    class AreaExtends {
        var area_size: Double = 0.0
    }

    /**
     * Same fields as NoSprayBean and MarkerBean; the three differ only in which LandBean list
     * holds them.
     */
    data class ObstacleBean(
        var id: Long = 0,
        var name: String = "",
        var type: Int = 0,
        var extends: AreaExtends = AreaExtends(),
        var points: MutableList<PointBean> = ArrayList()
    )

    data class NoSprayBean(
        var id: Long = 0,
        var name: String = "",
        var type: Int = 0,
        var extends: AreaExtends = AreaExtends(),
        var points: MutableList<PointBean> = ArrayList()
    )

    data class MarkerBean(
        var id: Long = 0,
        var name: String = "",
        var type: Int = 0,
        var extends: AreaExtends = AreaExtends(),
        var points: MutableList<PointBean> = ArrayList()
    )
}
