/*
 * Keeps process-wide settings in static fields that are read and changed through static getters
 * and setters, with no instances. Defaults are jsVersion "1", production "test", and empty strings
 * for bucAppName and jsPlatform; a setter replaces the value for every caller.
 */
package com.alibaba.rock.common;

public class Environment {
    private static String jsVersion = "1";

    private static String production = "test";
    private static String bucAppName = "";
    private static String jsPlatform = "";

    public static void setJsVersion(String version) {
        Environment.jsVersion = version;
    }

    public static String getJsVersion() {
        return jsVersion;
    }

    public static String getProduction() {
        return production;
    }

    public static void setProduction(String production) {
        Environment.production = production;
    }

    public static String getBucAppName() {
        return bucAppName;
    }

    public static void setBucAppName(String bucAppName) {
        Environment.bucAppName = bucAppName;
    }

    public static String getJsPlatform() {
        return jsPlatform;
    }

    public static void setJsPlatform(String jsPlatform) {
        Environment.jsPlatform = jsPlatform;
    }

}
