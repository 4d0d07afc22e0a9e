/*
 * Stand-in for the AdMob SDK's AdView, which no package registry serves. It shows no ad and calls
 * no network: like the real view it has no size until an ad is loaded, and loadAd only gives it
 * the size of the requested banner.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;
	private boolean loaded = false;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	/**
	 * Unlike the real view, nothing is fetched; this only enables sizing.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		if (loaded) {
			setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
					resolveSize((int) (adSize.height * density), heightMeasureSpec));
		}
		else {
			setMeasuredDimension(0, 0);
		}
	}
}
