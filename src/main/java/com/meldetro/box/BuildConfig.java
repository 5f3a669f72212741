package com.meldetro.box;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.meldetro.box";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GEMINI_API_KEY = "MY_GEMINI_API_KEY";
  // The channel server: the stub in stubs/ listens here on this machine.
  public static final String API_BASE_URL = "http://localhost:8080/";
}
