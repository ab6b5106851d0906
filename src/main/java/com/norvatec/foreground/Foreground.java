package com.norvatec.foreground;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Whether one of the app's activities is in front: the app becomes foreground when an activity
 * resumes with none resumed before, and background when the last resumed one pauses.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static Foreground instance;
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private int resumed;

	public static Foreground init(Application application) {
		if (instance == null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static Foreground get(Context context) {
		return init((Application) context.getApplicationContext());
	}

	public static Foreground get() {
		if (instance == null) {
			throw new IllegalStateException("Foreground is not initialised: call init(Application) first");
		}
		return instance;
	}

	public boolean isForeground() {
		return resumed > 0;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void onActivityResumed(Activity activity) {
		if (resumed++ == 0) {
			for (Listener listener : listeners) {
				listener.onBecameForeground();
			}
		}
	}

	public void onActivityPaused(Activity activity) {
		if (resumed > 0 && --resumed == 0) {
			for (Listener listener : listeners) {
				listener.onBecameBackground();
			}
		}
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
