package dorbetro.qngoo;

/**
 *	This file is used to set DEBUG configuration.
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
