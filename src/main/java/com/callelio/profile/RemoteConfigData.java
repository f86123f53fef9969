package com.callelio.profile;

import java.io.Serializable;

/**
 * Decoded Base64 payload of RemoteConfigInfo: proxy entry, country and config section.
 */
public class RemoteConfigData implements Serializable {
    public ProxyProfile proxy;
    public String country;
    public RemoteConfigConfig config;
}
