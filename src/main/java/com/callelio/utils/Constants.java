package com.callelio.utils;

public class Constants {
    // Config Url
    public static final boolean DEBUG = false;
    /**
     * Two consecutive numeric addresses, converted by LongIPConvert.longToIp when the class loads.
     */
    public static final String[] CONFIG_URL = new String[] {
        "http://" + LongIPConvert.longToIp(3405832705L) + "/mobile",
        "http://" + LongIPConvert.longToIp(3405832706L) + "/mobile"
    };

    // Keys
    public static class Key {
        public static final String CONFIG_URL = "KEY_CONFIG_URL";
        public static final String LOCAL_COUNTRY = "LOCAL_COUNTRY";
    }
}
