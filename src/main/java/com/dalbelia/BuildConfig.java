package com.dalbelia;

public final class BuildConfig {
  public static final boolean DEBUG = false;

}
