/*
 * Lists three network kinds as constants: Mobile, WIFI and NOWAY.
 */
package com.sina.weibo.openapi;

public enum NetworkType {

    Mobile, WIFI, NOWAY;
}
