package com.ixleria.english.donutabc.pad;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.ixleria.english.donutabc.pad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PC";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "4.3";
  public static final boolean LOG_DEBUG = false;
  public static final String GIT_H = "'8e1c2e1'";
  public static final String GIT_AN = "'builder'";
  public static final String GIT_CD = "'Fri Nov 4 10:12:54 2016 +0800'";
}
