package com.jaldavex.hidok;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldavex.hidok";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rsics";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "1.9.22";
  public static final String linkUrl = "https://app-server.example/download";
  public static final String playStoreName = "HiDok Aplikasi, Cara berobat jaman now";
  public static final String shareMessage = "Download aplikasi HiDok dengan klik link di bawah :";
}
