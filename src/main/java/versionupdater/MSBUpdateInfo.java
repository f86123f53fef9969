package versionupdater;

import java.io.Serializable;

/**
 * Gson target of RemoteConfigConfig.update: the newest version and where to download it.
 */
public class MSBUpdateInfo implements Serializable {
    public int versionCode;
    public String versionName;
    public String url;
}
