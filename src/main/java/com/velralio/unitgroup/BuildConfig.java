package com.velralio.unitgroup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
