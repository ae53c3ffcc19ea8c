/*
 * Holds a process-wide mode value and maps it to the base URL of the ad API.
 */
package com.zero.tan.config;

public class ServerManager {


    /**
     * release environment
     */
    public static final int APP_RELEASE = 0;

    /**
     * test environment
     */
    public static final int TEST = 1;

    /**
     * develop environment
     */
    public static final int DEBUG = 2;
    public static final int DEBUG_90 = 3;
    public static final int TEST_90 = 4;


    /**
     * Defaults to release; the setter accepts any int without checking it.
     */
    private static int appMode = APP_RELEASE;

    public static int getAppModle() {
        return appMode;
    }

    public static void setAppModle(int appModle) {
        ServerManager.appMode = appModle;
    }

    public static String getServerUrl() {
        String serverUrl;
        // Any value outside the five constants, for example 7, falls to the default branch and
        // gets the release HTTPS URL. DEBUG_90 and TEST_90 both resolve to the same port-90
        // address.
        switch (getAppModle()) {
            case APP_RELEASE:
                serverUrl = "https://api.ads.example/tad/v2";
                break;
            case TEST:
                serverUrl = "http://test2.ads.example/tad/v2";
                break;
            case DEBUG:
                serverUrl = "http://dev.ads.example/tad/v2";
                break;
            case DEBUG_90:
                serverUrl = "http://dev.ads.example:90/tad/v2";
                break;
            case TEST_90:
                serverUrl = "http://dev.ads.example:90/tad/v2";
                break;
            default://release environment
                serverUrl = "https://api.ads.example/tad/v2";
                break;
        }
        return serverUrl;
    }
}
