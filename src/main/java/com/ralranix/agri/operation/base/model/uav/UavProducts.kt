/*
 * Builds a ProductDesc from a serial number by prefix tests. fromSN() first sets edition STD and
 * region CN, then checks the "21", "55" and "77" families. Within each family the sub-prefix
 * checks are separate ifs whose prefixes do not overlap, so at most one of them adds model, year
 * and any PRO edition or EN/JP region. An SN with a family prefix but no known sub-prefix gets
 * series and type with an empty model and year. An unknown SN keeps only sn, STD and CN.
 */
package com.ralranix.agri.operation.base.model.uav

class UavProducts {

    /**
     * All fields are strings and default to empty, so year holds the text "2019" or "2020" rather
     * than a number.
     */
    class ProductDesc {
        var series: String = ""

        /**
         * 产品类型，P10/P20/P30/XP
         */
        var type: String = ""

        /**
         * 销售型号
         */
        var model: String = ""

        /**
         * 版本：STD/PRO
         */
        var edition: String = ""

        /**
         * 地区：CN/EN/JP
         */
        var region: String = ""

        /**
         * 年份
         */
        var year: String = ""

        var sn: String = ""
    }

    companion object {

        const val SERIES_P = "P"
        const val SERIES_M = "M"

        const val TYPE_P10 = "P10"
        const val TYPE_P20 = "P20"
        const val TYPE_P30 = "P30"
        const val TYPE_XP = "XP"

        const val MODEL_P20_2019 = "P20_2019"
        const val MODEL_P30_2019 = "P30_2019"
        const val MODEL_P20_2020 = "P20_2020"
        const val MODEL_P30_2020 = "P30_2020"
        const val MODEL_XP_2020 = "XP_2020"

        const val EDITION_STD = "STD"
        const val EDITION_PRO = "PRO"

        const val REGION_CN = "CN"
        const val REGION_EN = "EN"
        const val REGION_JP = "JP"

        fun fromSN(sn: String): ProductDesc {
            val desc = ProductDesc()
            desc.sn = sn
            desc.edition = EDITION_STD
            desc.region = REGION_CN

            // Example: "2171…" yields series P, type P20, model P20_2019, edition STD, region EN
            // and year "2019".
            if (sn.startsWith("21")) {
                desc.series = SERIES_P
                desc.type = TYPE_P20
                if (sn.startsWith("2161")) {
                    desc.model = MODEL_P20_2019
                    desc.year = "2019"
                }
                if (sn.startsWith("2162")) {
                    desc.model = MODEL_P20_2019
                    desc.edition = EDITION_PRO
                    desc.year = "2019"
                }
                if (sn.startsWith("2164")) {
                    desc.model = MODEL_P20_2020
                    desc.year = "2020"
                }
                if (sn.startsWith("2171")) {
                    desc.model = MODEL_P20_2019
                    desc.region = REGION_EN
                    desc.year = "2019"
                }
            }
            if (sn.startsWith("55")) {
                desc.series = SERIES_P
                desc.type = TYPE_P30
                if (sn.startsWith("5512")) {
                    desc.model = MODEL_P30_2019
                    desc.year = "2019"
                }
                if (sn.startsWith("5521")) {
                    desc.model = MODEL_P30_2019
                    desc.edition = EDITION_PRO
                    desc.year = "2019"
                }
                if (sn.startsWith("5531")) {
                    desc.model = MODEL_P30_2019
                    desc.region = REGION_EN
                    desc.year = "2019"
                }
                // This three-digit prefix covers every "554x" SN, and all of them become Japanese
                // 2019 P30s.
                if (sn.startsWith("554")) {
                    desc.model = MODEL_P30_2019
                    desc.region = REGION_JP
                    desc.year = "2019"
                }
                if (sn.startsWith("5514")) {
                    desc.model = MODEL_P30_2020
                    desc.year = "2020"
                }
            }
            // XP SNs only reach 2020 models, as STD or PRO, and their region stays CN.
            if (sn.startsWith("77")) {
                desc.series = SERIES_P
                desc.type = TYPE_XP
                if (sn.startsWith("7711")) {
                    desc.model = MODEL_XP_2020
                    desc.year = "2020"
                }
                if (sn.startsWith("7712")) {
                    desc.model = MODEL_XP_2020
                    desc.edition = EDITION_PRO
                    desc.year = "2020"
                }
            }
            return desc
        }
    }
}
