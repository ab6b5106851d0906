package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.nextStarted;
import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.filepicker.FilePickerActivity;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.norvatec.fileshare.utils.CircleUtils;

/**
 * A file picked on this phone is shared with a contact, who finds it on the master, then unshared;
 * then shared to the Public circle alone, and a folder and a file after it with the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends TwoPhonesTest {

	/** What Bob's phone learns about Ann from the master: the snapshots her device shares with him. */
	private List<ShareSnapshot> snapshotsBobSees() {
		final SBContactInfo[][] found = new SBContactInfo[1][];
		bob.getOnlineContacts(new String[] { "phn:5550000071:Ann" }, null, new Done() {
			@Override
			public <T> void onSuccess(T result) {
				found[0] = (SBContactInfo[]) result;
			}
		}, true);
		List<ShareSnapshot> snapshots = new ArrayList<ShareSnapshot>();
		for (SBContactInfo contact : found[0]) {
			if (contact.getPeerId().equals(ANN_PEER)) {
				for (SBDevice device : contact.getSbdevices().values()) {
					for (ShareCircle circle : device.getShareCircles()) {
						snapshots.addAll(circle.getShareSnapshots());
					}
				}
			}
		}
		return snapshots;
	}

	/** The share screen as the file picker opens it for these files. */
	private static ShareCircleActivity shareScreen(File... files) {
		ShareCircleActivity share = Robolectric.buildActivity(ShareCircleActivity.class,
				new Intent().putExtra("AlreadySharedFiles", new ArrayList<File>(Arrays.asList(files)))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return share;
	}

	@Test
	public void pickedFilesReachTheContactTheyAreSharedWith() throws Exception {
		ContactsProviderStandIn.phones.add(new String[] { "Bob", BOB });
		Robolectric.buildService(SBFileService.class).create().startCommand(0, 1);
		final OnlineUsersData contacts = new OnlineUsersData(RuntimeEnvironment.getApplication());
		waitUntil(() -> PlatformUtil.isConnected() && contacts.getContact(BOB_PEER) != null);

		File photo = new File(Environment.getExternalStorageDirectory(), "beach.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class,
				new Intent().putExtra("select_multiple", true)).setup().get();
		shadowOf(picker).clickMenuItem(R.id.shareselected);
		assertEquals("Please select a folder or file!", ShadowToast.getTextOfLatestToast());
		ListView files = (ListView) picker.findViewById(android.R.id.list);
		int row = 0;
		while (!photo.equals(files.getAdapter().getItem(row))) {
			row++;
		}
		((CheckBox) files.getAdapter().getView(row, null, files).findViewById(R.id.file_picker_checkbox)).setChecked(true);
		shadowOf(picker).clickMenuItem(R.id.shareselected);
		Intent toCircles = nextStarted(picker);
		assertEquals(ShareCircleActivity.class.getName(), toCircles.getComponent().getClassName());

		assertEquals(0, snapshotsBobSees().size());
		ShareCircleActivity share = Robolectric.buildActivity(ShareCircleActivity.class, toCircles).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		share.selectedContacts.add(contacts.getContact(BOB_PEER));
		share.findViewById(R.id.sharetocircles).performClick();
		waitUntil(() -> snapshotsBobSees().size() == 1);
		assertTrue(snapshotsBobSees().get(0).getVersionShare().contains("beach.jpg"));

		// the photo is unshared from the circle made for Bob, and Bob sees it go
		ShareCircle forBob = CircleUtils.checkAndGetContactCircle(contacts.getContact(BOB_PEER));
		Activity mine = Robolectric.buildActivity(DisplayCircleActivity.class,
				new Intent().putExtra("circle", forBob)).setup().get();
		mine.findViewById(R.id.allsharedphotos).performClick();
		Intent shared = shadowOf(mine).getNextStartedActivity();
		assertEquals(Arrays.asList(photo.getPath()), shared.getStringArrayListExtra("AlreadySharedGallery"));
		shadowOf(mine).receiveResult(shared, Activity.RESULT_OK,
				new Intent().putExtra("file_path", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		waitUntil(() -> snapshotsBobSees().size() == 2);
		assertEquals(ShareSnapshot.State.UPDATED, snapshotsBobSees().get(1).getState());
		assertFalse(snapshotsBobSees().get(1).getVersionShare().contains("beach.jpg"));

		// the Public circle made at registration has no type
		ShareCircleActivity toPublic = shareScreen(photo);
		toPublic.selectedShareCircles.add(CircleUtils.getCircleByName("Public"));
		toPublic.findViewById(R.id.sharetocircles).performClick();
		waitUntil(() -> snapshotsBobSees().size() == 3);

		// a file picked after a folder stays a file for the recipient
		File folder = new File(Environment.getExternalStorageDirectory(), "Plans");
		folder.mkdir();
		File table = new File(Environment.getExternalStorageDirectory(), "budget_2024.csv");
		table.createNewFile();
		ShareCircleActivity both = shareScreen(folder, table);
		both.selectedContacts.add(contacts.getContact(BOB_PEER));
		both.findViewById(R.id.sharetocircles).performClick();
		waitUntil(() -> snapshotsBobSees().size() == 4);
		Map<String, Boolean> isFile = new HashMap<String, Boolean>();
		for (ShareSnapshot snapshot : snapshotsBobSees()) {
			for (DirectoryNode node : new Gson().fromJson(snapshot.getVersionShare(), DirectoryNode.class).getChilds()) {
				isFile.put(node.getName(), node.isFile());
			}
		}
		assertFalse(isFile.get("Plans"));
		assertTrue(isFile.get("budget_2024.csv"));
	}
}
