package com.dalbelia;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live activity, so that logging out or resubmitting the profile can close them all.
 * The base activities add themselves in onCreate and remove themselves in onDestroy.
 */
public class CommonApplication extends Application {
	private final List<Activity> activityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered activity. A copy is walked, because finishing may unregister.
	 */
	public void clearActivity() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
