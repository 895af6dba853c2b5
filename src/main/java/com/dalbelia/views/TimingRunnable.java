package com.dalbelia.views;

import android.os.Handler;

/**
 * This class is used to update the current timer of doctor time.
 * 
 * 
 */
public class TimingRunnable implements Runnable {

	public static TimingRunnable instance;
	private final int TIME = 1000;
	Handler handler = new Handler();
	private TimeingCallback callback;

	private long CURRENT_TIME = 60 * 1000;
	private Boolean isRun = true;

	public TimingRunnable() {
		handler = new Handler();
	}

	public static TimingRunnable getInstance() {
		if (instance == null) {
			instance = new TimingRunnable();
		}
		return instance;
	}

	@Override
	public void run() {
		if (isRun) {
			// Reposts before notifying; the callback must be set before startTime, or the call
			// below throws NullPointerException.
			handler.postDelayed(this, TIME);
			CURRENT_TIME = CURRENT_TIME - TIME;
			callback.updateTimer(CURRENT_TIME);
		}
	}

	public void startTime(long current_time) {
		// E.g. startTime(60000) reports 59000 after one second, then 58000, until finishTime.
		// A countdown still running is replaced, not run alongside.
		this.CURRENT_TIME = current_time;
		isRun = true;
		handler.removeCallbacks(this);
		handler.postDelayed(this, TIME);

	}

	public void finishTime() {
		isRun = false;
		// The next getInstance builds a fresh object; a run already posted here sees isRun false
		// and stops.
		instance = null;
	}

	public void setTimeingCallback(TimeingCallback callback) {
		this.callback = callback;
	}

	public interface TimeingCallback {

		public void updateTimer(long currentTime);
	}
}
