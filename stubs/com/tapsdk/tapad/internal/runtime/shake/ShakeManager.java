// Stand-in for the ad runtime's shake detector (outside code), on the accelerometer. Config JSON:
// "threshold" (m/s^2 above gravity, default 12), "count" (peaks needed, default 2), "window_ms"
// (within this time, default 1000), "cooldown_ms" (quiet time after a shake, default 1500). A
// detected shake goes to the core as callback <interactionId> {"shakes":n}.
package com.tapsdk.tapad.internal.runtime.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import org.json.JSONObject;

public class ShakeManager implements SensorEventListener {
    private final SensorManager mSensors;
    private volatile boolean mStarted;
    private int mInteractionId = -1;
    private float mThreshold = 12f;
    private int mCount = 2;
    private long mWindowMs = 1000;
    private long mCooldownMs = 1500;
    private int mPeaks;
    private long mFirstPeakAt;
    private long mQuietUntil;
    private boolean mAbove;
    private int mShakes;

    public ShakeManager(Context context) {
        mSensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void configureFromJson(String json, int interactionId) {
        JSONObject config;
        try {
            config = new JSONObject(json != null ? json : "{}");
        } catch (Exception e) {
            config = new JSONObject();
        }
        mInteractionId = interactionId;
        mThreshold = (float) config.optDouble("threshold", 12);
        mCount = Math.max(1, config.optInt("count", 2));
        mWindowMs = config.optLong("window_ms", 1000);
        mCooldownMs = config.optLong("cooldown_ms", 1500);
        reset();
    }

    public boolean start() {
        if (mStarted) return true;
        Sensor sensor = mSensors == null ? null : mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mStarted = sensor != null && mSensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        return mStarted;
    }

    public void stop() {
        if (mStarted) mSensors.unregisterListener(this);
        mStarted = false;
    }

    public void reset() {
        mPeaks = 0;
        mQuietUntil = 0;
        mAbove = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void release() {
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float acceleration = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = SystemClock.elapsedRealtime();
        boolean above = acceleration > mThreshold;
        // A peak is counted as the reading rises above the threshold.
        if (above && !mAbove && now >= mQuietUntil) {
            if (mPeaks == 0 || now - mFirstPeakAt > mWindowMs) {
                mPeaks = 0;
                mFirstPeakAt = now;
            }
            if (++mPeaks >= mCount) {
                mPeaks = 0;
                mQuietUntil = now + mCooldownMs;
                DirichletRuntime.getInstance().triggerCallback(mInteractionId, "{\"shakes\":" + (++mShakes) + "}");
            }
        }
        mAbove = above;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
