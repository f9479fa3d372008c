/*
 * Covers three jobs against the app's own code with no server. The first stores openings in the
 * database and reads them back through the history tab. The second fakes the traffic counters and
 * sends a shutdown broadcast. The third checks speech, the UDP listener and the bind call, reusing
 * ServerJobsTest's login and wait helpers.
 */
package com.mibetra.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetra.entranceguard.logic.AllLogic;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.logic.Tts;
import com.mibetra.entranceguard.udp.UDPServer;
import com.mibetra.entranceguard.ui.LoginActivity;
import com.mibetra.entranceguard.ui.MainTabActivity;
import com.mibetra.entranceguard.utils.StringUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class LeadJobsTest {

	/** Job 10: the history tab lists this user's openings from the database, with the count. */
	@Test
	public void historyTabListsThisUsersOpenings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The history tab reads the user from the parkConfig "username" entry, so this must be set
		// before the activity is built.
		app.getSharedPreferences("parkConfig", 0).edit().putString("username", "13800138000").commit();
		DBLogic.insertOpenDoor("13800138000", "1", "东门", "2026-12-01 08:00:00", "0", "阳光小区", app);
		DBLogic.insertOpenDoor("13800138000", "2", "西门", "2026-12-02 09:00:00", "1", "阳光小区", app);
		// A third row under another number must not appear, which is why the expected count at the
		// end is 2 and not 3.
		DBLogic.insertOpenDoor("13900139000", "1", "东门", "2026-12-03 10:00:00", "0", "阳光小区", app);
		// Sets the Wi-Fi scan result to an empty list so the tab screen starts with no doors in
		// range.
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		TextView count = null;
		// Polls up to 100 times with a 20 ms sleep, idling the main looper each time, until the
		// count view exists and has text. If it never fills, the assertions below fail.
		for (int i = 0; i < 100 && (count == null || count.getText().length() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			count = (TextView) main.findViewById(R.id.tv_num);
			Thread.sleep(20);
		}
		assertEquals("您共有2开门记录", count.getText().toString());
		ListView list = (ListView) main.findViewById(R.id.lv_in_park);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** Job 15: at shutdown the day's traffic is added to what is stored under "<date>liuliang". */
	@Test
	@Config(shadows = LeadJobsTest.Traffic.class)
	public void shutdownAddsTheDaysTraffic() {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo measured = new PackageInfo();
		// Registers a package record under this name, with its application info, so the package
		// manager can find it by name when shutdown is handled.
		measured.packageName = "com.maxgogo.parkmanager";
		measured.applicationInfo = new android.content.pm.ApplicationInfo();
		measured.applicationInfo.packageName = measured.packageName;
		shadowOf(app.getPackageManager()).installPackage(measured);
		SharedPreferences pf = app.getSharedPreferences("parkConfig", 0);
		// Today's date plus "liuliang" is the key that the shutdown handling adds to; the same key
		// is read back below.
		String key = StringUtil.getDate() + "liuliang";
		pf.edit().putLong(key, 1000).commit();
		// setPackage limits the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The stored 1000 plus the shadowed 100 received and 50 sent bytes gives 1150.
		assertEquals(1150, pf.getLong(key, 0));
	}

	/**
	 * Job 17: UDPServer logs each datagram it gets; AllLogic.sendBindtoServer marks the phone bound when the server
	 * accepts it; Tts speaks through the phone's speech engine.
	 */
	@Test
	public void publicCallsUdpServerBindAndTts() throws Exception {
		new Tts(RuntimeEnvironment.getApplication()).paly("开门成功");
		assertEquals("开门成功", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		UDPServer server = new UDPServer();
		new Thread(server).start();
		// The "result" log line checked below starts with these bytes in lowercase hex, 7e5a0d.
		byte[] frame = { 0x7E, 0x5A, 0x0D };
		try (DatagramSocket socket = new DatagramSocket()) {
			// The datagram is sent again on every poll, because the server thread may not be
			// listening yet when the first one goes out.
			ServerJobsTest.await(() -> {
				socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 1112));
				return ShadowLog.getLogsForTag("result").stream().anyMatch(l -> l.msg.startsWith("7e5a0d"));
			});
		}
		server.setLife(false);
		ServerJobsTest.appLogin(ServerJobsTest.OWNER);
		// The flag is reset first so that the wait below passes only once the bind call has set it
		// again.
		ServerJobsTest.prefs().edit().putBoolean("bindServer", false).commit();
		// A freshly built LoginActivity serves as the Context for the bind call.
		AllLogic.sendBindtoServer(Robolectric.buildActivity(LoginActivity.class).setup().get());
		ServerJobsTest.await(() -> ServerJobsTest.prefs().getBoolean("bindServer", false));
	}

	/** The phone's traffic counters: 100 bytes in and 50 out for every uid. */
	@Implements(TrafficStats.class)
	public static class Traffic {
		/**
		 * Gives the same count for every uid, so the test does not depend on which uid is looked
		 * up.
		 */
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return 100;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 50;
		}
	}
}
