/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView): no network and
 * no ads. Once loadAd is called it shows a plain labelled box of the ad size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdSize adSize = AdSize.BANNER;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * The request is ignored here; the real AdView fetches an ad with it.
	 */
	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xff, 0xe0, 0x82));
		setTextColor(Color.BLACK);
		setText("Ad banner (stand-in) " + adUnitId);
	}
}
