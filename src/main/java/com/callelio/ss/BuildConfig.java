package com.callelio.ss;

public final class BuildConfig {
}
