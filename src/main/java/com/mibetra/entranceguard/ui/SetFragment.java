/*
 * Settings screen as a fragment: after the layout is inflated, init looks up its views, shows the
 * stored username, restores the voice and wifi checkboxes from the inherited preferences and then
 * attaches listeners that commit each toggle straight back under the same keys. Clicks on the
 * update, about and logout rows go to onClick, and onResume/onPause bracket the page for Umeng
 * analytics.
 */
package com.mibetra.entranceguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.logic.UpdateVeb;
import com.umeng.analytics.MobclickAgent;

public class SetFragment extends BaseFrament implements View.OnClickListener {

	private TextView title;
	private TextView username;
	private LinearLayout btn_update;
	private LinearLayout btn_about;
	private LinearLayout btn_logout;
	private CheckBox cb_yuyin;
	private CheckBox cb_wifi;
	private Boolean is_open_yuyin;
	private Boolean wifiSet;
	private Boolean is_prefeetype;
	/**
	 * Page name passed to both onPageStart and onPageEnd; the two calls must use the same string
	 * to pair up.
	 */
	private final String mPageName = "SetActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.set, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init runs here rather than in onCreateView because it needs the inflated view to look up
		// its children.
		init(view);
	}

	private void init(View view) {
		cb_yuyin = (CheckBox) view.findViewById(R.id.cb_yuyin);
		cb_wifi = (CheckBox) view.findViewById(R.id.cb_wifi);
		btn_update = (LinearLayout) view.findViewById(R.id.update);
		btn_about = (LinearLayout) view.findViewById(R.id.about);
		btn_logout = (LinearLayout) view.findViewById(R.id.logout);
		title = (TextView) view.findViewById(R.id.title);
		username = (TextView) view.findViewById(R.id.username);
		title.setText("设置");
		username.setText(preferences.getString("username", ""));
		// Missing keys default to voice on and wifi off; the username above defaults to an empty
		// string.
		is_open_yuyin = preferences.getBoolean("yunyin_open", true);
		wifiSet = preferences.getBoolean("wifi_set", false);
		btn_update.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		// The saved states are applied before the change listeners are registered, so restoring
		// them does not write the preferences back.
		if (is_open_yuyin) {
			cb_yuyin.setChecked(true);
		} else {
			cb_yuyin.setChecked(false);
		}
		if (wifiSet) {
			cb_wifi.setChecked(true);
		} else {
			cb_wifi.setChecked(false);
		}
		cb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// commit writes synchronously on the UI thread, so the stored flag matches
					// isChecked as soon as the box changes.
					preferences.edit().putBoolean("wifi_set", true)
							.commit();
				} else {
					preferences.edit().putBoolean("wifi_set", false)
							.commit();
				}
			}
		});
		cb_yuyin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					preferences.edit().putBoolean("yunyin_open", true).commit();
				} else {
					preferences.edit().putBoolean("yunyin_open", false)
							.commit();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			new UpdateVeb(getActivity(), true);
			break;
		case R.id.about:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("确认要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout: the application closes every activity it tracks, islogin is cleared,
					// and LoginActivity is started from this fragment's host before that host is
					// finished.
					ParkManagerApplication app = ParkManagerApplication
							.getmyAPP();
					app.finishAllActivity();
					preferences.edit().putBoolean("islogin", false).commit();
					Intent loginIntent = new Intent(
							getActivity(), LoginActivity.class);
					startActivity(loginIntent);
					getActivity().finish();
				}
			});
			// The cancel handler does nothing; AlertDialog dismisses itself when either button is
			// pressed.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.btn_back:
			getActivity().finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(mPageName);
		// 友盟统计
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPageEnd(mPageName);
		// 友盟统计
		MobclickAgent.onPause(getActivity());
	}

}
