package com.ixtalor.healthmarkets;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
