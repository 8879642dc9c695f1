/*
 * Stand-in for the AdMob banner size (an ad service is not rebuilt here): only the size the app
 * asks for.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
