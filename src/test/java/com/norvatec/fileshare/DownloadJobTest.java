package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.common.DirectoryNode;

/** Jobs 10 and 17: a file on Bob's phone is downloaded from it to this phone. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends TwoPhonesTest {

	@Test
	public void aContactsFileIsDownloadedFromTheirPhone() throws Exception {
		ContactsProviderStandIn.phones.add(new String[] { "Bob", BOB });
		Robolectric.buildService(SBFileService.class).create().startCommand(0, 1);
		final OnlineUsersData contacts = new OnlineUsersData(RuntimeEnvironment.getApplication());
		waitUntil(() -> PlatformUtil.isConnected() && contacts.getContact(BOB_PEER) != null);

		File onBobsPhone = new File(Files.createTempDirectory("bob").toFile(), "beach.jpg");
		byte[] photo = new byte[300000];
		new Random(1).nextBytes(photo);
		FileOutputStream out = new FileOutputStream(onBobsPhone);
		out.write(photo);
		out.close();
		DirectoryNode file = new DirectoryNode("beach.jpg", true, photo.length, onBobsPhone.getPath());
		file.setDeviceId(0);
		new FileDownloadTask(BOB_PEER, "test", false).execute(new LinkedHashSet<DirectoryNode>(Arrays.asList(file)));

		final File downloaded = new File(PreferenceUtil.getInstance().getDownloadLocation(), "beach.jpg");
		waitUntil(() -> downloaded.length() == photo.length);
		assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
	}
}
