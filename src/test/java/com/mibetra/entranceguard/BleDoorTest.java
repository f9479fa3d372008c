package com.mibetra.entranceguard;

import static android.os.Looper.getMainLooper;
import static com.mibetra.entranceguard.ServerJobsTest.OWNER;
import static com.mibetra.entranceguard.ServerJobsTest.VISITOR;
import static com.mibetra.entranceguard.ServerJobsTest.app;
import static com.mibetra.entranceguard.ServerJobsTest.appLogin;
import static com.mibetra.entranceguard.ServerJobsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetra.entranceguard.ServerJobsTest.Api;
import com.mibetra.entranceguard.db.DatabaseHelper;
import com.mibetra.entranceguard.ibe.BluetoothLeService;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.model.DoorOpen;
import com.mibetra.entranceguard.ui.FangkeActivity_Wifi;
import com.mibetra.entranceguard.ui.MainTabActivity;
import com.mibetra.entranceguard.ui.ParkingFragment_BLE;
import com.mibetra.entranceguard.utils.Hex;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: doors opened over Bluetooth LE; Robolectric's Bluetooth shadows are the radio and the door. */
@RunWith(RobolectricTestRunner.class)
public class BleDoorTest {

	/**
	 * The east door's address and key. Tests expect exactly these bytes, decoded from hex, to be
	 * written on connect.
	 */
	static final String EAST = "00:15:83:00:00:01", EAST_KEY = "0123456789ABCDEF"; // 东门 1001 in data.tsv
	static final String NORTH = "00:15:83:00:00:02"; // 北门 1002
	/**
	 * Same UUIDs as BluetoothLeService's, so the fake door's serial characteristic is found.
	 */
	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	BluetoothAdapter adapter;

	@Before
	public void radio() {
		// a fresh process: the Bluetooth tab and the visitor screen have not run (the app keeps both in statics)
		ParkingFragment_BLE.instance = null;
		ParkManagerApplication.fangke_reciver = false;
		new ServerJobsTest().noDoorsInRange();
		// Any bindService for BluetoothLeService receives this instance's binder, so the app
		// drives a real service.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BluetoothLeService.class), service.onBind(null));
		// The media shadow is given info for every source, so sounds the app plays do not fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** The app keeps its database helper in a static: drop it, so the next test starts with an empty database. */
	@After
	public void freshDatabase() throws Exception {
		Field helper = DatabaseHelper.class.getDeclaredField("sSingleton");
		helper.setAccessible(true);
		// The static is cleared through reflection, since it is private.
		helper.set(null, null);
	}

	// job 9: the scan marks the door, a tap writes its key, the door's 7E00030100 opens it and the log is posted
	// (for the tapped door, though the scan found another one last)
	@Test
	public void bluetoothTabOpensScannedDoor() throws Exception {
		appLogin(OWNER);
		ListView doors = bluetoothTab();
		// Every registered scan callback sees both doors, east first and north last.
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			scan.onLeScan(adapter.getRemoteDevice(EAST), -60, new byte[0]);
			scan.onLeScan(adapter.getRemoteDevice(NORTH), -60, new byte[0]);
		}
		// Runs the UI updates that the scan posted.
		shadowOf(getMainLooper()).idle();
		assertEquals("已处于可开门的范围之内", text(row(doors, 0), R.id.tv_doorstatue));
		BluetoothGatt gatt = tap(row(doors, 0));
		assertArrayEquals(Hex.hexStringToBytes(EAST_KEY), shadowOf(gatt).getLatestWrittenBytes());
		answer(gatt, "7E000301007E0D");
		assertEquals("开门成功!", ShadowToast.getTextOfLatestToast());
		awaitRecord(OWNER, "0", "");
	}

