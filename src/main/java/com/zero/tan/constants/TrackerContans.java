/*
 * Groups tracking codes into nested interfaces, whose fields are implicitly public static final.
 * Platform and status codes are strings, while data-source and network codes are ints.
 */
package com.zero.tan.constants;

public class TrackerContans {
    public interface platform_type {
        String self = "0";
        String admob = "1";
        String fb = "2";
        String start_app = "3";
    }

    public interface self_ad_data_type {
        int request = 2;
        int cache = 1;
    }

    public interface third_status_code {
        String success = "200";
        String empty_fill = "1001";
    }

    /**
     * Unknown is 2, which sits between wifi and 2G, so the codes are not ordered by speed. defult
     * 0 is distinct from unknown.
     */
    public interface net_type {
        int net_type_wifi = 1;
        int net_type_2G = 3;
        int net_type_3G = 4;
        int net_type_4G = 5;
        int net_type_unknown = 2;
        int defult = 0;
    }

    public interface self_result_status_code {
        String success = "200";
        String empty_fill = "1001";
    }
}
