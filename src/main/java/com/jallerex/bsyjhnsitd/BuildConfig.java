package com.jallerex.bsyjhnsitd;

/**
 * The build's constants. FLAVOR "produce" is the build under this app's own package name.
 */
public final class BuildConfig {
    public static final String FLAVOR = "produce";
}
