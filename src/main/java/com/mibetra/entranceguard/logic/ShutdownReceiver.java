/*
 * On each broadcast, adds the current traffic total of the watched package to a per-day counter in
 * the parkConfig preferences, keyed by StringUtil.getDate() plus "liuliang".
 */
package com.mibetra.entranceguard.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibetra.entranceguard.utils.StringUtil;

public class ShutdownReceiver extends BroadcastReceiver {
	/**
	 * 这个配置文件不存在的话，会自动创建这个文件
	 */
	public SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("MainActivity", "启动关闭中...");
		// 1.读取开机流量
		long kaiji_liuliang = LiuliangLogic.getTrafficInfos(context);
		// 时间
		String date = StringUtil.getDate();
		// 2.更新已有流量
		// 按日期存储，同一天接着累加
		preferences = context.getSharedPreferences("parkConfig", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the first broadcast of a day starts the count; e.g. stored
		// 500 plus 300 read now gives 800.
		long ll_has = preferences.getLong(date+"liuliang", 0);
		long ll_has_this = ll_has+kaiji_liuliang;
		preferences.edit().putLong(date+"liuliang", ll_has_this).commit();
	}

}
