package com.fenvitor.player.radioespn980;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.newsapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int VERSION_CODE = 400451;
  public static final String VERSION_NAME = "4.0.4";
}
