package com.dalbelia.prontotour;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
