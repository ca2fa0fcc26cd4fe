/*
 * Decodes a serial number into model type, year, region, level and a display text by testing
 * string prefixes. from() runs one check per family prefix ("48", "21", "55", "77"), and these
 * cannot overlap, so at most one family applies. Within a family, the first matching sub-prefix
 * sets the details. An SN whose sub-prefix matches nothing gets only its type and keeps year 0,
 * region 0, level STANDARD and empty text. An SN with no known family prefix keeps every field at
 * its default except sn.
 */
package com.ralranix.agri.operation.base.model.uav

class UavModelInfo {

    companion object {

        /**
         * The setters are private, so these codes can be read from anywhere but changed only
         * inside this class.
         */
        var P10 = 10
            private set
        var P20 = 20
            private set
        var P30 = 30
            private set
        var P40 = 40
            private set

        /**
         * STANDARD equals the default value of level, so only the PRO branches ever set level.
         */
        val STANDARD = 0
        var PRO = 1
            private set

        var CHINA = 1
            private set
        var JAPAN = 2
            private set

        fun from(sn: String): UavModelInfo {
            val info = UavModelInfo()
            info.sn = sn

            if (sn.startsWith("48")) {
                info.type = P10
                if (sn.startsWith("481")) {
                    info.year = 2018
                    info.region = CHINA
                    info.text = "P10 2018"
                }
            }
            // The four-digit "2162", "2161" and "2164" checks come before "216", which would
            // otherwise catch them. For example, "2163…" falls through to "P20 2018".
            if (sn.startsWith("21")) {
                info.type = P20
                if (sn.startsWith("214")) {
                    info.year = 2017
                    info.region = CHINA
                    info.text = "P20 2017"
                } else if (sn.startsWith("215")) {
                    info.year = 2017
                    info.region = JAPAN
                    info.text = "P20 2017 JAPAN"
                } else if (sn.startsWith("2162")) {
                    info.year = 2019
                    info.region = CHINA
                    info.level = PRO
                    info.text = "P20 2019 PRO"
                } else if (sn.startsWith("2161")) {
                    info.year = 2019
                    info.region = CHINA
                    info.text = "P20 2019"
                } else if (sn.startsWith("2164")) {
                    info.year = 2020
                    info.region = CHINA
                    info.text = "P20 2020"
                } else if (sn.startsWith("216")) {
                    info.year = 2018
                    info.region = CHINA
                    info.text = "P20 2018"
                }
            }
            if (sn.startsWith("55")) {
                info.type = P30
                // "5512" and "5514" must come before "551". Otherwise they would take the 2019
                // year and PRO level set in the "551" branch.
                if (sn.startsWith("5512")) {
                    info.year = 2019
                    info.region = CHINA
                    info.text = "P30 2019"
                } else if (sn.startsWith("5514")) {
                    info.year = 2020
                    info.region = CHINA
                    info.text = "P30 2020"
                } else if (sn.startsWith("5521")) {
                    info.year = 2019
                    info.region = CHINA
                    info.level = PRO
                    info.text = "P30 2019 PRO"
                } else if (sn.startsWith("551")) {
                    info.year = 2019
                    info.region = CHINA
                    info.level = PRO
                    info.text = "P30 2019 PRO"
                }
            }
            // P40 SNs get only the type; year, region and text stay at their defaults.
            if (sn.startsWith("77")) {
                info.type = P40
            }
            return info
        }

    }

    // P10, P20, P30 or P40
    var type: Int = 0
    var sn: String = ""
    var year: Int = 0

    /**
     * CHINA or JAPAN
     */
    var region: Int = 0

    /**
     * PRO, STANDARD
     */
    var level: Int = 0

    var text: String = ""
}
