package com.google.ads;

/**
 * Stand-in for the AdMob ad service's ad type; AdMob can't be reached here.
 */
public interface Ad {
}
