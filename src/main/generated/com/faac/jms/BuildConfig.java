package com.faac.jms;

/** The build's constants, as the Android build would generate them. */
public final class BuildConfig {
    public static final boolean isZxingEnable = true;
}
