package com.pelvovex.drillgame;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
