package com.taltabex.studio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taltabex.songtree";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "songtree_release";
  public static final int VERSION_CODE = 1400401024;
  public static final String VERSION_NAME = "1.4.1";
}
