package com.pelnerex.ai.face.recognition;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.pelnerex.ai.face.recognition";
  // Fields from build type: release
  public static final String FACE_RECOGNITION_SDK_VERSION = "1.0.2";
}
