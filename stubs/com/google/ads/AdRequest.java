/*
 * Stand-in for the AdMob ad request (an ad service is not rebuilt here): it takes the test device
 * and sends nothing.
 */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
