// Stand-in for the ad SDK's banner: an empty View; no ad is ever served.
package kll.dod.rtk.br;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdViewListener adListener;

	public AdView(Context context, AdSize adSize) {
		super(context);
	}

	public void setAdListener(AdViewListener listener) {
		adListener = listener;
	}
}
