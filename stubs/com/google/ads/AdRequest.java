package com.google.ads;

/**
 * Stand-in for an AdMob ad request.
 */
public class AdRequest {
	/** Why an ad failed to load. */
	public enum ErrorCode {
	}
}
