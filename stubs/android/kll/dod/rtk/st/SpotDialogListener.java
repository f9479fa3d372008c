// Stand-in for the ad SDK's interstitial listener interface.
package kll.dod.rtk.st;

public interface SpotDialogListener {

	void onShowSuccess();

	void onShowFailed();

	void onSpotClosed();

	void onSpotClick(boolean isWebPath);
}
