package com.sb.platform.core.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.FilePreviewRequestData;

public class MessageFramesTest {

	private static <T extends AbstractMessage> T roundTrip(AbstractMessage message, Class<T> type) {
		message.setPeerId("0xabc");
		message.setDeviceId(7);
		AbstractMessage read = MessageFactory.getMessage(message.toByteArray(), 0);
		assertTrue(read.getClass().getSimpleName(), type.isInstance(read));
		assertEquals("0xabc", read.getPeerId());
		assertEquals(7, read.getDeviceId());
		return type.cast(read);
	}

	@Test
	public void framesOfTheJobsMessagesSurviveTheWire() {
		RegisterMessage register = roundTrip(new RegisterMessage(new SBContactInfo("91", "5550000001", ""), true,
				"android-id", "A", "M"), RegisterMessage.class);
		assertEquals("5550000001", register.getContactToRegister().getPhoneNumber());
		assertTrue(register.isSms());
		assertEquals("android-id", register.getUniqueId());

		RegisterCodeConfirmMessage confirm = roundTrip(new RegisterCodeConfirmMessage("91_5550000001", "1234"),
				RegisterCodeConfirmMessage.class);
		assertEquals("1234", confirm.getCode());
		assertEquals("91_5550000001", confirm.getuid());

		SBContactRequestMessage contacts = roundTrip(new SBContactRequestMessage(
				new String[] { "phn:5550000002:Ann" }, null), SBContactRequestMessage.class);
		assertArrayEquals(new String[] { "phn:5550000002:Ann" }, contacts.getUidsOrNumbers());

		SBContactInfo ann = new SBContactInfo("91", "5550000002", "Ann");
		SBContactReplyMessage reply = roundTrip(new SBContactReplyMessage(new SBContactInfo[] { ann }),
				SBContactReplyMessage.class);
		assertEquals("Ann", reply.getOnlineContacts()[0].getName());

		ShareCircle circle = new ShareCircle();
		circle.setCircleName("Family");
		ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();
		circles.add(circle);
		SaveCircleRequestMessage save = roundTrip(new SaveCircleRequestMessage(circles), SaveCircleRequestMessage.class);
		assertEquals("Family", save.getSaveCircles().get(0).getCircleName());

		HashSet<String> blocked = new HashSet<String>();
		blocked.add("0xdef");
		BlockContactRequestMessage block = roundTrip(new BlockContactRequestMessage(blocked),
				BlockContactRequestMessage.class);
		assertEquals(blocked, block.getBlockList());

		roundTrip(new FolderRequestMessage(), FolderRequestMessage.class);

		FilePreviewRequestData previewRequest = new FilePreviewRequestData();
		previewRequest.setRequestData(new String[] { "/sdcard/a.jpg" });
		PreviewImageRequestMessage preview = roundTrip(new PreviewImageRequestMessage(previewRequest),
				PreviewImageRequestMessage.class);
		assertArrayEquals(new String[] { "/sdcard/a.jpg" }, preview.getpreviewImgFp().getFilePath());
	}

	@Test
	public void aFrameOfAnotherProtocolIsReadAsADummy() {
		FolderRequestMessage message = new FolderRequestMessage();
		message.setPeerId("0xabc");
		byte[] frame = message.toByteArray();
		frame[1] = 2;
		assertTrue(MessageFactory.getMessage(frame, 0) instanceof DummyMessage);
	}
}
