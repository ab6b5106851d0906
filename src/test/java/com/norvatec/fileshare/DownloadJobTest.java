package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;

/** Jobs 10 and 17: a file Bob shares is listed on this phone and downloaded from his. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends TwoPhonesTest {

	@Test
	public void aContactsSharedFileIsListedAndDownloadedFromTheirPhone() throws Exception {
		File onBobsPhone = new File(Files.createTempDirectory("bob").toFile(), "beach.jpg");
		byte[] photo = new byte[300000];
		new Random(1).nextBytes(photo);
		FileOutputStream out = new FileOutputStream(onBobsPhone);
		out.write(photo);
		out.close();
		// Bob shares the photo with Ann, as his app would
		DirectoryNode shared = new DirectoryNode("shared", false, photo.length, "/shared");
		shared.setChilds(Arrays.asList(new DirectoryNode("beach.jpg", true, photo.length, onBobsPhone.getPath())));
		ShareSnapshot snapshot = new ShareSnapshot();
		snapshot.setVersionId(1);
		snapshot.setState(ShareSnapshot.State.ADDED);
		snapshot.setVersionShare(new Gson().toJson(shared));
		ShareCircle forAnn = new ShareCircle();
		forAnn.setClientId(2);
		forAnn.setCircleName("Ann");
		forAnn.setState(ShareCircle.State.NEW);
		forAnn.setCirclePeers(new HashSet<String>(Arrays.asList(ANN_PEER)));
		forAnn.setShareSnapshots(new ArrayList<ShareSnapshot>(Arrays.asList(snapshot)));
		bob.saveCircles(new Done(), new ArrayList<ShareCircle>(Arrays.asList(forAnn)), true);

		ContactsProviderStandIn.phones.add(new String[] { "Bob", BOB });
		Robolectric.buildService(SBFileService.class).create().startCommand(0, 1);
		final OnlineUsersData contacts = new OnlineUsersData(RuntimeEnvironment.getApplication());
		waitUntil(() -> PlatformUtil.isConnected() && contacts.getContact(BOB_PEER) != null);

		// Bob is in the address book: his files screen offers no adding or blocking
		Activity screen = Robolectric.buildActivity(ContactFolderShareTabActivity.class,
				new Intent().putExtra("peerid", BOB_PEER).putExtra("action_title", "Bob")).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.block_layout).getVisibility());

		// what Bob's files screen lists
		final List<DirectoryNode> listed = new ArrayList<DirectoryNode>();
		PlatformUtil.getUserFolderStructure(RuntimeEnvironment.getApplication(), contacts.getContact(BOB_PEER), new Done() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> void onSuccess(T result) {
				for (ArrayList<String> shares : ((LinkedHashMap<Integer, ArrayList<String>>) result).values()) {
					for (String tree : shares) {
						listed.addAll(Arrays.asList(new Gson().fromJson(tree, DirectoryNode.class).listFiles()));
					}
				}
			}
		}, false, false);
		assertEquals(1, listed.size());
		DirectoryNode file = listed.get(0);
		assertEquals(onBobsPhone.getPath(), file.getPath());
		file.setDeviceId(0);
		new FileDownloadTask(BOB_PEER, "test", false).execute(new LinkedHashSet<DirectoryNode>(Arrays.asList(file)));

		final File downloaded = new File(PreferenceUtil.getInstance().getDownloadLocation(), "beach.jpg");
		waitUntil(() -> downloaded.length() == photo.length);
		assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
	}
}
