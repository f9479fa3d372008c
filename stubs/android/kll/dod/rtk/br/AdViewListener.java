// Stand-in for the ad SDK's banner listener interface.
package kll.dod.rtk.br;

public interface AdViewListener {

	void onSwitchedAd(AdView adView);

	void onReceivedAd(AdView adView);

	void onFailedToReceivedAd(AdView adView);
}
