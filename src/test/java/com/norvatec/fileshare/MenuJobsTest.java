package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.norvatec.fileshare.filepicker.alreadyshared.AlreadySharedFolders;
import com.norvatec.fileshare.menuactivity.MyDownloadActivity;
import com.norvatec.fileshare.menuactivity.MySettingsActivity;
import com.norvatec.fileshare.tutorial.TutorialActivity;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.RoboDemo;
import com.sb.platform.core.downloadnew.DownloadManager;
import com.sb.platform.core.downloadnew.DownloadStatus;
import com.sb.platform.core.downloadnew.FileDataSource;

/** Downloads, unsharing, settings, inviting friends, tutorials. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	@Before
	public void user() {
		AppTestSupport.wifiConnected();
		AppTestSupport.registered("91", "5550000081", 0);
	}

	private static void yes() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDownloadListShowsAFinishedDownloadUntilTheListIsCleared() throws Exception {
		FileDataSource downloads = new FileDataSource(PreferenceUtil.getInstance().getDatabaseLocation());
		downloads.createDownloadContext("photo.jpg", PreferenceUtil.getInstance().getDownloadLocation(), "0xabc",
				"/sdcard/photo.jpg", 3, 0, false);
		downloads.changeState(DownloadManager.getFileKey("0xabc", "/sdcard/photo.jpg"), DownloadStatus.COMPLETED);
		downloads.createDownloadContext("notes.xyz", PreferenceUtil.getInstance().getDownloadLocation(), "0xabc",
				"/sdcard/notes.xyz", 3, 0, false);
		downloads.changeState(DownloadManager.getFileKey("0xabc", "/sdcard/notes.xyz"), DownloadStatus.COMPLETED);
		Activity screen = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.downloadList);
		assertEquals(2, list.getAdapter().getCount());
		for (int row = 0; row < 2; row++) {
			android.view.View view = list.getAdapter().getView(row, null, list);
			if (((TextView) view.findViewById(R.id.name)).getText().toString().contains("notes.xyz")) {
				view.findViewById(R.id.downloadlist).performClick();
			}
		}
		assertEquals("Not able to open the file", ShadowToast.getTextOfLatestToast());
		shadowOf(screen).clickMenuItem(R.id.cleardownloadsmenu);
		yes();
		waitUntil(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void theTickedSharedFoldersGoBackToBeUnshared() {
		Intent shared = new Intent().putStringArrayListExtra("AlreadySharedFolders",
				new ArrayList<String>(Arrays.asList("/sdcard/holiday", "/sdcard/work")));
		Activity screen = Robolectric.buildActivity(AlreadySharedFolders.class, shared).setup().get();
		ListView folders = (ListView) screen.findViewById(android.R.id.list);
		((CheckBox) folders.getAdapter().getView(1, null, folders).findViewById(R.id.file_picker_checkbox)).performClick();
		shadowOf(screen).clickMenuItem(R.id.removesharemenu);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(Arrays.asList("/sdcard/work"), shadowOf(screen).getResultIntent().getStringArrayListExtra("file_path"));
	}

	@Test
	public void settingsKeepANewNameAndRefuseABlankOne() {
		PreferenceUtil.getInstance().setUserName("Ann");
		Activity screen = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_container);
		EditTextPreference name = (EditTextPreference) settings.findPreference("username");
		assertEquals("Your name is Ann", name.getSummary().toString());
		assertFalse(name.getOnPreferenceChangeListener().onPreferenceChange(name, " "));
		assertTrue(name.getOnPreferenceChangeListener().onPreferenceChange(name, "Ann B"));
		assertEquals("Your name is Ann B", name.getSummary().toString());
	}

	@Test
	public void invitingFriendsOffersTheAppByMessageAndOverAHotspot() throws Exception {
		// a messaging app on the device that takes text
		ResolveInfo messages = new ResolveInfo();
		messages.activityInfo = new ActivityInfo();
		messages.activityInfo.packageName = "com.android.mms";
		messages.activityInfo.name = "com.android.mms.ComposeMessage";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
		Activity screen = Robolectric.buildActivity(ShareThisAppActivity.class).setup().get();
		screen.findViewById(R.id.invite).performClick();
		Intent invite = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
		Intent message = invite.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.mms", message.getPackage());
		screen.findViewById(R.id.over_hotspot).performClick();
		assertEquals(ShareAppHostpotActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTutorialMarksItsPointsAndOkClosesIt() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Intent demo = new Intent(host, TutorialActivity.class);
		RoboDemo.prepareDemoActivityIntent(demo, "demo",
				new ArrayList<LabeledPoint>(Arrays.asList(new LabeledPoint(host, 0.5f, 0.5f, "Devices show here"))));
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, demo).setup().get();
		android.view.ViewGroup content = (android.view.ViewGroup) tutorial.findViewById(
				com.octo.android.robodemo.R.id.drawView_move_content_demo);
		TextView label = (TextView) content.getChildAt(1);
		assertEquals("Devices show here", label.getText().toString());
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertTrue(tutorial.isFinishing());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
	}
}
