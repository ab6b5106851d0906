package com.norvatec.fileshare;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
