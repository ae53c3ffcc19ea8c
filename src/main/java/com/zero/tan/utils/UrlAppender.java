/*
 * Adds key-value query parameters to a URL as plain text, with no encoding.
 */
package com.zero.tan.utils;

import com.zero.tan.data.remote.bean.request.HttpProperty;

import java.util.ArrayList;

public class UrlAppender {

    /**
     * Entries with a null key are skipped, and a null value leaves "key=". For example, "a/x" with
     * (k1,v1) and (k2,null) gives "a/x?k1=v1&k2=". A null or empty list returns the URL unchanged.
     */
    public static String appendParams(String url, ArrayList<HttpProperty> httpProperties) {
        if (httpProperties != null && !httpProperties.isEmpty()) {
            String updateUrl = url;
            for (HttpProperty property : httpProperties) {
                if (property.key == null) {
                    continue;
                }
                // The separator is re-checked on every pass, so the first added parameter gets "?"
                // and later ones get "&".
                if (!updateUrl.contains("?")) {
                    updateUrl = updateUrl + "?";
                } else {
                    updateUrl = updateUrl + "&";
                }
                if (property.value == null) {
                    updateUrl = updateUrl + property.key + "=";
                } else {
                    updateUrl = updateUrl + property.key + "=" + property.value;
                }
            }
            return updateUrl;
        }
        return url;
    }
}
