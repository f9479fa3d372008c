// Stand-in for the ad SDK's interstitial manager: no ad is ever served, so showSpotAds reports onShowFailed.
package kll.dod.rtk.st;

import android.content.Context;

public class SpotManager {

	public static final int ANIM_ADVANCE = 2;

	private static SpotManager instance;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	public void loadSpotAds() {
	}

	public void setSpotOrientation(int orientation) {
	}

	public void setAnimationType(int animationType) {
	}

	public void showSpotAds(Context context, SpotDialogListener listener) {
		listener.onShowFailed();
	}

	// 没有展示中的插屏，返回 false
	public boolean disMiss() {
		return false;
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
