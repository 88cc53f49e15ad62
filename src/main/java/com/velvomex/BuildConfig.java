package com.velvomex;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fleetgo.driver";
    public static final String APP_NAME = "Fleetgo";
    public static final String BUILD_TYPE = "release";
    public static final String COMPANY_ID = "27";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "fleetgo";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "1.0.27";

    public BuildConfig() {
    }
}
