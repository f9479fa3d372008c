/*
 * Abstract base for the app's activities. onCreate opens the private parkConfig preferences and
 * registers the activity with ParkManagerApplication, and onDestroy removes it again, so the
 * application's list follows the activity lifecycle. Subclasses that override either method must
 * call super to keep that pairing. The other members are helpers subclasses call: window-feature
 * requests, keyboard hiding, short toasts, dialog builders, loading dialogs and a static network
 * check.
 */
package com.mibetra.entranceguard.ui;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;

public abstract class BaseActivity extends FragmentActivity{
	public int mSpecialTitle = 0;
	public SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same file name and mode as BaseFrament uses, so activities and fragments share one
		// preference store.
		preferences = this.getSharedPreferences("parkConfig", Context.MODE_PRIVATE);
		ParkManagerApplication app = (ParkManagerApplication) this.getApplication();
		app.pushActivity(this);
	}
	
	public SharedPreferences getPreferences() {
		return preferences;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ParkManagerApplication app = (ParkManagerApplication) this.getApplication();
		app.removeActivity(this);

	}

	/**
	 * requestWindowFeature only works before the content view is set, so call this in onCreate
	 * before setContentView.
	 */
	protected final void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Same timing rule as hideTitle: call it before setContentView.
	 */
	protected final void requestCustomTitle() {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	/**
	 * A null token, such as when no view has focus, is ignored instead of being passed to the
	 * input method manager.
	 */
	protected void hideKeyboard(IBinder iBiner){
		if(iBiner != null){
			((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(iBiner, 0); 
		}
	}
	
	public void toast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	public void toast(int resid){
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null, empty or blank message falls back to the waiting string; for example "  " trims to
	 * "" and gets the default. The dialog comes back unshown, so the caller shows and dismisses
	 * it.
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
	 * True only when a context is given and an active network reports itself available; a null
	 * context or no active network gives false.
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
	 * A null title leaves the builder untitled; the int overload always sets a title from a string
	 * resource.
	 */
	public Builder getDialogBuilder(String title) {
		Builder builder = new Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}
	public Builder getDialogBuilder(int title) {
		Builder builder = new Builder(this);
		builder.setTitle(title);
		return builder;
	}
	/**
	 * Same fallback rule as the two-argument overload, but this activity is the dialog's context.
	 */
	public ProgressDialog getLoadingDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		if (message == null || message.trim().equalsIgnoreCase("")) {
			progressDialog.setMessage(getResources().getString(R.string.waiting));
		} else {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}


}