	// job 9's other answers: 7E00030102 is an expired number; no answer in 4 s is a timeout
	@Test
	public void bluetoothDoorExpiredThenTimeout() throws Exception {
		appLogin(OWNER);
		ListView doors = bluetoothTab();
		answer(tap(row(doors, 0)), "7E000301027E0D");
		assertEquals("开门失败,您的号码已过期!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(600); // the list ignores taps within 500 ms
		tap(row(doors, 0));
		// Moving the main looper 4 s on, with no answer, lets the timeout fire.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("开门超时，可能没处在可开门的范围之内!", ShadowToast.getTextOfLatestToast());

		// the tab's fragment is destroyed: it lets go of its receiver and scans, and the process lives on
		ParkingFragment_BLE tab = ParkingFragment_BLE.instance;
		tab.getFragmentManager().beginTransaction().remove(tab).commit();
		tab.getFragmentManager().executePendingTransactions();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After 10 more seconds, nothing is still registered for the data broadcast.
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")).isEmpty());
	}

	// job 9 on a phone without Bluetooth: the tab says so and stays up
	@Test
	public void bluetoothTabWithoutBluetooth() throws Exception {
		appLogin(OWNER);
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ServerJobsTest.tab("蓝牙开门");
		assertEquals("您的手机不支持蓝牙", ShadowToast.getTextOfLatestToast());
	}

	// job 8: the owner's agreement as a push opens the visitor's door list; a tap opens the granted door
	// (and logs it, though the scan found another granted door last)
	@Test
	public void visitorTapOpensGrantedDoor() throws Exception {
		FangkeActivity_Wifi visitor = visitorScreen(new JSONObject().put("doorid", "1002").put("doorkeys", "")
				.put("doorname", "北门").put("pid", "P01").put("parkname", "阳光花园").put("deviceID", NORTH));
		ListView doors = visitor.findViewById(R.id.lv_doors);
		assertEquals(2, doors.getCount()); // 东门, and 北门 granted here
		assertEquals("东门", text(row(doors, 0), R.id.tv_doorname));
		// North is reported in range, yet row 0 (east) is tapped, so the east door must be the one
		// opened and logged.
		inRange(NORTH);
		BluetoothGatt gatt = tap(row(doors, 0));
		assertArrayEquals(Hex.hexStringToBytes(EAST_KEY), shadowOf(gatt).getLatestWrittenBytes());
		answer(gatt, "7E000301007E0D");
		assertEquals("开门成功!", ShadowToast.getTextOfLatestToast());
		awaitRecord(VISITOR, "1", OWNER);

		// the title bar's back and the back key ask first, and leave only on 确认
		visitor.findViewById(R.id.btn_back).performClick();
		assertEquals("确认退出吗，退出之后将失去这次获得的开门机会", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Cancel first: the screen must stay after both the title back and the back key.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		visitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		visitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(visitor.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(visitor.isFinishing());
	}

	// job 8: the scan hands the visitor screen its door in range; a shake connects to it; a refusal is shown
	@Test
	public void visitorShakeOpensFoundDoorRefused() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		FangkeActivity_Wifi visitor = visitorScreen();
		ListView doors = visitor.findViewById(R.id.lv_doors);
		inRange(EAST);
		assertEquals("已处于可开门的范围之内", text(row(doors, 0), R.id.tv_doorstatue));
		// The rest sample at 1.1 s, then a jolt 100 ms later.
		shake(sensors, accelerometer, 1100000000L);
		BluetoothGatt gatt = connect();
		assertArrayEquals(Hex.hexStringToBytes(EAST_KEY), shadowOf(gatt).getLatestWrittenBytes());
		answer(gatt, "7E000301017E0D");
		assertEquals("开门失败,您没有权限!", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	ListView bluetoothTab() {
		ServerJobsTest.tab("蓝牙开门");
		return (ListView) ParkingFragment_BLE.instance.getView().findViewById(R.id.lv_doors);
	}

	/** The visitor logs in, asks the owner, the owner agrees; the push opens the visitor's door screen (plus more doors). */
	FangkeActivity_Wifi visitorScreen(JSONObject... more) throws Exception {
		appLogin(VISITOR);
		String push = ServerJobsTest.answer(Api.login(OWNER), "1");
		Robolectric.buildActivity(MainTabActivity.class, ServerJobsTest.push(2, push)).setup();
		Intent started = shadowOf(app()).getNextStartedActivity();
		JSONArray granted = new JSONArray(started.getStringExtra("content"));
		for (JSONObject door : more) {
			granted.put(door);
		}
		started.putExtra("content", granted.toString());
		return Robolectric.buildActivity(FangkeActivity_Wifi.class, started).setup().get();
	}

	/** The Bluetooth scan hands the visitor screen a door in range, as ParkingFragment_BLE's scan does. */
	static void inRange(String address) {
		Door scanned = new Door();
		scanned.setDeviceID(address);
		scanned.setDoorstatue(1);
		ParkManagerApplication.getInstance().setDoor(scanned);
		shadowOf(getMainLooper()).idle();
	}

	/** A shake as the phone's accelerometer reports it: at rest at {@code nanos}, then a jolt 100 ms later. */
	static void shake(SensorManager sensors, Sensor accelerometer, long nanos) {
		for (float x : new float[] { 0f, 40f }) {
			// Rest (0,0,9.8) at nanos, then (40,0,9.8) 100 ms later. ShakeListener turns that into
			// 40 / 100 * 10000 = 4000, over its 3000 threshold. nanos must be at least 70 ms, or
			// the first sample is dropped.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0f, 9.8f }).setTimestamp(x == 0f ? nanos : nanos + 100000000L).build());
		}
	}

	/** The row as the list lays it out. */
	static View row(ListView list, int i) {
		// Measured and laid out at 480x800 so the list has child views. Before layout, getChildAt
		// finds nothing.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the row's open button; the door (east gate) accepts the link. */
	BluetoothGatt tap(View row) {
		row.findViewById(R.id.bt_opendoor).performClick();
		return connect();
	}

	/** The door answers the app's latest connect: it links, offers its serial service and takes writes. */
	BluetoothGatt connect() {
		// Every connect is answered as the east door. The last GATT is taken because each connect
		// makes a new one.
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(EAST)).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Write plus notify, with the 2902 descriptor, so the service writes the descriptor first
		// and the key after onDescriptorWrite.
		BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		serial.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(serial);
		shadowOf(gatt).addDiscoverableService(service);
		// Reports the link as up. The service's callback then discovers services and writes the
		// key, all run by the idle below.
		shadowOf(gatt).notifyConnection(EAST);
		shadowOf(getMainLooper()).idle();
		return gatt;
	}

	/** The door notifies its answer frame, as the framework hands a notification to the callback. */
	static void answer(BluetoothGatt gatt, String hex) {
		BluetoothGattCharacteristic serial = gatt.getService(SERVICE).getCharacteristic(SERIAL);
		byte[] value = Hex.hexStringToBytes(hex);
		// BluetoothLeService reads characteristic.getValue(), so the frame must be set there as
		// well as passed in.
		serial.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serial, value);
		shadowOf(getMainLooper()).idle();
	}

	/** The open record is stored for the user and its log reaches the server (inoutMessage.do). */
	static void awaitRecord(String user, String isvisitor, String master) throws Exception {
		// The first stored record is the one just opened, since each test starts with an empty
		// database.
		DoorOpen stored = DBLogic.getDayDoorOpensList(user, null, app()).get(0);
		assertEquals("东门", stored.getDoorName());
		assertEquals(isvisitor, stored.getIsvisitor());
		// Polls until the server's outbox holds the matching log.
		await(() -> {
			JSONArray records = new JSONArray(Api.get("/outbox/records"));
			for (int i = 0; i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				// Matched on open time, door 1001, visitor flag and master, so a log for another
				// door does not count.
				if (r.getString("logdate").equals(stored.getOpentime()) && "1001".equals(r.getString("doorid"))
						&& isvisitor.equals(r.getString("isvisitor")) && master.equals(r.getString("master"))) {
					return true;
				}
			}
			return false;
		});
	}
}
