package com.mibetra.entranceguard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
