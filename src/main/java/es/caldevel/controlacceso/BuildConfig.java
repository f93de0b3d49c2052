// Written by hand in place of the BuildConfig that a Gradle build would generate.
package es.caldevel.controlacceso;

public final class BuildConfig {
  // Field from default config.
  public static final boolean EXIT_MODE_ICON_DEFAULT = true;
}
