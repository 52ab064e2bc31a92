/*
 * Stand-in for the Android SDK class android.app.admin.SystemUpdatePolicy, which no Maven registry
 * serves: only the constants that the profile keys name, with the values the Android platform gives them.
 */
package android.app.admin;

/**
 * Only the constants exist here, unlike the Android class, which also has factory methods.
 */
public class SystemUpdatePolicy {
    public static final int TYPE_INSTALL_AUTOMATIC = 1;
    public static final int TYPE_INSTALL_WINDOWED = 2;
    public static final int TYPE_POSTPONE = 3;
}
