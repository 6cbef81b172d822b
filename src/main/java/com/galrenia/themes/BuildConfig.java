package com.galrenia.themes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "seashore.road.themes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "V5SeashoreRoad";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  public static final String IDENTIFIER = "211266389";
}
