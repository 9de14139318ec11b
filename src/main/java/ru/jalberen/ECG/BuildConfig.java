package ru.jalberen.ECG;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.jalberen.ECG";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final String PROVIDER_AUTHORITY_PREFIX = "ru.jalberen";
  public static final String PROVIDER_AUTHORITY_SUFFIX = "";
}
