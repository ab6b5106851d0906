package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.db.MyShareCircleData;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.sb.handlers.DefaultIncomingMessageHandler;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.downloadnew.DataSource;
import com.sb.platform.core.downloadnew.DownloadContext;
import com.sb.platform.core.downloadnew.DownloadManager;
import com.sb.platform.core.downloadnew.DownloaderFactory;
import com.sb.platform.core.messages.BlockReplyMessage;
import com.sb.platform.core.messages.BlockReplyMessage.BlockReplyCode;
import com.sb.platform.core.messages.BlockRequestMessage;
import com.sb.platform.core.messages.LanDownloadRequestMessage;
import com.sb.platform.core.messages.PublicIPDownloadReplyMessage;
import com.sb.platform.core.messages.PublicIPDownloadRequestMessage;
import com.sb.platform.core.util.FilePreviewReplyData;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.core.vicinage.LocalPeerManager;

/** Files Bob shares are listed on this phone, previewed and downloaded from his. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobTest extends TwoPhonesTest {

	@Test
	public void aContactsSharedFileIsListedAndDownloadedFromTheirPhone() throws Exception {
		File onBobsPhone = new File(Files.createTempDirectory("bob").toFile(), "beach.jpg");
		byte[] photo = new byte[300000];
		new Random(1).nextBytes(photo);
		FileOutputStream out = new FileOutputStream(onBobsPhone);
		out.write(photo);
		out.close();
		// an orange picture with a blue circle
		File picture = new File(onBobsPhone.getParentFile(), "sunset.png");
		Bitmap sunset = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		sunset.eraseColor(Color.rgb(255, 140, 0));
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(sunset).drawCircle(160, 100, 60, blue);
		out = new FileOutputStream(picture);
		sunset.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Bob shares the photo and the picture with Ann, as his app would
		DirectoryNode shared = new DirectoryNode("shared", false, photo.length, "/shared");
		shared.setChilds(Arrays.asList(new DirectoryNode("beach.jpg", true, photo.length, onBobsPhone.getPath()),
				new DirectoryNode("sunset.png", true, picture.length(), picture.getPath())));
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
		// his app keeps them in its share tables, which are this phone's here
		long version = new MyShareCircleData(RuntimeEnvironment.getApplication())
				.insertVersionDetails(CircleUtils.getCircleByName("Public").getClientId(), null);
		for (File each : new File[] { onBobsPhone, picture }) {
			new FileDataSource(RuntimeEnvironment.getApplication())
					.addFile(new FileDetailHolder(each.getName(), each.getPath(), "F"), version);
		}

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
		assertEquals(2, listed.size());
		DirectoryNode file = listed.get(0);
		assertEquals(onBobsPhone.getPath(), file.getPath());

		// Bob's phone answers this phone's request for the picture's preview, as a gallery cell sends it
		FilePreviewRequestData request = new FilePreviewRequestData();
		request.setRequestData(new String[] { listed.get(1).getPath() });
		final byte[][] preview = new byte[1][];
		PlatformUtil.getFilePreview(LocalPeerManager.getInstance().getDevice(BOB_PEER, 0), request, new Done() {
			@Override
			public <T> void onSuccess(T result) {
				preview[0] = ((FilePreviewReplyData) result).getPreviewImage()[0];
			}
		});
		waitUntil(() -> preview[0] != null);
		Bitmap shown = BitmapFactory.decodeByteArray(preview[0], 0, preview[0].length);
		assertEquals(160, shown.getWidth());
		assertEquals(160, shown.getHeight());
		assertTrue(Color.blue(shown.getPixel(80, 80)) > 200 && Color.red(shown.getPixel(80, 80)) < 60);
		assertTrue(Color.red(shown.getPixel(5, 5)) > 200 && Color.blue(shown.getPixel(5, 5)) < 60);
		file.setDeviceId(0);
		new FileDownloadTask(BOB_PEER, "test", false).execute(new LinkedHashSet<DirectoryNode>(Arrays.asList(file)));

		final File downloaded = new File(PreferenceUtil.getInstance().getDownloadLocation(), "beach.jpg");
		waitUntil(() -> downloaded.length() == photo.length);
		assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));

		// a picture beside them that Bob did not share is served no way it is asked for
		File unshared = new File(onBobsPhone.getParentFile(), "unshared.png");
		Files.copy(picture.toPath(), unshared.toPath());
		request.setRequestData(new String[] { unshared.getPath() });
		preview[0] = null;
		PlatformUtil.getFilePreview(LocalPeerManager.getInstance().getDevice(BOB_PEER, 0), request, new Done() {
			@Override
			public <T> void onSuccess(T result) {
				preview[0] = ((FilePreviewReplyData) result).getPreviewImage()[0];
			}
		});
		waitUntil(() -> preview[0] != null);
		assertEquals(1, preview[0].length);
		DefaultIncomingMessageHandler bobsPhone = new DefaultIncomingMessageHandler();
		for (File each : new File[] { onBobsPhone, unshared }) {
			BlockRequestMessage block = new BlockRequestMessage(each.getPath(), 0, "uid", 65536);
			block.setSenderContact(PlatformUtil.getMyDevice());
			assertEquals(each == unshared ? BlockReplyCode.DONT_HAVE : BlockReplyCode.GRANTED,
					((BlockReplyMessage) bobsPhone.handleIncomingMessage(block, null)).getReplyCode());
		}
		PublicIPDownloadRequestMessage hosted = new PublicIPDownloadRequestMessage("127.0.0.1", 0, unshared.getPath(), 0);
		hosted.setSenderContact(PlatformUtil.getMyDevice());
		assertEquals(-1, ((PublicIPDownloadReplyMessage) bobsPhone.handleIncomingMessage(hosted, null)).getPort());
		ServerSocket annWaits = new ServerSocket(0);
		annWaits.setSoTimeout(3000);
		LanDownloadRequestMessage lan = new LanDownloadRequestMessage("127.0.0.1", annWaits.getLocalPort(), unshared.getPath(), 0);
		lan.setSenderContact(PlatformUtil.getMyDevice());
		bobsPhone.handleIncomingMessage(lan, null);
		try {
			annWaits.accept();
			fail("Bob's phone sent a file he did not share");
		} catch (SocketTimeoutException e) {
			annWaits.close();
		}
	}

	/** A download that failed is retried by the manager's minute check, past one waiting for an offline device. */
	@Test
	public void aFailedDownloadIsRetriedPastOneWaitingForAnOfflineDevice() throws Exception {
		// saved as the manager saves them, one waiting for a device that is offline, then one that failed
		final DownloadContext offline = new Gson().fromJson(DownloaderFactory.getContext("a.jpg", "/tmp/a.jpg", ANN_PEER,
				"/a.jpg", 10, "offline", 0, false).toJson().replace("STARTED", "USER_OFFLINE"), DownloadContext.class);
		final DownloadContext failed = new Gson().fromJson(DownloaderFactory.getContext("b.jpg", "/tmp/b.jpg", ANN_PEER,
				"/b.jpg", 10, "failed", 0, false).toJson().replace("STARTED", "FAILED"), DownloadContext.class);
		final List<String> saved = new CopyOnWriteArrayList<String>();
		DataSource store = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(),
				new Class<?>[] { DataSource.class }, (proxy, method, args) -> {
					if (method.getName().equals("getIncompleteContexts")) {
						return new ArrayList<DownloadContext>(Arrays.asList(offline, failed));
					} else if (method.getName().equals("getSavedContexts")) {
						return new ArrayList<DownloadContext>();
					} else if (method.getName().equals("saveDownloadState")) {
						saved.add((String) args[0]);
					}
					return method.getReturnType() == boolean.class ? false : null;
				});
		DownloadManager manager = new DownloadManager(bob.getSBPeer(), store);
		manager.init();
		long end = System.currentTimeMillis() + 75000;
		while (!saved.contains("failed") && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		manager.shutDown();
		assertTrue(saved.contains("failed"));
	}
}
