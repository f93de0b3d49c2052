// Written by hand in place of the BuildConfig that a Gradle build would generate.
package es.caldevel.controlacceso;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.caldevel.controlacceso";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 113;
  public static final String VERSION_NAME = "1.1.3";
  // Field from default config.
  public static final boolean EXIT_MODE_ICON_DEFAULT = true;
}
