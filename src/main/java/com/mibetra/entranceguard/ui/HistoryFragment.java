/*
 * Shows today's door-open records for the signed-in user. onViewCreated starts MyThread for
 * today's date. The thread loads the records through DBLogic into the shared dooropen field and
 * then sends HISTORY_SUCCESS to handler. Handling that message on the thread that owns handler
 * fills the list and the count text. Because dooropen is assigned before the message is sent, the
 * handler always sees the loaded list.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.model.Car;
import com.mibetra.entranceguard.model.DoorOpen;
import com.mibetra.entranceguard.model.HistoryAdapter;
import com.mibetra.entranceguard.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryFragment extends BaseFrament {

	private ListView mListView;
	private HistoryAdapter hisAdapter;
	private ImageView iv_car;
	private TextView tv_num, title;
	private String today, preday, afterday, checkday, userName;
	private PopupWindow pop;
	private int before = 0;
	private List<Car> monthCars;
	private List<DoorOpen> dooropen;
	private final String mPageName = "HistoryActivity";
	private MyThread mythread;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.inpark, container, false);
	}
	
	@Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Username from preferences, or null if none is stored, used as the key for reading
		// records.
		userName = preferences.getString("username", null);
		title = (TextView)view.findViewById(R.id.title);
		tv_num = (TextView)view.findViewById(R.id.tv_num);
		mListView = (ListView)view.findViewById(R.id.lv_in_park);
		title.setText("开门记录");
		
		// StringUtil.getDate gives the date string that both the query and checkday use.
		today = StringUtil.getDate();
		checkday = today;
		mythread = new MyThread(today);
		mythread.start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.MsgConfig.HISTORY_SUCCESS:
				hisAdapter = new HistoryAdapter(dooropen, getActivity());
				mListView.setAdapter(hisAdapter);
				// The count comes from the list just loaded, so it always matches the rows in the
				// adapter.
				tv_num.setText("您共有" + dooropen.size() + "开门记录");
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Reads the day's door-open records off the main thread, then signals HISTORY_SUCCESS so the list is
	 * filled on the main thread.
	 */
	class MyThread extends Thread {
		private String showDate;

		public MyThread(String date) {
			showDate = date;
		}

		@Override
		public void run() {
			// Runs off the main thread, so it only stores the result; all view work waits for the
			// handler message.
			dooropen = DBLogic.getDayDoorOpensList(userName, showDate,
					getActivity());
			handler.sendEmptyMessage(Config.MsgConfig.HISTORY_SUCCESS);
		}
	}
}
