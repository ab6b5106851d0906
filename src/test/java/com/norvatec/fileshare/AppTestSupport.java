package com.norvatec.fileshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.DomainServiceStandIn;
import standin.MasterServerStandIn;

import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.platforminterface.SBPlatformImpl;

/** The servers on loopback, a Wi-Fi connection, and waiting for the app's background work. */
public class AppTestSupport {

	public static MasterServerStandIn master;
	public static DomainServiceStandIn domain;

	/** Starts the stand-ins and points the platform at them. */
	public static void startServers() throws IOException {
		startServers(1);
	}

	/** The stand-ins announcing that minimum app version. */
	public static void startServers(int minAppVersion) throws IOException {
		master = new MasterServerStandIn(0);
		domain = new DomainServiceStandIn(0, "127.0.0.1:" + master.port(), minAppVersion).begin();
		String url = "http://127.0.0.1:" + domain.getListeningPort() + "/";
		FileWriter config = new FileWriter(System.getProperty("CONFIGURATION_FILE_ANDROID"));
		config.write("DomainServiceUrl=" + url + "\nExternalIpUrl=" + url + "ip\nBootstrapAddress=127.0.0.1:"
				+ master.port() + "\n");
		config.close();
		SBPlatformImpl.getTestInstance();
	}

	public static void stopServers() {
		SBPlatformImpl.getInstance().shutdownAndSetNull();
		domain.stop();
		master.shutdown();
	}

	public static void wifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(manager).setActiveNetworkInfo(wifi);
		// Wi-Fi's own address is this machine's loopback, so LAN discovery stays on it
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifiManager).setConnectionInfo(info);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"android-id-of-this-phone");
	}

	/** A registered user with a device id, as registration leaves the preferences. */
	public static void registered(String countryCode, String number, int deviceId) {
		PreferenceUtil preferences = PreferenceUtil.getInstance();
		preferences.addMyDetail(countryCode, number);
		preferences.setDeviceid(deviceId);
		preferences.setRegister(true);
	}

	/**
	 * A user registered as the app does it: the number sent to the master, the code it printed
	 * typed on the confirmation screen (which also makes the default circles), then a name.
	 */
	public static void registeredOnMaster(String number) throws Exception {
		String uid = "91_" + number;
		PreferenceUtil.getInstance().addMyDetail("91", number);
		PlatformUtil.registerListeners();
		PlatformUtil.registerUser("91", number, uid, null, true, false, "device-" + number, "A", "M");
		Activity confirm = Robolectric.buildActivity(RegistrationSmsConfirm.class).setup().get();
		((EditText) confirm.findViewById(R.id.registerCode)).setText(master.code(uid));
		confirm.findViewById(R.id.btnCodeRegister).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtil.getInstance().isRegistered();
			}
		});
		PreferenceUtil.getInstance().setUserName("Ann");
	}

	/** The fragment of that kind the activity shows, or null. */
	public static <T> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for at most 30 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}
}
