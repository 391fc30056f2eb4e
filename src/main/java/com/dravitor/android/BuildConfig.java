package com.dravitor.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.getrxpatient.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "patientproduction";
  public static final int VERSION_CODE = 1038;
  public static final String VERSION_NAME = "1.0.46.0";
}
