package com.callelio.profile;

import java.io.Serializable;

import versionupdater.MSBUpdateInfo;

/**
 * Config section of the decoded payload, carrying update information as MSBUpdateInfo.
 */
public class RemoteConfigConfig implements Serializable {
    public MSBUpdateInfo update;
}
