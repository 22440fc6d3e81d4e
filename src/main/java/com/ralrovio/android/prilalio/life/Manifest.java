/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.ralrovio.android.prilalio.life;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.ralrovio.android.prilalio.life.permission.JPUSH_MESSAGE";
  }
}
