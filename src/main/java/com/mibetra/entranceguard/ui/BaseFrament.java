/*
 * Abstract base for fragments that mirrors BaseActivity. onCreate reads the shared parkConfig
 * preferences, registers the host activity with ParkManagerApplication, and prepares a Tts, the
 * vibrator and the fragment manager. onDestroy unregisters that host activity. The helpers forward
 * to the host activity, so they need the fragment to be attached. alertFangke combines speech,
 * vibration and a dialog that cannot be cancelled, and its allow button starts
 * ParkingFragment_BLE.
 */
package com.mibetra.entranceguard.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.logic.Tts;

public abstract class BaseFrament extends Fragment {
	public int mSpecialTitle = 0;
	public SharedPreferences preferences;
	/**
	 * Created in onCreate and used by alertFangke to speak its prompt.
	 */
	private Tts tts;

    private Vibrator vibrator;
    private FragmentTransaction ft;
    private FragmentManager manager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity supplies the preferences, application, Tts context and vibrator, so
		// the fragment must be attached when this runs.
		preferences = this.getActivity().getSharedPreferences("parkConfig", Context.MODE_PRIVATE);
		ParkManagerApplication app = (ParkManagerApplication) this.getActivity().getApplication();
		// The host activity, not the fragment, is pushed; onDestroy removes that same activity.
		app.pushActivity(this.getActivity());
		tts = new Tts(getActivity());
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		manager = getFragmentManager();
	}
	
	public SharedPreferences getPreferences() {
		return preferences;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ParkManagerApplication app = (ParkManagerApplication) this.getActivity().getApplication();
		app.removeActivity(this.getActivity());

	}

	/**
	 * Acts on the host activity's window, so it must run before that activity sets its content
	 * view.
	 */
	protected final void hideTitle() {
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected final void requestCustomTitle() {
		this.getActivity().requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	
	
	public void toast(String content){
		Toast.makeText(this.getActivity(), content, Toast.LENGTH_SHORT).show();
	}
	
	public void toast(int resid){
		Toast.makeText(this.getActivity(), resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null or blank message falls back to the waiting string; the caller must show the dialog.
	 */
	public ProgressDialog getLoadingDialog(String message, Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		if (message == null || message.trim().equalsIgnoreCase("")) {
			progressDialog.setMessage(getResources().getString(R.string.waiting));
		} else {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}

	/**
	 * Returns false for a null context or when there is no active network, otherwise the active
	 * network's availability.
	 */
	public static boolean isNetworkConnected(Context context) {

		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	/**
	 * The builder is bound to the host activity; a null title leaves it untitled.
	 */
	public Builder getDialogBuilder(String title) {
		Builder builder = new Builder(getActivity());
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}
	public Builder getDialogBuilder(int title) {
		Builder builder = new Builder(getActivity());
		builder.setTitle(title);
		return builder;
	}
	/**
	 * Same fallback rule as the two-argument overload, with the host activity as context.
	 */
	public ProgressDialog getLoadingDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		if (message == null || message.trim().equalsIgnoreCase("")) {
			progressDialog.setMessage(getResources().getString(R.string.waiting));
		} else {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}
	/**
	 * Speaks the visitor-entry prompt through Tts.paly, vibrates, and shows the same prompt in a
	 * yes/no dialog.
	 */
	public void alertFangke() {
		 tts.paly("有访客请求进入，您是否允许？");
         // Durations in milliseconds, alternating off and on and starting with a delay: wait 200,
         // vibrate 2000, pause 2000, vibrate 200, pause 200, vibrate 200. A repeat index of -1
         // plays the pattern once.
         long[] pattern = {200, 2000, 2000, 200, 200, 200};
         vibrator.vibrate(pattern, -1); 
         Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle("有访客请求进入，您是否允许？");
         // Allow starts ParkingFragment_BLE through an explicit Intent, so that class has to be an
         // Activity declared in the manifest.
         builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {

                 Intent intent = new Intent();
                 intent.setClass(getActivity(), ParkingFragment_BLE.class);
                 getActivity().startActivity(intent);
             }
         });
         // Reject only dismisses the dialog.
         builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
             }
         });
         // Back presses and outside taps cannot dismiss the dialog, so the user must choose allow
         // or reject.
         builder.setCancelable(false);
         builder.create().show();
     
 }


}
