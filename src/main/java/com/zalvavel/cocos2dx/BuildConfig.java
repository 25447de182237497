package com.zalvavel.cocos2dx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
