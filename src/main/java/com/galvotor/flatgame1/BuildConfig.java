package com.galvotor.flatgame1;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
