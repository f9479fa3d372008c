/*
 * Bound service that drives one GATT link to a door. initialize obtains the adapter, and connect
 * stores the bytes to send and opens a fresh link. The callback then discovers services, enables
 * notifications on the serial characteristic and writes the stored bytes. When the characteristic
 * has a configuration descriptor, the key write waits for onDescriptorWrite, because Android GATT
 * runs one operation at a time; otherwise the key is written straight after discovery. Door
 * notifications are broadcast with their raw bytes as a string extra, and connection changes and
 * discovery are broadcast as bare actions.
 */
package com.mibetra.entranceguard.ibe;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 蓝牙门禁的连接服务：连接门的GATT，打开通知，写入开门钥匙，把门的回复广播出去
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Receivers must match these action strings exactly; only ACTION_DATA_AVAILABLE carries an
	 * extra, under EXTRA_DATA.
	 */
	private final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	// 门的串口服务和特征值
	private final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * The descriptor on the characteristic that is written with ENABLE_NOTIFICATION_VALUE so the
	 * door's notifications are actually delivered to the phone.
	 */
	private final static UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	// 连接成功之后要写入的值
	private byte[] mWriteBytes;

	/**
	 * LocalBinder hands same-process clients the service object itself, so they call initialize,
	 * connect and WriteValue directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 初始化蓝牙适配器，手机没有蓝牙时返回false
	 */
	public boolean initialize() {
		// Must succeed before connect, since connect returns false while mBluetoothAdapter is
		// null.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			return false;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * 连接门，连接并发现服务之后写入bytes
	 */
	public boolean connect(String address, byte[] bytes) {
		// Stored before the checks, so even a call that returns false replaces the payload waiting
		// to be written.
		mWriteBytes = bytes;
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Only one link is kept: the previous GATT client is closed and released before a new one
		// is opened.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false makes a direct attempt; the outcome arrives later in mGattCallback,
		// not in the return value.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "connect " + address);
		return mBluetoothGatt != null;
	}

	/**
	 * 写入门的特征值
	 */
	public void WriteValue(byte[] bytes) {
		// Does nothing until services have been discovered, because getCharacteristic returns null
		// before that.
		BluetoothGattCharacteristic characteristic = getCharacteristic();
		if (characteristic == null) {
			return;
		}
		characteristic.setValue(bytes);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Returns null when there is no link yet or the door does not offer the serial service.
	 */
	private BluetoothGattCharacteristic getCharacteristic() {
		if (mBluetoothGatt == null) {
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(UUID_SERVICE);
		if (service == null) {
			return null;
		}
		return service.getCharacteristic(UUID_CHARACTERISTIC);
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Service discovery starts only once the link is up; the key write depends on its
				// result.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			// If the characteristic is missing, nothing is written, but SERVICES_DISCOVERED is
			// still broadcast.
			BluetoothGattCharacteristic characteristic = getCharacteristic();
			if (characteristic != null) {
				// 打开通知，门的回复从这里来；写完描述符再写钥匙
				gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCC);
				if (descriptor == null) {
					// Without a configuration descriptor there is no descriptor write to wait for,
					// so the key goes out at once.
					WriteValue(mWriteBytes);
				} else {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			}
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Called whatever the status is, so the key is written even when enabling
			// notifications failed.
			WriteValue(mWriteBytes);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// ISO-8859-1 保留每个字节，Hex.str2HexStr 还原出同样的十六进制
			intent.putExtra(EXTRA_DATA, new String(characteristic.getValue(), Charset.forName("ISO-8859-1")));
			sendBroadcast(intent);
		}
	};
}
