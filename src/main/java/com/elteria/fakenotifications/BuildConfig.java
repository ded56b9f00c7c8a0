package com.elteria.fakenotifications;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
