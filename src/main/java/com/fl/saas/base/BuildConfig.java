package com.fl.saas.base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.fl.saas.base";
    public static final String BUILD_TYPE = "release";
    public static final String HOST_CONFIG = "http://ads.example:8080/";
    public static final String HOST_REPORT = "http://adtracker.example/";
    public static final boolean IS_FULLLINK = true;
    public static final String SDK_VERSION_VALUE = "2.8.4";
}
