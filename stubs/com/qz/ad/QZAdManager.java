/*
 * Plain stand-in for the ad service's SDK, which is not available here: no ad is fetched or shown.
 */
package com.qz.ad;

import android.app.Activity;
import android.content.Context;

public class QZAdManager {
	public void initAd_am(Activity activity) {
	}

	public void showAd_am(int viewId) {
	}

	public static void initAd_push(Context context) {
	}

	public void destoryAd_am() {
	}
}
