/*
 * Reads a JSON envelope and returns null on a parse error, a null result or status 0. Otherwise it
 * Base64-decodes the envelope's data field and parses the result as remote config.
 */
package com.callelio.config;

import android.util.Base64;

import com.google.gson.Gson;
import com.callelio.profile.RemoteConfigData;
import com.callelio.profile.RemoteConfigInfo;

public class ConfigParser {
    static public RemoteConfigData parse(String data) {
        Gson gson = new Gson();
        RemoteConfigInfo rci;
        try {
            rci = gson.fromJson(data, RemoteConfigInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (null == rci)
            return null;


        if (rci.status == 0) {
            return null;
        } else {
            // Failures in this decode or parse go to the caller instead of returning null.
            return gson.fromJson(new String(Base64.decode(rci.data, Base64.DEFAULT)), RemoteConfigData.class);
        }
    }
}
