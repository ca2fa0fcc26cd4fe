/*
 * Turns raw numbers reported for a data link into text and icons for display. It maps signal
 * strength to a drawable, country and network codes to a carrier label, a network-type code to a
 * mode name, and a status bit field to a localized status string. Every method is static and keeps
 * no state, and only the status method needs a Context, to read string resources.
 */
package com.ralranix.agri.mapping.utils;

import android.content.Context;

import com.ralranix.agri.mapping.R;

public class XLinkContentHelper {

    /**
     * The bands are: at most 0 gives signal_0, 1 to 7 gives 1, 8 to 15 gives 2, 16 to 24 gives 3
     * (24 is included), 25 to 31 gives 4, and 32 or more gives the error icon. For example, 24
     * gives signal_3 and 25 gives signal_4.
     */
    public static int rssiIcon(int rssi) {
        if (rssi <= 0) {
            return R.drawable.mapping_ic_signal_0;
        } else if (rssi < 8) {
            return R.drawable.mapping_ic_signal_1;
        } else if (rssi < 16) {
            return R.drawable.mapping_ic_signal_2;
        } else if (rssi <= 24) {
            return R.drawable.mapping_ic_signal_3;
        } else if (rssi < 32) {
            return R.drawable.mapping_ic_signal_4;
        } else {
            return R.drawable.mapping_ic_signal_err;
        }
    }

    public static String networkNameToString(int mcc, int mnc) {
        // Any country code other than 460 is shown raw, so mcc 310 with mnc 260 gives "310/260".
        // Under 460, several network codes share one fixed carrier label, and any unlisted code
        // gets a fallback label.
        if (mcc != 460) {
            return mcc + "/" + mnc;
        } else {
            switch (mnc) {
                case 0:
                case 2:
                case 7:
                    return "中国移动";
                case 1:
                case 6:
                    return "中国联通";
                case 3:
                case 5:
                case 11:
                    return "中国电信";
                case 20:
                    return "中国铁通";
                default:
                    return "未知运营商";
            }
        }
    }

    public static String networkModeToString(int networkType) {
        String networkMode;
        // Codes 8 and 16 both give "4G". Any code not listed comes back as its decimal text, so 17
        // gives "17".
        switch (networkType) {
            case 0:
                networkMode = "NO-SERVICE";
                break;
            case 1:
                networkMode = "GSM";
                break;
            case 2:
                networkMode = "GPRS";
                break;
            case 3:
                networkMode = "EDGE";
                break;
            case 4:
                networkMode = "WCDMA";
                break;
            case 5:
                networkMode = "HSDPA";
                break;
            case 6:
                networkMode = "HSUPA";
                break;
            case 7:
                networkMode = "HSPA";
                break;
            case 8:
            case 16:
                networkMode = "4G";
                break;
            case 9:
                networkMode = "3G";
                break;
            case 10:
                networkMode = "TDS-HSDPA";
                break;
            case 11:
                networkMode = "TDS-HSUPA";
                break;
            case 12:
                networkMode = "TDS-HSPA";
                break;
            case 13:
                networkMode = "CDMA";
                break;
            case 14:
                networkMode = "EVDO";
                break;
            case 15:
                networkMode = "HYBRID";
                break;
            default:
                networkMode = String.valueOf(networkType);
                break;
        }
        return networkMode;
    }

    /**
     * Bit 5 chooses which bit means connected: bit 0 when bit 5 is clear, bit 6 when it is set. In
     * both cases bit 3 means the connection failed, and anything else means no network. For
     * example, 0x61 gives ok, 0x28 gives connect_fail, and 0x21 gives no_net because bit 0 is
     * ignored once bit 5 is set.
     */
    public static String networkStatusToString(Context context, int status) {
        String ret;
        if (((status >> 5) & 0x01) == 0) {
            if ((status & 0x01) == 1) {
                ret = context.getString(R.string.mapping_data_link_network_status_ok);
            } else if (((status >> 3) & 0x01) == 1) {
                ret = context.getString(R.string.mapping_data_link_network_status_connect_fail);
            } else {
                ret = context.getString(R.string.mapping_data_link_network_status_no_net);
            }
        } else {
            if (((status >> 6) & 0x01) == 1) {
                ret = context.getString(R.string.mapping_data_link_network_status_ok);
            } else if (((status >> 3) & 0x01) == 1) {
                ret = context.getString(R.string.mapping_data_link_network_status_connect_fail);
            } else {
                ret = context.getString(R.string.mapping_data_link_network_status_no_net);
            }
        }
        return ret;
    }

}
