package com.elrario.uniplugin.reader;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.elrario.uniplugin.reader";
  public static final String BUILD_TYPE = "debug";
}
