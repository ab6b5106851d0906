package com.norvatec.fileshare;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in servers, then the app under Robolectric from its launcher, following
 * its own navigation as a new user would (onboarding, registration with the code the master
 * prints, profile) to the main screen. Each screen is printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private int shown;

	private Activity show(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getName());
		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File screens = new File("target/screens");
		screens.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(screens, (++shown) + "-" + screen.getSimpleName() + ".png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return activity;
	}

	@Test
	public void start() throws Exception {
		AppTestSupport.startServers();
		AppTestSupport.wifiConnected();
		ContactsProviderStandIn.install();
		try {
			Activity screen = show(new Intent().setClassName(BuildConfig.class.getPackage().getName(),
					SplashScreenActivity.class.getName()));
			screen = show(AppTestSupport.nextStarted(screen));
			screen.findViewById(R.id.onboarding_ends).performClick();
			screen = show(AppTestSupport.nextStarted(screen));
			((EditText) screen.findViewById(R.id.reg_countrycode)).setText("91");
			((EditText) screen.findViewById(R.id.reg_phoneno)).setText("5550000001");
			screen.findViewById(R.id.btnRegister).performClick();
			screen = show(AppTestSupport.nextStarted(screen));
			((EditText) screen.findViewById(R.id.registerCode)).setText(AppTestSupport.master.code("91_5550000001"));
			screen.findViewById(R.id.btnCodeRegister).performClick();
			screen = show(AppTestSupport.nextStarted(screen));
			screen.findViewById(R.id.btnProfileInfo).performClick();
			show(AppTestSupport.nextStarted(screen));
		} finally {
			AppTestSupport.stopServers();
		}
	}
}
