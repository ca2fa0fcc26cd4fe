package com.ralranix.agri.operation.base.model.uav

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

/**
 * Classifies flight-controller serial numbers by prefix and maps models and numeric product types
 * to display strings. The family checks isP20, isP30 and isXP test two-digit codes, and the year
 * constants extend them, so P20_2019_CN is "2161" and P30_2019_JP is "554". getModel() narrows an
 * SN to a known code, and getModelString() turns that code into text. getProductType() and
 * isMatchModelAndProduct() relate SNs to the FC_PRODUCT_TYPE numbers. Anything unrecognised ends
 * in the FC code or an unknown-type string.
 */
object UavModelUtil {

    const val FC = "FC"
    const val FC_PPP = "PPP"

    const val P20 = "21"
    const val P30 = "55"
    const val XP = "77"

    const val P20_2019_CN = "${P20}61"
    const val P20_2019_PRO_CN = "${P20}62"
    const val P20_2019_PRO_EN = "${P20}71"
    const val P20_2020 = "${P20}64"

    const val P30_2019_CN = "${P30}12"
    const val P30_2019_PRO_CN = "${P30}21"
    const val P30_2019_JP = "${P30}4"
    const val P30_2019_EN = "${P30}31"
    const val P30_2020 = "${P30}14"

    const val XP_2020 = "${XP}11"
    const val XP_2020_PRO = "${XP}12"

    const val FC_PRODUCT_TYPE_P20_2019 = 5
    const val FC_PRODUCT_TYPE_P30_2019 = 6
    const val FC_PRODUCT_TYPE_XMISSION = 7
    const val FC_PRODUCT_TYPE_XP_2020 = 8

    fun isModel(sn: String, model: String): Boolean {
        return sn.startsWith(model)
    }

    /**
     * Types not listed, such as FC_PRODUCT_TYPE_XMISSION (7), get the formatted unknown string
     * carrying the number.
     */
    fun getProductTypeString(productType: Int): String {
        return when (productType) {
            FC_PRODUCT_TYPE_P20_2019 -> "P20 2019/2020"
            FC_PRODUCT_TYPE_P30_2019 -> "P30 2019/2020"
            FC_PRODUCT_TYPE_XP_2020 -> "XP2020"
            else -> Res.getString(R.string.common_unknown_0x, productType)
        }
    }

    /**
     * Returns the bare two-digit family code, while getMajorModel() returns a family name. Both
     * fall back to FC.
     */
    fun getModelOfPx(sn: String): String {
        return if (isP20(sn)) {
            P20
        } else if (isP30(sn)) {
            P30
        } else if (isXP(sn)) {
            XP
        } else {
            FC
        }
    }

    fun getMajorModel(sn: String): String {
        return if (isP20(sn)) {
            "P20"
        } else if (isP30(sn)) {
            "P30"
        } else if (isXP(sn)) {
            "XP"
        } else {
            FC
        }
    }

    fun isP20(sn: String): Boolean {
        return sn.startsWith(P20)
    }

    fun isP30(sn: String): Boolean {
        return sn.startsWith(P30)
    }

    fun isXP(sn: String): Boolean {
        return sn.startsWith(XP)
    }

    fun isSeriesP(uavSn: String): Boolean {
        return isP20(uavSn) || isP30(uavSn) || isXP(uavSn)
    }

    /**
     * Accepts null and returns false for null or empty input. Every prefix tested here is four
     * digits long except P30_2019_JP ("554").
     */
    fun isSeries2019(sn: String?): Boolean {
        if (sn.isNullOrEmpty()) {
            return false
        }
        if (sn.startsWith(P20_2019_CN)) {
            return true
        }
        if (sn.startsWith(P20_2019_PRO_CN)) {
            return true
        }
        if (sn.startsWith(P20_2019_PRO_EN)) {
            return true
        }
        if (sn.startsWith(P30_2019_CN)) {
            return true
        }
        if (sn.startsWith(P30_2019_PRO_CN)) {
            return true
        }
        if (sn.startsWith(P30_2019_EN)) {
            return true
        }
        if (sn.startsWith(P30_2019_JP)) {
            return true
        }
        return false
    }

    /**
     * Unlike isSeries2019, this takes a non-null SN. "7711", "7712", "5514" and "2164" are the
     * only prefixes it accepts.
     */
    fun isSeries2020(sn: String): Boolean {
        if (sn.startsWith(XP_2020)) {
            return true
        }
        if (sn.startsWith(XP_2020_PRO)) {
            return true
        }
        if (sn.startsWith(P30_2020)) {
            return true
        }
        if (sn.startsWith(P20_2020)) {
            return true
        }
        return false
    }

