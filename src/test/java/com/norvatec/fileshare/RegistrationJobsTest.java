package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.master;
import static com.norvatec.fileshare.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.onboarding.InitialOnboardingScreenActivity;
import com.norvatec.fileshare.utils.PreferenceUtil;

/** Start, onboarding, registration by SMS code or call, profile. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppTestSupport.startServers();
	}

	@AfterClass
	public static void stop() {
		AppTestSupport.stopServers();
	}

	@Before
	public void network() {
		AppTestSupport.wifiConnected();
		PreferenceUtil.getInstance().getEditor().remove("isRegistered").remove("username").remove("smsSendOnce").commit();
		ContactsProviderStandIn.install();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void startRoutesANewUserToOnboardingAndTheShareboardNumberBackToRegistration() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(InitialOnboardingScreenActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		AppTestSupport.registered("0", "0000000000", 3);
		Activity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(RegisterActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertFalse(PreferenceUtil.getInstance().isRegistered());
	}

	@Test
	public void onboardingEndsInRegistration() throws Exception {
		Activity onboarding = Robolectric.buildActivity(InitialOnboardingScreenActivity.class).setup().get();
		onboarding.findViewById(R.id.onboarding_ends).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(onboarding).getComponent().getClassName());
	}

	/** Registers 91 number, as RegisterActivity does, and returns the confirmation screen it opens. */
	private Intent register(String number) throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.reg_countrycode, "91");
		type(register, R.id.reg_phoneno, number);
		register.findViewById(R.id.btnRegister).performClick();
		return nextStarted(register);
	}

	@Test
	public void registrationAsksForTheSmsCodeAndRefusesAShortNumber() throws Exception {
		assertEquals(RegistrationSmsConfirm.class.getName(), register("5550000041").getComponent().getClassName());
		assertEquals(4, master.code("91_5550000041").length());

		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.reg_countrycode, "91");
		type(register, R.id.reg_phoneno, "555");
		register.findViewById(R.id.btnRegister).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please Enter a valid Phone Number ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	private Activity confirm(Class<? extends Activity> screen, String code) throws Exception {
		Activity confirm = Robolectric.buildActivity(screen).setup().get();
		type(confirm, R.id.registerCode, code);
		confirm.findViewById(R.id.btnCodeRegister).setEnabled(true);
		confirm.findViewById(R.id.btnCodeRegister).performClick();
		return confirm;
	}

	@Test
	public void theSmsCodeRegistersTheDeviceAndAWrongOneIsRefused() throws Exception {
		register("5550000042");
		String code = master.code("91_5550000042");
		Activity wrong = confirm(RegistrationSmsConfirm.class, code.equals("0000") ? "1111" : "0000");
		AppTestSupport.waitUntil(() -> "Code did not match!  Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PreferenceUtil.getInstance().isRegistered());
		assertNull(shadowOf(wrong).getNextStartedActivity());

		Activity right = confirm(RegistrationSmsConfirm.class, code);
		assertEquals(EnterProfileActivity.class.getName(), nextStarted(right).getComponent().getClassName());
		assertTrue(PreferenceUtil.getInstance().isRegistered());
		assertEquals(Integer.valueOf(0), PreferenceUtil.getInstance().getDeviceId());
	}

	@Test
	public void theCodeOfAMissedCallRegistersTheDevice() throws Exception {
		register("5550000043");
		Activity call = confirm(RegistrationConfirm.class, master.code("91_5550000043"));
		assertEquals(EnterProfileActivity.class.getName(), nextStarted(call).getComponent().getClassName());
		assertTrue(PreferenceUtil.getInstance().isRegistered());
	}

	@Test
	public void theProfileNameLeadsToTheMainScreenAndABlankOneIsRefused() throws Exception {
		Activity profile = Robolectric.buildActivity(EnterProfileActivity.class).setup().get();
		assertEquals("Ann", ((EditText) profile.findViewById(R.id.user_name)).getText().toString());
		type(profile, R.id.user_name, "  ");
		profile.findViewById(R.id.btnProfileInfo).performClick();
		assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
		type(profile, R.id.user_name, "Ann B");
		profile.findViewById(R.id.btnProfileInfo).performClick();
		assertEquals(NavigationActivity2.class.getName(), nextStarted(profile).getComponent().getClassName());
		assertEquals("Ann B", PreferenceUtil.getInstance().getUserName());
	}
}
