package com.ixvibex.pocketwaiter;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixvibex.pocketwaiter";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "italyRch";
    public static final String FLAVOR_brand = "rch";
    public static final String FLAVOR_country = "italy";
    public static final int VERSION_CODE = 822000000;
    public static final String VERSION_NAME = "8.22.0";
}
