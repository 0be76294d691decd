package com.google.ads;

/**
 * Stand-in for AdMob's ad sizes.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
