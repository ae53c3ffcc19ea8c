package com.zero.tan.constants;

/**
 * Groups the SDK's int codes into nested holder classes: ad source, native flags, material, web
 * view handling, show mode, native data and image asset types, and ad types. RequestBuilder reads
 * AdType, ImgType and DataType when it builds requests.
 */
public class Type {

    /**
     * This holder shares its name with the deprecated AdSource enum in this package. Which one a
     * file uses depends on its import.
     */
    public static class AdSource {
        public static final int AD_SELF        = 3;
    }

    public static class NativeGroupFlags {
        public static final int FLAG_NO_CACHE_IMAGE = 0;
        public static final int FLAG_CACHE_IMAGE = 1;

        public static final int FLAG_RETURN_ONE_BY_ONE = 2;
    }

    public static class MatType {
        /**
         * Unknown is -1, outside the 1 to 4 range of the known material types.
         */
        public final static int MAT_UNKNOW     = -1;

        public final static int MAT_IMAGE      = 1;

        public final static int MAT_TEXT       = 2;

        public final static int MAT_IMAGE_TEXT = 3;

        public final static int MAT_HTML       = 4;
    }

    public static class WebViewFlag {
        public final static int WEBVIEW_CHROME = 0;
        public final static int WEBVIEW_SELF = 1;
        public final static int WEBVIEW_DEEPLINK = 2;
        public final static int OPEN_GOOGLE_PLAY = 3;
    }

    /**
     * Wrap content is 1 even though it is listed last; the values are not in declaration order.
     */
    public static class AdShowType {
        public static final int AD_SHOW_TYPE_CENTER_INSIDE = 2;
        public static final int AD_SHOW_TYPE_CENTER_CROP = 3;
        public static final int AD_SHOW_TYPE_WRAP_CONTENT = 1;
    }

    /**
     * RequestBuilder sends both of these as data asset types in every native request.
     */
    public static class DataType {
        public static final int DESC1 = 2;
        public static final int DESC2 = 10;
    }

    public static class ImgType {
        /**
         * RequestBuilder asks for ICON, MAIN and GRAPHICS images by these values, so changing them
         * changes requests.
         */
        public static final int ICON = 1;
        /**
         * LOGO is the one image type that RequestBuilder never requests.
         */
        public static final int LOGO = 2;
        public static final int MAIN = 3;
        public static final int GRAPHICS = 4;
    }

    /**
     * RequestBuilder switches on these values. BANNER and INTERSTITIAL get a banner object, and
     * NATIVE and SPLASH_NATIVE get native assets. ENTIRE and VIDEO get neither and carry only the
     * impression ext.
     */
    public static class AdType {
        public static final int BANNER = 1;
        public static final int INTERSTITIAL = 2;
        public static final int SPLASH_NATIVE = 3;
        public static final int NATIVE = 4;
        public static final int ENTIRE = 5;
        public static final int VIDEO = 6;
    }
}
