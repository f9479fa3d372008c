/*
 * Registers for accelerometer events as soon as it is constructed and calls onShake when
 * acceleration changes fast enough between two accepted samples. A sample less than 70 ms after
 * the last accepted one is dropped. Speed is the vector change divided by the elapsed milliseconds
 * and scaled by 10 000; the last accepted values and time are the only state kept.
 */
package com.mibetra.entranceguard.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//摇一摇监听：加速度在短时间内变化超过阈值即视为一次摇动

public class ShakeListener implements SensorEventListener {
	// 速度阈值，当摇晃速度达到这值后产生作用
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次检测的时间间隔（毫秒）
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context mContext;

	// 上次检测时的加速度和时间
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	// 开始：注册加速度传感器
	public void start() {
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	// 停止：注销传感器
	public void stop() {
		if (sensorManager != null) {
			// unregisterListener(this) detaches this listener from every sensor it was registered
			// for.
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// event.timestamp is in nanoseconds; dividing by 1 000 000 gives milliseconds.
		long currentUpdateTime = event.timestamp / 1000000;
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// lastUpdateTime and the last values start at zero, so the first sample is measured
		// against zero time and zero acceleration.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Example: x goes from 0 to 40 with y and z unchanged, 100 ms apart: sqrt(1600) = 40, 40 /
		// 100 = 0.4, times 10 000 = 4000, which is at least 3000, so onShake fires.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 摇动回调接口
	public interface OnShakeListener {
		public void onShake();
	}
}
