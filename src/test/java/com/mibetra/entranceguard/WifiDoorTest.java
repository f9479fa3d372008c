package com.mibetra.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mibetra.entranceguard.ui.MainTabActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Job 3, the Wi-Fi door tab, after a real login against stubs/server/ApiServer; the door is stubs/server/DoorServer
 * (both started by stubs/run.sh). Robolectric's Wi-Fi shadows are the radio: the test sets the scan results and the
 * connection and sends the system's broadcasts, as the phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDoorTest {

	// the owner's doors in data.tsv: 东门 (valid), 北门 (endDate passed); wifiKey 12345678
	static final String EAST = "00:15:83:00:00:01", NORTH = "00:15:83:00:00:02";

	private ActivityController<MainTabActivity> controller;
	private MainTabActivity main;
	private WifiManager wifiManager;
	private ShadowWifiManager wifi;

	@Before
	public void openWifiTab() throws Exception {
		ParkManagerApplication.ScanResultWifi = null; // static, left by an earlier test's scan
		// the phone's accelerometer and the shake sound
		shadowOf((SensorManager) ServerJobsTest.app().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ServerJobsTest.appLogin(ServerJobsTest.OWNER);
		controller = Robolectric.buildActivity(MainTabActivity.class).create();
		main = controller.get();
		wifiManager = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		wifi = shadowOf(wifiManager);
		wifi.setScanResults(new ArrayList<ScanResult>()); // nothing in range yet (the shadow's default is null)
		controller.start().postCreate(null).resume().visible();
	}

	@After
	public void closeWifiTab() {
		controller.pause().stop().destroy(); // closes the tab's UDP socket (local port 2525)
	}

	// job 3: the scan names the nearest door; the open button joins its Wi-Fi; joined, the key opens the door
	@Test
	public void openNearestDoorOverWifi() throws Exception {
		scan(ap(NORTH, -70), ap(EAST, -40));
		assertEquals("搜索到的最近的门，下面为您全部的门", text(R.id.tv_doortishi));
		assertEquals("东门", text(R.id.tv_parkname));
		int networks = wifiManager.getConfiguredNetworks().size();
		main.findViewById(R.id.bt_click_opendoor).performClick();
		assertJoins(EAST, networks);
		joined(EAST);
		ServerJobsTest.await(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
		// a shorter datagram after the door's answer (a frame's first two bytes) is no second opening
		try (DatagramSocket other = new DatagramSocket()) {
			other.send(new DatagramPacket(new byte[] { 0x7E, 0x5A }, 2, InetAddress.getLoopbackAddress(), 2525));
		}
		Thread.sleep(500);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("开门记录");
		ServerJobsTest.await(() -> "您共有1开门记录".equals(text(R.id.tv_num)));
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_in_park)).getCount());
	}

	// a door whose endDate has passed: refused on the phone, nothing goes to the door (which would answer its key)
	@Test
	public void expiredDoorRefused() throws Exception {
		scan(ap(NORTH, -40));
		main.findViewById(R.id.bt_click_opendoor).performClick();
		joined(NORTH);
		assertEquals("开门失败，有效期已过！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("开门成功"));
	}

	// a shake opens the nearest door the same way
	@Test
	public void shakeOpensNearestDoor() throws Exception {
		scan(ap(EAST, -40));
		int networks = wifiManager.getConfiguredNetworks().size();
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		BleDoorTest.shake(sensors, accelerometer, 100000000L);
		shadowOf(Looper.getMainLooper()).idle();
		assertJoins(EAST, networks);
		joined(EAST);
		ServerJobsTest.await(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Access points in range; the tab reads them on its 5-second scan. */
	private void scan(ScanResult... aps) {
		wifi.setScanResults(new ArrayList<ScanResult>(Arrays.asList(aps)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static ScanResult ap(String ssid, int level) {
		ScanResult ap = new ScanResult();
		ap.SSID = ssid;
		ap.level = level;
		return ap;
	}

	/** One more network, the door's WPA network, added and enabled to be joined. */
	private void assertJoins(String ssid, int networksBefore) {
		assertEquals(networksBefore + 1, wifiManager.getConfiguredNetworks().size());
		Pair<Integer, Boolean> last = wifi.getLastEnabledNetwork();
		assertTrue(last.second);
		WifiConfiguration network = wifi.getWifiConfiguration(last.first);
		assertEquals("\"" + ssid + "\"", network.SSID);
		assertEquals("\"12345678\"", network.preSharedKey);
	}

	/** The phone is on the door's Wi-Fi: the connection and the system's NETWORK_STATE_CHANGED broadcast. */
	private void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		wifi.setConnectionInfo(info);
		ServerJobsTest.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
				WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3800)); // WifiStateReceiver hands on after 3.8 s
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
