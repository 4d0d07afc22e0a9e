/*
 * Stand-in for the Greystripe ad SDK, which no package registry serves. It loads no ads and calls
 * no network.
 */
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {

	/**
	 * Both arguments are ignored here.
	 */
	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK();
	}
}
