package com.ixtedex.madero;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
