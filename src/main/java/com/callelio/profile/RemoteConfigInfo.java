package com.callelio.profile;

import java.io.Serializable;

/**
 * Outer JSON envelope: a nonzero status means data holds Base64-encoded RemoteConfigData JSON.
 */
public class RemoteConfigInfo implements Serializable {
    public int status;
    public String data;
}
