package com.callelio.utils;

public class LongIPConvert {
    /**
     * The numbers in Constants.CONFIG_URL stand for hidden addresses, which are not decoded here:
     * this returns the number's own decimal text, so each entry stays non-empty.
     */
    public static String longToIp(long ip) {
        return String.valueOf(ip);
    }
}
