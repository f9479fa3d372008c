/*
 * Keeps process-wide state: static fields hold the login token and user name, loaded from
 * preferences in onCreate, plus several flags, and myAPP exposes the running instance once
 * onCreate has run. Activities register through pushActivity so finishAllActivity can close them
 * together. Two listener slots let other code push door events and the money-change flag to
 * whichever listener registered last. The nested handler, once init is called, replaces the
 * default uncaught-exception handler and ends the process after a short delay.
 */
package com.mibetra.entranceguard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.mibetra.entranceguard.ibe.BLESearchListener;
import com.mibetra.entranceguard.logic.FangkeChangeListener;
import com.mibetra.entranceguard.model.Door;

import java.util.ArrayList;
import java.util.List;

/*
 * 整个页面的全局变量
 * */
public final class ParkManagerApplication extends Application {
	public static String token; // 用户后台标识
	public static int ordernum=0; // 订单数量
	public static int banben;// Android设备的版本号
	public static int wifiInfoNetID = 0; // wifi网络ID
	public static boolean ismoneychange = false; // 是否有钱进账或出账
	public static boolean isneed_opendoor = false; // 是否需要开门
	public static boolean fangke_reciver = false; // 访客广播是否开启
	public static String username; // 用户名称
	public static Camera mCamera;
	public SharedPreferences pf;
	public BLESearchListener blelister;
	public FangkeChangeListener plister;
	public static ArrayList<ScanResult> ScanResultWifi;
	/**
	 * Null until onCreate runs; getmyAPP and getInstance both return it.
	 */
	public static ParkManagerApplication myAPP; // 单例

	/**
	 * 这个类中的数据一直存在，所以用来做activity的管理容器
	 */
	private List<Activity> mainActivity = new ArrayList<Activity>();

	public void pushActivity(Activity activity) {
		mainActivity.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (mainActivity.contains(activity)) {

			mainActivity.remove(activity);
		}
	}

	/**
	 * Calls finish on each tracked activity but leaves them in the list; entries go away only
	 * through removeActivity.
	 */
	public void finishAllActivity() {
		for (Activity activity : mainActivity) {
			activity.finish();
		}
	}

	public static ParkManagerApplication getmyAPP() {
		return myAPP;
	}

	public static void setJingrongAPP(ParkManagerApplication jingronAPP) {
		myAPP = jingronAPP;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myAPP = this;
		pf = getSharedPreferences("parkConfig", Context.MODE_PRIVATE);
		// Both default to an empty string when nothing has been saved under the key.
		token = pf.getString("token", "");
		username = pf.getString("username", "");
		// 得到当前版本号码
		String release = Build.VERSION.RELEASE;
		// Keeps at most the first three characters and then drops dots: "8.1.0" gives "8.1" then
		// 81, "10" gives 10, "4.4.2" gives 44.
		String code = release.substring(0, Math.min(3, release.length()));
		banben = Integer.valueOf(code.replace(".", ""));
	}

	/**
	 * Each listener type has one slot, so a later call replaces the earlier listener.
	 */
	public void setLister(FangkeChangeListener lister) {
		this.plister = lister;
	}

	public void setLister(BLESearchListener lister) {
		this.blelister = lister;
	}

	public void setDoor(Door door) {
		// The door is dropped without notice when no BLE listener is registered.
		if (blelister != null) {
			blelister.onHas(door);
		}
	}

	public void setIsparking(boolean chage) {
		ParkManagerApplication.ismoneychange = chage;
		if (plister != null) {
			plister.onCreat(ParkManagerApplication.ismoneychange);
		}
	}

	public static ParkManagerApplication getInstance() {
		return myAPP;
	}

	/**
	 * 这个是处理异常的
	 */
	final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		public static final boolean DEBUG = true;
		private Thread.UncaughtExceptionHandler mDefaultHandler;

		private ParkManagerApplication mContext;

		private ExceptionHandler() {
		}

		/**
		 * Must be called before this handler takes effect; the previous default handler is saved
		 * so the else branch below can pass exceptions on to it.
		 */
		public void init(ParkManagerApplication context) {
			mContext = context;
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// handleException returns true for every non-null throwable, so the saved handler is
			// used only for a null one; the four-second sleep gives the toast time to show before
			// the process is killed.
			if (handleException(ex) || mDefaultHandler == null) {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {

				}

				// 退出程序
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);

			} else {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}

		private boolean handleException(Throwable ex) {
			if (ex == null) {
				return false;
			}
			new Thread() {
				public void run() {
					// Toast needs a Looper on the thread that shows it; Looper.loop then keeps
					// this thread running until the process is killed.
					Looper.prepare();
					if (DEBUG) {
						Toast.makeText(mContext, "系统出错,即将退出...", Toast.LENGTH_LONG).show();
					}
					mContext.finishAllActivity();
					Looper.loop();
				}
			}.start();
			return true;
		}
	}
}
