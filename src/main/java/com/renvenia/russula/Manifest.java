/*
 * Exposes the preferred-applications permission name as a string constant.
 */
package com.renvenia.russula;

public final class Manifest {
  public static final class permission {
    public static final String SET_PREFERRED_APPLICATIONS="android.permission.SET_PREFERRED_APPLICATIONS";
  }
}
