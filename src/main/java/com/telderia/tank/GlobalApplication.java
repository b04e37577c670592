package com.telderia.tank;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. Activities register themselves with addActivity so AppExit can finish them
 * all; it does not end the process.
 */
public class GlobalApplication extends Application {
	private static GlobalApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static GlobalApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void AppExit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
