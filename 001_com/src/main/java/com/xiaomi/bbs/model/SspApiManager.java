/*
 * Holds one constant: a base URL prefix ending in a slash.
 */
package com.xiaomi.bbs.model;

public class SspApiManager {

    public static final String URL_PREFIX = "http://pai.example/api/pai/";

}
