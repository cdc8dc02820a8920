package com.renvenia.russula;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.duxue123.android.primary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4028;
  public static final String VERSION_NAME = "2.2.2";
}
