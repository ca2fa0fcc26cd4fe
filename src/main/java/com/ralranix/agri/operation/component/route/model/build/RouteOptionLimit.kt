/*
 * Gson-mapped bounds for route height, speed and spray options, plus an enabled flag. Heights
 * default to 0, speed to 5–8 and spray to 300–600, and nothing here checks that a minimum is below
 * its maximum.
 */
package com.ralranix.agri.operation.component.route.model.build

import com.google.gson.annotations.SerializedName

class RouteOptionLimit {
    @SerializedName("enabled")
    var isEnabled = false

    @SerializedName("height_limit_max")
    var heightLimitMax = 0.0

    @SerializedName("height_limit_min")
    var heightLimitMin = 0.0

    @SerializedName("speed_limit_min")
    var speedLimitMin = 5.0

    @SerializedName("speed_limit_max")
    var speedLimitMax = 8.0

    @SerializedName("spray_limit_min")
    var sprayLimitMin = 300.0

    @SerializedName("spray_limit_max")
    var sprayLimitMax = 600.0
}
