/*
 * Stand-in for the AdMob SDK's AdRequest, which no package registry serves. Nothing is requested.
 */
package com.google.ads;

public class AdRequest {

	/**
	 * Ignored here; the real request is then marked as a test request.
	 */
	public void setTesting(boolean testing) {
	}
}
