package com.zero.ta.common.constant;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Both fields are final, so the shared static instances below can be handed to any caller without
 * being changed. There is no explicit serialVersionUID, so the JVM derives one from the class
 * shape, and adding or removing members changes it.
 */
public class TaErrorCode implements Serializable {
    public static final int SUCCESS_CODE = 200;
    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;
    public static final int SERVER_ERROR_CODE = 2000;
    public static final int INTERNAL_ERROR_CODE = 2001;
    public static final int MEDIATION_ERROR_CODE = 3001;
    public static final int INVALID_REQUEST_CODE = 4001;
    public static final int INVALID_URL_CODE = 5001;
    public static final int INVALID_URL_AdITEM = 5002;
    public static final int UNKNOWN_ERROR_CODE = -1;
    public static final int NO_AD_CODE = 5002;
    public static final int NO_PLATFORM_CODE = 5003;
    public static final int SENSITIVE_ERROR_CODE = 5004;
    public static final int REGISTER_VIEW_ERROR_CODE = 5005;
    public static final int REQUEST_TIMEOUT_CODE = -2;
    public static final int UNEXPECTED_REQUEST_CODE = -3;
    public static final int ADMEDIA_NO_FILL_CODE = -4;
    public static final int SELF_ERROR_CODE = -101;
    public static final int ADLOADER_IS_NULL = -102;
    public static final int PLATFORM_NOT_EXIT = -103;

    public static final int SPLASH_AD_EXPIRED = -106;
    public static final int SPLASH_AD_NO_CACHED = -107;

    public static final int SELF_AD_BE_FILTER_CODE = -999;

    //NETWORK_ERROR(1000): Indicates that there's a network error.
    public static final TaErrorCode NETWORK_ERROR = new TaErrorCode(NETWORK_ERROR_CODE, "Network Error");

    //NO_FILL(1001): Occurs when there's no advertisement to respond to an ad request.
    public static final TaErrorCode NO_FILL = new TaErrorCode(NO_FILL_ERROR_CODE, "No Fill");

    //LOAD_TOO_FREQUENTLY(1002): Ad was re-loaded too frequently
    public static final TaErrorCode LOAD_TOO_FREQUENTLY = new TaErrorCode(LOAD_TOO_FREQUENTLY_ERROR_CODE, "Ad was re-loaded too frequently");

    //SERVER_ERROR(2000): Indicates a server error.
    public static final TaErrorCode SERVER_ERROR = new TaErrorCode(SERVER_ERROR_CODE, "Server Error");

    //INTERNAL_ERROR(2001): Indicates an internal error.
    public static final TaErrorCode INTERNAL_ERROR = new TaErrorCode(INTERNAL_ERROR_CODE, "Internal Error");

    //MEDIATION_ERROR(3001): Indicates a mediation error.
    public static final TaErrorCode MEDIATION_ERROR = new TaErrorCode(MEDIATION_ERROR_CODE, "Mediation Error");

    //ERROR_CODE_INVALID_REQUEST(4001): Indicates an invalid request.
    public static final TaErrorCode ERROR_CODE_INVALID_REQUEST = new TaErrorCode(INVALID_REQUEST_CODE, "Invalid request");

    //INVALID_URL: Invalid url.
    public static final TaErrorCode INVALID_URL = new TaErrorCode(INVALID_URL_CODE, "Invalid url.");
    public static final TaErrorCode UNKNOWN_ERROR = new TaErrorCode(UNKNOWN_ERROR_CODE, "Unkown error.");

    //REGISTER_VIEW_ERROR: Registering the view failed.
    public static final TaErrorCode REGISTER_VIEW_ERROR = new TaErrorCode(REGISTER_VIEW_ERROR_CODE, "register view error");

    //NO_AD: No ad to show, the ad view should be set gone.
    public static final TaErrorCode NO_AD = new TaErrorCode(NO_AD_CODE, "no ad show, set visible gone");

    //NO_PLATFORM: No matching ad platform
    public static final TaErrorCode NO_PLATFORM = new TaErrorCode(NO_PLATFORM_CODE, "no match a platform.");

    //SENSITIVE_ERROR: This status is used when ad is sensitive
    public static final TaErrorCode SENSITIVE_ERROR = new TaErrorCode(SENSITIVE_ERROR_CODE, "Sensitive AD");

    //REQUEST_TIMEOUT: The request timed out
    public static final TaErrorCode REQUEST_TIMEOUT = new TaErrorCode(REQUEST_TIMEOUT_CODE, "Request timeout.");

    /**
     * The message is fixed text, whatever stream actually ended.
     */
    public static final TaErrorCode UNEXPECTED_REQUEST = new TaErrorCode(UNEXPECTED_REQUEST_CODE, "unexpected end of stream on Connection.");

    //ADMEDIA_NO_FILL: Admedia can not provide an ad to this device.
    public static final TaErrorCode ADMEDIA_NO_FILL = new TaErrorCode(ADMEDIA_NO_FILL_CODE, "Admedia can not provide ad to this device, please contact the ad manager.");

    public static final TaErrorCode ADMOB_ADLOADER_IS_NULL = new TaErrorCode(ADLOADER_IS_NULL, "admob adLoader is null.");
    public static final TaErrorCode PLATFORM_IS_NOT_EXIT = new TaErrorCode(PLATFORM_NOT_EXIT, "ad platform is not exit.");

    public static final TaErrorCode SELF_AD_BE_FILTER = new TaErrorCode(SELF_AD_BE_FILTER_CODE, "self ad be filter");

    //AD_EXPIRE: ad cached expired
    public static final TaErrorCode AD_EXPIRE = new TaErrorCode(SPLASH_AD_EXPIRED, "ad expired");

    public static final TaErrorCode AD_NO_CACHED = new TaErrorCode(SPLASH_AD_NO_CACHED, "no ad");

    /**
     * Error code for the ad error.
     */
    private final int errorCode;

    /**
     * Error message describing the ad error.
     */
    private final String errorMessage;

    /**
     * A null or empty message is replaced by "unknown error", so getErrorMessage() never returns
     * null or "".
     */
    public TaErrorCode(int errorCode, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "unknown error";
        }
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "TaErrorCode{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
