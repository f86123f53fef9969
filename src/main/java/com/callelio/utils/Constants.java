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
        // The proxy profile that ProxyProfile.initProxyProfile writes and the proxy runner reads
        public static final String isAuth = "isAuth";
        public static final String proxy = "proxy";
        public static final String remotePort = "remotePort";
        public static final String sitekey = "sitekey";
        public static final String localPort = "localPort";
        public static final String encMethod = "encMethod";
        public static final String profileId = "profileId";
        // The bypass-... name the main screen keeps for the proxy runner
        public static final String route = "route";
    }
}
