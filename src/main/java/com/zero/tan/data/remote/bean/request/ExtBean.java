package com.zero.tan.data.remote.bean.request;

/**
 * Request ext; carries no fields.
 */
public class ExtBean {

}
