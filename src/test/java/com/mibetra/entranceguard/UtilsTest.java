package com.mibetra.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.logic.LiuliangLogic;
import com.mibetra.entranceguard.logic.WifiLogic;
import com.mibetra.entranceguard.model.Car;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.utils.CRC8;
import com.mibetra.entranceguard.utils.DesBase;
import com.mibetra.entranceguard.utils.StringUtil;
import com.mibetra.entranceguard.utils.Tools;
import com.mibetra.entranceguard.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17 (public calls) and the rules the door jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static final String DOOR_KEY = "0123456789ABCDEF";

	/** The server's side of the DES scheme (stubs/server/ApiServer), written from the JDK alone. */
	private static byte[] serverDes(int mode, String key, byte[] data) throws Exception {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
		return c.doFinal(data);
	}

	@Test
	public void parsersReadServerRepliesAndDoorKeysDecrypt() throws Exception {
		String doorkeys = Base64.getEncoder().encodeToString(
				serverDes(Cipher.ENCRYPT_MODE, "YOUR_KEY", DOOR_KEY.getBytes(StandardCharsets.UTF_8)));
		String door = "{\"doorid\":\"7\",\"doorname\":\"东门\",\"pid\":\"1\",\"parkname\":\"花园小区\","
				+ "\"deviceID\":\"00:15:83:00:00:01\",\"wifiKey\":\"12345678\",\"endDate\":\"2030-01-01\",\"doorkeys\":\"" + doorkeys + "\"}";
		Map<String, Object> login = JsonPaser.login("{\"status\":\"0\",\"msg\":\"ok\",\"token\":\"t1\",\"name\":\"张三\",\"data\":[" + door + "]}");
		assertEquals("t1", login.get("token"));
		assertEquals("张三", login.get("name"));
		Door d = ((List<Door>) login.get("doors")).get(0);
		assertEquals("东门", d.getDoorname());
		// 门禁钥匙按 ParkingFragment_WiFi 的方式解出16位十六进制
		assertEquals(DOOR_KEY, DesBase.decryptDES(d.getDoorkeys(), "YOUR_KEY"));

		Map<String, Object> all = JsonPaser.getAlldoors("{\"status\":\"0\",\"msg\":\"ok\",\"name\":\"张三\",\"data\":[" + door + "]}");
		Door d2 = ((List<Door>) all.get("doors")).get(0);
		assertEquals("00:15:83:00:00:01", d2.getDeviceID());
		assertEquals("2030-01-01", d2.getEndDate());

		String car = "{\"imageURL\":\"\",\"intime\":\"2026-01-01 08:00\",\"serialnumber\":\"1\",\"chepai\":";
		Map<String, Object> atcar = JsonPaser.getatcar("{\"status\":\"0\",\"msg\":\"ok\",\"data\":{\"cars\":["
				+ car + "\"粤A12345\"}," + car + "\"粤B67890\"}]}}");
		List<Car> cars = (List<Car>) atcar.get("cars");
		assertEquals(2, cars.size());
		assertEquals("粤A12345", cars.get(0).getChepai());
		assertEquals("粤B67890", cars.get(1).getChepai());
	}

	@Test
	public void openFrameCarriesEncryptedOpenTagAndCrc() throws Exception {
		String frame = WifiLogic.opendoor(null, DOOR_KEY);
		assertTrue(frame, frame.matches("7E5A0A31[0-9A-F]{16}[0-9A-F]{2}0D"));
		byte[] body = hex(frame.substring(4, 24));
		assertEquals(frame.substring(24, 26), String.format("%02X", CRC8.calcCrc8(body) & 0xFF));
		Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(DOOR_KEY), "DES"));
		byte[] plain = c.doFinal(hex(frame.substring(8, 24)));
		assertEquals(0x4F, plain[4]);
		assertEquals(0x4E, plain[5]);
	}

	@Test
	public void crc8MainPrintsSampleCrc() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			CRC8.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Dallas/Maxim CRC-8 of 00 08 05 15 10 16 16 35 00
		assertEquals("57", out.toString().trim());
	}

	@Test
	public void rotateImageTurnsFileAQuarter() throws Exception {
		File f = File.createTempFile("img", ".jpg");
		FileOutputStream os = new FileOutputStream(f);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		Tools.rotateImage(f.getPath());
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		assertEquals(20, b.getWidth());
		assertEquals(40, b.getHeight());
	}

	@Test
	public void deviceInfoNamesDeviceAndMac() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		JSONObject info = new JSONObject(LiuliangLogic.getDeviceInfo(app));
		assertEquals("860000000000001", info.getString("device_id"));
		assertTrue(info.has("mac"));
	}

	@Test
	public void dateRulesDecideExpiryAndClockCheck() {
		// guoqi(): 今天晚于有效期才算过期；timeCharge(): 上次开门晚于今天说明手机时间不对
		assertTrue(StringUtil.compare_date("2024-03-02", "2024-03-01"));
		assertFalse(StringUtil.compare_date("2024-03-01", "2024-03-01"));
		assertFalse(StringUtil.compare_date("2023-12-31", "2024-01-01"));
	}

	@Test
	public void mobileNumberRule() {
		assertTrue(Utils.istel("13800138000"));
		assertTrue(Utils.istel("19912345678"));
		assertFalse(Utils.istel("12800138000"));
		assertFalse(Utils.istel("1380013800"));
		assertFalse(Utils.istel("138001380001"));
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
