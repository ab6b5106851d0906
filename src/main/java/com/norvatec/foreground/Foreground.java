package com.norvatec.foreground;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Whether one of the app's activities is in front: the app becomes foreground when an activity
 * resumes with none in front, and background half a second after the last resumed one pauses
 * with no other resumed by then (so going from one screen to the next is no change).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static Foreground instance;
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private static final long BACKGROUND_DELAY_MILLIS = 500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int resumed;
	private boolean foreground;
	private final Runnable checkBackground = new Runnable() {
		public void run() {
			if (foreground && resumed == 0) {
				foreground = false;
				for (Listener listener : listeners) {
					listener.onBecameBackground();
				}
			}
		}
	};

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
		return foreground;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void onActivityResumed(Activity activity) {
		resumed++;
		handler.removeCallbacks(checkBackground);
		if (!foreground) {
			foreground = true;
			for (Listener listener : listeners) {
				listener.onBecameForeground();
			}
		}
	}

	public void onActivityPaused(Activity activity) {
		if (resumed > 0 && --resumed == 0) {
			handler.postDelayed(checkBackground, BACKGROUND_DELAY_MILLIS);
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
