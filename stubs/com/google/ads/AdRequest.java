/*
 * Stand-in for the AdMob ad request (an ad service is not rebuilt here): it keeps the test devices
 * it is given and sends nothing.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
