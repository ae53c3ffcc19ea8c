/*
 * Pairs one query key with its value in public mutable fields; neither field is checked for null.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * One query parameter.
 */
public class HttpProperty {
    public String key;
    public String value;

    public HttpProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
