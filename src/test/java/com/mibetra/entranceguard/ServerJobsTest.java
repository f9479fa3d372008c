package com.mibetra.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.ui.FangkeActivity_Wifi;
import com.mibetra.entranceguard.ui.LoginActivity;
import com.mibetra.entranceguard.ui.MainTabActivity;
import com.mibetra.entranceguard.utils.DesBase;
import com.mibetra.entranceguard.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the API, end to end against stubs/server/ApiServer (started by stubs/run.sh). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	static final String OWNER = "13800138000", VISITOR = "13900139000";

	/** A phone's Wi-Fi scan finds no door here (Robolectric's default scan result is null, a phone's is empty). */
	@Before
	public void noDoorsInRange() {
		// Clears the static scan result so no earlier test's doors remain.
		ParkManagerApplication.ScanResultWifi = null;
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
	}

	// job 1: get code, SMS fill, login to the tab screen; empty, bad-number and wrong-code answers; the remember box; no network
	@Test
	public void loginWithSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.username);
		login.findViewById(R.id.send_code).performClick();
		// An empty number is refused before any request.
		assertEquals("手机号不能为空", phone.getError().toString());
		login.findViewById(R.id.isloginauto).performClick();
		assertTrue(prefs().getBoolean("isRePwd", false));
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the login click may only toast. The network is restored before
		// the code is requested.
		shadowOf(net).setActiveNetworkInfo(null);
		phone.setText(OWNER);
		((EditText) login.findViewById(R.id.pasword)).setText("1234");
		login.findViewById(R.id.login).performClick();
		assertEquals(app().getString(R.string.worknet), ShadowToast.getTextOfLatestToast());
		shadowOf(net).setActiveNetworkInfo(online);
		phone.setText("12345");
		login.findViewById(R.id.send_code).performClick();
		assertEquals("手机号不合法", phone.getError().toString());
		String sms = requestCode(login, OWNER);
		String code = code(sms);
		((EditText) login.findViewById(R.id.pasword)).setText(code.equals("0000") ? "0001" : "0000");
		login.findViewById(R.id.login).performClick();
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Delivering the real SMS must fill the code field and complete the login, as the
		// assertions below check.
		deliverSms(sms);
		assertEquals(MainTabActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(code, ((TextView) login.findViewById(R.id.pasword)).getText().toString());
		assertTrue(prefs().getBoolean("islogin", false));
		assertTrue(prefs().getString("doorsArrayToString", "").contains("1001"));
	}

	// job 4: pull down the key list -> getdoors.do -> stored list refreshed
	@Test
	public void keyListPullRefreshes() throws Exception {
		appLogin(OWNER);
		// Emptied first, so the two rows counted after the pull can only come from the refresh.
		prefs().edit().putString("doorsArrayToString", "[]").commit();
		MainTabActivity main = tab("钥匙库");
		pull(main);
		await(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView keys = main.findViewById(R.id.lv_key);
		// The pull header is a list header and is not counted.
		assertEquals(2, keys.getCount() - keys.getHeaderViewsCount());
	}

	// job 5: visitor key, share sheet, visitor request reaching the owner
	@Test
	public void visitorKeyShareAndRequest() throws Exception {
		appLogin(VISITOR);
		// Drains any push waiting for the owner. Each outbox message is handed over once, so the
		// one read at the end is this test's request.
		Api.get("/outbox/push?tel=" + OWNER);
		MainTabActivity main = tab("访客");
		EditText field = main.findViewById(R.id.usertel);
		main.findViewById(R.id.bt_show_pwd).performClick();
		String key = await(() -> field.getText().toString().matches("\\d{6}") ? field.getText().toString() : null);
		main.findViewById(R.id.bt_fenxiang).performClick();
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(key));
		field.setText(OWNER);
		main.findViewById(R.id.bt_fangke).performClick();
		await(() -> "请求成功，请等待应答".equals(ShadowToast.getTextOfLatestToast()));
		// The request button stays disabled while an answer is awaited.
		assertFalse(main.findViewById(R.id.bt_fangke).isClickable());
		JSONObject push = new JSONObject(Api.get("/outbox/push?tel=" + OWNER));
		assertEquals(VISITOR, push.getString("tel"));
	}

	// job 6: the owner allows a visitor's request -> agressVisitorPost -> the visitor's push
	@Test
	public void ownerAllowsVisitor() throws Exception {
		String visitorToken = Api.login(VISITOR);
		// Drains the visitor's outbox so the answer read below comes from this test.
		Api.get("/outbox/push?tel=" + VISITOR);
		Api.post("visitorPost", VISITOR, visitorToken, "tel", OWNER);
		String request = Api.get("/outbox/push?tel=" + OWNER);
		appLogin(OWNER);
		// Tab 1 with the owner's push payload must make the activity show the request dialog.
		Robolectric.buildActivity(MainTabActivity.class, push(1, request)).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains(VISITOR));
		dialog.findViewById(R.id.positiveButton).performClick();
		JSONObject answer = new JSONObject(await(() -> Api.get("/outbox/push?tel=" + VISITOR)));
		assertEquals("1", answer.getString("agress"));
		assertEquals(OWNER, answer.getString("master"));
		String doors = answer.getJSONArray("data").toString();
		assertTrue(doors.contains("1001") && !doors.contains("1002")); // the expired door is not granted
	}

	// job 7: the visitor gets the owner's answer: refused -> alert; agreed -> FangkeActivity_Wifi with the doors
	@Test
	public void visitorGetsAnswer() throws Exception {
		appLogin(VISITOR);
		String ownerToken = Api.login(OWNER);
		// agreed, but the server's status says it failed: its msg is shown, no door screen opens
		Robolectric.buildActivity(MainTabActivity.class, push(2, "{\"status\":\"1\",\"msg\":\"访客请求已失效\","
				+ "\"agress\":\"1\",\"master\":\"" + OWNER + "\",\"data\":[]}")).setup();
		assertEquals("访客请求已失效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(app()).getNextStartedActivity());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				push(2, answer(ownerToken, "0"))).setup();
		assertEquals("业主不同意您的访客请求", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Delivered to the same activity as a new intent, not to a second instance.
		main.newIntent(push(2, answer(ownerToken, "1")));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(FangkeActivity_Wifi.class.getName(), started.getComponent().getClassName());
		assertEquals(OWNER, started.getStringExtra("master"));
		assertTrue(started.getStringExtra("content").contains("\"doorkeys\""));
	}

	// job 11: an update is offered; the downloaded package fails the signature check and is not installed
	@Test
	public void updateRefusesUnsignedPackage() throws Exception {
		appLogin(OWNER);
		MainTabActivity main = tab("设置");
		main.findViewById(R.id.update).performClick();
		AlertDialog offer = await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "有新的版本是否需要升级？".equals(shadowOf(d).getTitle()) ? d : null;
		});
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		File apk = new File(Environment.getExternalStorageDirectory(), "EntranceGuard.apk");
		// the notification goes when the download is complete; the refused file is deleted after it
		await(() -> shadowOf(nm).size() == 0 && !apk.exists());
		// Drains every started intent; none may be ACTION_VIEW, the action that would open the
		// package.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());
		}
	}

	// job 12: unsent open records are uploaded on resume and marked sent
	@Test
	public void unsentRecordsUploaded() throws Exception {
		appLogin(OWNER);
		// The time identifies the record: unsent() finds it by opentime.
		String time = StringUtil.getdatetime();
		DBLogic.insertOpenDoor(OWNER, "1001", "东门", time, "0", "阳光花园", app());
		assertTrue(unsent(time));
		// Building the activity runs its resume, which must trigger the upload.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		await(() -> !unsent(time));
		String records = Api.get("/outbox/records");
		// Matched as one substring, so field order and values must match exactly.
		assertTrue(records, records.contains("\"username\":\"" + OWNER + "\",\"doorid\":\"1001\",\"doorname\":\"东门\",\"parkname\":\"阳光花园\",\"logdate\":\"" + time + "\""));
	}

	static boolean unsent(String time) {
		return DBLogic.get_no_update(OWNER, app()).stream().anyMatch(d -> time.equals(d.getOpentime()));
	}

	// msg -100: the same user logged in on another phone; this phone's next call logs it out
	@Test
	public void loginElsewhereForcesLogout() throws Exception {
		appLogin(OWNER);
		MainTabActivity main = tab("钥匙库");
		// A second login from outside replaces the owner's token, so the app's next signed call is
		// refused.
		Api.login(OWNER);
		pull(main);
		Intent started = await(() -> shadowOf(app()).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("设备在别处登陆，您被迫下线", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("islogin", true));
	}

	// ---- helpers ----

	/** Logs in for real through LoginActivity: get code, the SMS from the server's outbox, login. */
	static void appLogin(String tel) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		deliverSms(requestCode(login, tel));
		// Takes the MainTabActivity start off the queue, so later getNextStartedActivity calls see
		// only newer starts.
		awaitStarted();
	}

	static String requestCode(LoginActivity login, String tel) throws Exception {
		((EditText) login.findViewById(R.id.username)).setText(tel);
		login.findViewById(R.id.send_code).performClick();
		String sms = await(() -> Api.get("/outbox/sms?tel=" + tel));
		// send_code must have shown a dialog, since a null latest dialog throws here. The wait
		// lasts until that dialog is dismissed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return sms;
	}

	static Intent awaitStarted() throws Exception {
		return await(() -> shadowOf(app()).getNextStartedActivity());
	}

	static String code(String sms) {
		// Exactly four digits not inside a longer number: "code 1234, 13800138000" gives "1234".
		Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(sms);
		assertTrue(sms, m.find());
		return m.group();
	}

	/** Hands the SMS to the app as the phone would: an SMS_RECEIVED broadcast with a GSM SMS-DELIVER PDU (UCS-2). */
	static void deliverSms(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String from = "10690000";
		pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// Digits go in as swapped semi-octets: "10690000" gives 0x01 0x96 0x00 0x00. An odd count
		// pads the last high nibble with 0xF.
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write((hi << 4) | (from.charAt(i) - '0'));
		}
		pdu.write(new byte[] { 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is in octets, two per UCS-2 character. write keeps only the low 8 bits, so
		// the text must stay within 127 characters.
		pdu.write(ud.length);
		pdu.write(ud);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// "3gpp" makes the PDU parse as GSM rather than CDMA.
		sms.putExtra("format", "3gpp");
		app().sendBroadcast(sms);
		// Runs the receivers before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainTabActivity tab(String name) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(name);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Pulls the key list down past its header and lets go. */
	static void pull(MainTabActivity main) {
		ListView list = main.findViewById(R.id.lv_key);
		long t = SystemClock.uptimeMillis();
		// Drags from y 10 to y 500 (490 pixels) over 200 ms, then lets go.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 500, 0));
	}

	/**
	 * "tab" picks the screen and "content" carries the push payload as JSON.
	 */
	static Intent push(int tab, String content) {
		return new Intent(app(), MainTabActivity.class).putExtra("tab", tab).putExtra("content", content);
	}

	/** The owner's answer to a new request of the logged-in visitor: the visitor's push payload. */
	static String answer(String ownerToken, String agress) throws Exception {
		// Signs with the app's current token, so appLogin(VISITOR) must come first.
		Api.post("visitorPost", VISITOR, ParkManagerApplication.token, "tel", OWNER);
		// The serialno from the owner's push ties the answer to this request.
		String serialno = new JSONObject(Api.get("/outbox/push?tel=" + OWNER)).getString("serialno");
		Api.post("agressVisitorPost", OWNER, ownerToken, "tel", VISITOR, "serialno", serialno, "agress", agress);
		return Api.get("/outbox/push?tel=" + VISITOR);
	}

	/** Idles the main looper until the condition gives a value (not null, not false), 20 s at most. */
	static <T> T await(Callable<T> condition) throws Exception {
		// Checks once more after the deadline before failing. An exception from the condition ends
		// the wait at once. A condition that consumes, like an outbox GET, yields its value only
		// on the passing call.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("parkConfig", Context.MODE_PRIVATE);
	}

	/** Direct HTTP to the API stand-in, as another phone or the outboxes' reader. */
	static class Api {
		static final String HOST = "http://api.parking.example";

		/** GET; null on 404 (the sms and push outboxes hand each message over once). */
		static String get(String path) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
			// A 404 becomes null, so await keeps polling.
			return c.getResponseCode() == 404 ? null : read(c.getInputStream());
		}

		/** A form POST to /mj_API/<name> signed as the app signs it (username, MD5 token, timestamp). */
		static String post(String name, String user, String token, String... kv) throws Exception {
			StringBuilder form = new StringBuilder("username=" + user);
			for (int i = 0; i < kv.length; i += 2) {
				// Only values are URL-encoded; keys must be plain.
				form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			// No token for getcode.do and login.do, which come before one exists.
			if (token != null) {
				String ts = String.valueOf(System.currentTimeMillis());
				StringBuilder md5 = new StringBuilder();
				// Lowercase hex, two digits per byte: byte -1 gives "ff". The same ts is hashed
				// and sent.
				for (byte b : MessageDigest.getInstance("MD5").digest((token + ts).getBytes(StandardCharsets.UTF_8))) {
					md5.append(String.format("%02x", b));
				}
				form.append("&token=").append(md5).append("&timestamp=").append(ts);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/mj_API/" + name).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A status of 400 or more makes getInputStream throw, failing the test.
			return read(c.getInputStream());
		}

		/** Logs the user in from another phone; returns the new token. */
		static String login(String tel) throws Exception {
			post("getcode.do", tel, null, "tel", tel);
			String code = code(get("/outbox/sms?tel=" + tel));
			JSONObject answer = new JSONObject(post("login.do", tel, null, "password", DesBase.encryptDES(code, "CHANGEME")));
			return answer.getString("token");
		}

		static String read(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
