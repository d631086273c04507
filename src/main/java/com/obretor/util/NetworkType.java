package com.obretor.util;

/**
 * 网络类型
 */
public enum NetworkType {

    NOT_CONNECTED,

    WIFI_CONNECTED,

    MOBILE_2G_CONNECTED,

    MOBILE_3G_CONNECTED,

    MOBILE_4G_CONNECTED;

}
