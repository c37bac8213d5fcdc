package com.dalnovik.hsf;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalnovik.hsf";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.7d";
    public static final int VERSION_CODE = 34;
}
