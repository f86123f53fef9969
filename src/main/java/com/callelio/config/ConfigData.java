/*
 * Plain holder for the config URL that Gson fills from JSON.
 */
package com.callelio.config;

public class ConfigData {
    public String config;
}
