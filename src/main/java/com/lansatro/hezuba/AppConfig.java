/*
 * Compile-time build constants: application id, release build type, debug off, distribution
 * channel, version code 210 with name 2.1.0, and update checks disabled.
 */
package com.lansatro.hezuba;

public final class AppConfig {

  public static final String APPLICATION_ID = "com.lansatro.hezuba";
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
  public static final String  CHANNEL = "huawei";

  public static final int VERSION_CODE = 210;
  public static final String VERSION_NAME = "2.1.0";

  public static final boolean ENABLE_UPDATE_CHECK = false;
}
