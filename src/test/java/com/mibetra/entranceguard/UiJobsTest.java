package com.mibetra.entranceguard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.ui.AboutActivity;
import com.mibetra.entranceguard.ui.LoginActivity;
import com.mibetra.entranceguard.ui.MainActivity;
import com.mibetra.entranceguard.ui.MainTabActivity;
import com.mibetra.entranceguard.ui.MainTabActivity2;
import com.mibetra.entranceguard.utils.StringUtil;

import java.time.Duration;
import java.util.ArrayList;

import kll.dod.rtk.br.AdView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 13, 14, logged in at the API stand-in (stubs/run.sh) as ServerJobsTest.OWNER. */
@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {
	private final Context app = ServerJobsTest.app();
	private final SharedPreferences prefs = ServerJobsTest.prefs();

	@Before
	public void login() throws Exception {
		ServerJobsTest.appLogin(ServerJobsTest.OWNER);
	}

	/** Job 13: the old-phone main screen lists the stored doors with the below-4.3 notice; a shake answers. */
	@Test
	public void oldPhoneMainListsDoorsAndAnswersShake() throws Exception {
		ShadowSensorManager.reset(); // static: sensors and listeners of earlier tests
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<MainTabActivity2> controller = Robolectric.buildActivity(MainTabActivity2.class,
				new Intent(app, MainTabActivity2.class)).setup();
		MainTabActivity2 main = controller.get();
		shadowOf(getMainLooper()).idle();

		assertEquals(5, ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		assertEquals("阳光花园", text(main.getWindow().getDecorView(), R.id.tv_parkname));
		ListView doors = (ListView) main.findViewById(R.id.lv_doors);
		assertEquals(3, doors.getAdapter().getCount()); // 东门, 北门 and the built-in 小区楼门
		View first = doors.getAdapter().getView(0, null, doors);
		assertEquals("东门", text(first, R.id.tv_doorname));
		assertEquals("你的系统低于4.3，无法手机开门", text(first, R.id.tv_doorstatue));

		// at rest, then a jolt of 40 m/s² within 100 ms
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(1000000000L).build());
		assertEquals(View.GONE, main.findViewById(R.id.rl_shake).getVisibility());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 40f, 0f, 9.8f }).setTimestamp(1100000000L).build());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_shake).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("开门成功~！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.rl_shake).getVisibility());

		// a shake, then the screen closes within the second: nothing is left listening
		BleDoorTest.shake(sensors, accelerometer, 3000000000L);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_shake).getVisibility());
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// more doors than ten, then none stored yet (a first start): each listed, with the built-in door
		JSONArray stored = new JSONArray(prefs.getString("doorsArrayToString", null));
		for (int i = 0; i < 10; i++) {
			stored.put(stored.get(0));
		}
		prefs.edit().putString("doorsArrayToString", stored.toString()).commit();
		assertEquals(stored.length() + 1, doorCount());
		prefs.edit().remove("doorsArrayToString").commit();
		assertEquals(1, doorCount());
	}

	private int doorCount() {
		MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
		return ((ListView) main.findViewById(R.id.lv_doors)).getAdapter().getCount();
	}

	/** Job 11 (without the update check): switches stored, About shows the version, logout goes to login. */
	@Test
	public void settingsStoreSwitchesShowAboutAndLogOut() {
		// no Wi-Fi around (Robolectric's own default is no list at all)
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class)).setup();
		MainTabActivity main = controller.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		shadowOf(getMainLooper()).idle();

		CheckBox voice = (CheckBox) main.findViewById(R.id.cb_yuyin);
		CheckBox wifi = (CheckBox) main.findViewById(R.id.cb_wifi);
		assertTrue(voice.isChecked());
		assertFalse(wifi.isChecked());
		voice.performClick();
		wifi.performClick();
		assertFalse(prefs.getBoolean("yunyin_open", true));
		assertTrue(prefs.getBoolean("wifi_set", false));

		main.findViewById(R.id.about).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertTrue(text(about.getWindow().getDecorView(), R.id.version).contains(about.getString(R.string.veb)));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		main.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(prefs.getBoolean("islogin", true));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy(); // the Wi-Fi tab's UDP socket goes with it
	}

	/** Job 14: banner and interstitial button through the ad stand-in; unsent records go up every 10 s. */
	@Test
	public void mainActivityShowsAdsAndUploadsEveryTenSeconds() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);

		main.findViewById(R.id.btn_show_spot).performClick();
		assertTrue(ShadowLog.getLogsForTag("youmi-demo").stream().anyMatch(l -> "插屏展示失败".equals(l.msg)));

		DBLogic.insertOpenDoor(ServerJobsTest.OWNER, "1001", "东门", StringUtil.getdatetime(), "0", "阳光花园", main);
		assertEquals(1, DBLogic.get_no_update(ServerJobsTest.OWNER, main).size());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		ServerJobsTest.await(() -> DBLogic.get_no_update(ServerJobsTest.OWNER, main).isEmpty());
		assertTrue(ServerJobsTest.Api.get("/outbox/records").contains("\"doorid\":\"1001\""));

		main.onBackPressed();
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy(); // the 10-second upload goes with the screen
		DBLogic.insertOpenDoor(ServerJobsTest.OWNER, "1001", "东门", StringUtil.getdatetime(), "0", "阳光花园", main);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(1000);
		assertEquals(1, DBLogic.get_no_update(ServerJobsTest.OWNER, main).size());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
