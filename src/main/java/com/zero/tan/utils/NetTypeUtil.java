/*
 * Asks NetUtil for the current network type on every call and returns the matching TrackerContans
 * code; nothing is kept between calls.
 */
package com.zero.tan.utils;

import com.transsion.core.utils.NetUtil;
import com.zero.tan.constants.TrackerContans;

public class NetTypeUtil {
    // maps the NetUtil network type to the tracking net_type code
    public static int getNetType() {
        // Five reported values map one to one; any other value falls to net_type.defult, so an
        // unlisted type never throws.
        switch (NetUtil.getNetworkType()) {
            case -101:
                return TrackerContans.net_type.net_type_wifi;
            case 0:
                return TrackerContans.net_type.net_type_unknown;
            case 1:
                return TrackerContans.net_type.net_type_2G;
            case 2:
                return TrackerContans.net_type.net_type_3G;
            case 3:
                return TrackerContans.net_type.net_type_4G;
            default:
                return TrackerContans.net_type.defult;
        }
    }
}
