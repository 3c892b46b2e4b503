package com.dalnetix.providerchina;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalnetix.providerchina";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "product";
    public static final int VERSION_CODE = 509;
    public static final String VERSION_NAME = "5.0.9";
    public static final Integer build_Type = 1;
}
