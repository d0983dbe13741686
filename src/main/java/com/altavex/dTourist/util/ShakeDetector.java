/*
 * Detects shakes from the accelerometer and calls every registered listener. startService computes
 * the threshold from the stored sensitivity and begins listening, and stopService ends all sensor
 * events for this detector.
 */
package com.altavex.dTourist.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * 摇一摇侦听：加速度超过灵敏度设置(seekBar, 0-100)换算出的阈值时通知监听者
 */
public class ShakeDetector implements SensorEventListener {

	/** 两次摇动之间至少间隔的毫秒数 **/
	private static final long SHAKE_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private Context mContext;
	private SensorManager mSensorManager;
	private ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private float mThreshold;
	private long mLastShake;

	public ShakeDetector(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		// A listener added twice is called only once per shake.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * 开始侦听：灵敏度50时阈值为2.5倍重力加速度，100时1.5倍，0时3.5倍
	 */
	public void startService() {
		// Sensitivity is read on each start, so a change applies after the next startService; 75
		// gives 2.0 times gravity.
		mThreshold = SensorManager.GRAVITY_EARTH
				* (1.5f + (100 - CommonUtil.getSensitivity(mContext)) / 50f);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered and no shake is reported.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stopService() {
		mSensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// The magnitude includes gravity, so a device at rest reads about 1 g. mLastShake starts
		// at 0, so the first shake passes the interval check; later ones must be more than 1000 ms
		// apart.
		if (Math.sqrt(x * x + y * y + z * z) > mThreshold && now - mLastShake > SHAKE_INTERVAL) {
			mLastShake = now;
			// Iterating a copy lets a listener register or unregister during its callback.
			for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
				listener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