    /**
     * The first branch that matches wins, and each family branch ends in its bare code, so "2171…"
     * returns "21" and "5599…" returns "55". The FC_PPP test is reached only for SNs outside all
     * three families, and any other SN gives FC.
     */
    fun getModel(sn: String?): String {
        if (sn.isNullOrEmpty()) {
            return FC
        }
        var model = FC
        if (isP20(sn)) {
            model = if (sn.startsWith(P20_2020)) {
                P20_2020
            } else if (sn.startsWith(P20_2019_PRO_CN)) {
                P20_2019_PRO_CN
            } else if (sn.startsWith(P20_2019_CN)) {
                P20_2019_CN
            } else {
                P20
            }
        } else if (isP30(sn)) {
            model = if (sn.startsWith(P30_2019_EN)) {
                P30_2019_EN
            } else if (sn.startsWith(P30_2019_JP)) {
                P30_2019_JP
            } else if (sn.startsWith(P30_2019_CN)) {
                P30_2019_CN
            } else if (sn.startsWith(P30_2019_PRO_CN)) {
                P30_2019_PRO_CN
            } else if (sn.startsWith(P30_2020)) {
                P30_2020
            } else {
                P30
            }
        } else if (isXP(sn)) {
            model = if (sn.startsWith(XP_2020)) {
                XP_2020
            } else if (sn.startsWith(XP_2020_PRO)) {
                XP_2020_PRO
            } else {
                XP
            }
        } else if (isTestFC(sn)) {
            model = FC_PPP
        }
        return model
    }

    /**
     * Test flight controllers have SNs starting with [FC_PPP].
     */
    fun isTestFC(sn: String?): Boolean {
        return sn != null && sn.startsWith(FC_PPP)
    }

    /**
     * Codes that no branch lists, such as "21", "77", P20_2020 or P20_2019_PRO_EN, fall to the
     * else branch and show the FC text. Both XP codes share one string.
     */
    fun getModelString(model: String?): String {
        return when (model) {
            FC_PPP -> return Res.getString(R.string.uav_model_fc_ppp)

            FC -> Res.getString(R.string.uav_model_fc)

            P20_2019_CN -> Res.getString(R.string.uav_model_p20_2019)

            P20_2019_PRO_CN -> Res.getString(R.string.uav_model_p20_2019_pro)

            P30 -> Res.getString(R.string.uav_model_p30)
            P30_2020 -> "P30 2020"
            P30_2019_CN -> Res.getString(R.string.uav_model_p30_2019)
            P30_2019_PRO_CN -> Res.getString(R.string.uav_model_p30_2019_pro)
            P30_2019_EN -> "P30 2019 EN"
            P30_2019_JP -> "P30 2019 JP"

            XP_2020 -> Res.getString(R.string.uav_model_p40_2020)
            XP_2020_PRO -> Res.getString(R.string.uav_model_p40_2020)
            else -> {
                Res.getString(R.string.uav_model_fc)
            }
        }
    }

    /**
     * Example: "2164…" with type 5 passes, because isP20 holds and the SN is in the 2020 series.
     * An XP SN needs a 2020 prefix, since no 2019 prefix starts with "77".
     */
    fun isMatchModelAndProduct(sn: String, productType: Int): Boolean {
        return when (productType) {
            FC_PRODUCT_TYPE_P20_2019 -> isP20(sn) && (isSeries2019(sn) || isSeries2020(sn))
            FC_PRODUCT_TYPE_P30_2019 -> isP30(sn) && (isSeries2019(sn) || isSeries2020(sn))
            FC_PRODUCT_TYPE_XP_2020 -> isXP(sn) && isSeries2020(sn)
            else -> false
        }
    }

    /**
     * 根据 sn 判断 px的 productType
     */
    fun getProductType(uavSn: String): Int {
        // A 2020 SN maps to the type of its family, so "2164…" gives the P20 type and "5514…" the
        // P30 type. An SN matching no year prefix falls back to the P30 type.
        return if (isSeries2019(uavSn)) {
            // Every 2019 prefix starts with "21" or "55", so this else branch only sees P30 SNs.
            if (isP20(uavSn)) {
                FC_PRODUCT_TYPE_P20_2019
            } else {
                FC_PRODUCT_TYPE_P30_2019
            }
        } else if (isSeries2020(uavSn)) {
            if (isP20(uavSn)) {
                FC_PRODUCT_TYPE_P20_2019
            } else if (isP30(uavSn)) {
                FC_PRODUCT_TYPE_P30_2019
            } else {
                FC_PRODUCT_TYPE_XP_2020
            }
        } else {
            FC_PRODUCT_TYPE_P30_2019
        }
    }

    /**
     * Overload on the numeric product type: 5, 6 and 8 give true, and any other value, including
     * 7, gives false.
     */
    fun isSeriesP(productType: Int): Boolean {
        return when (productType) {
            FC_PRODUCT_TYPE_P20_2019 -> return true

            FC_PRODUCT_TYPE_P30_2019 -> return true

            FC_PRODUCT_TYPE_XP_2020 -> return true

            else -> {
                return false
            }
        }
    }
}
