package com.sb.platform.core.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sb.client.PropertiesPreferenceListener;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.FolderRequestMessage;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.FolderListener;

public class SBPeerTest {

	private static CompletableFuture<Object> send(SBPeer from, SBDevice to) {
		final CompletableFuture<Object> result = new CompletableFuture<Object>();
		from.sendMessage(new FolderRequestMessage(), to, false, new SBClientCallback() {
			public <T> void onSuccess(T value) {
				result.complete(value);
			}

			public void onFailure(Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Test
	public void aPeerGetsTheOthersReplyAndAFailureOnceItIsDown() throws Exception {
		// no master here: the platform falls back to a closed loopback port
		FileWriter config = new FileWriter(System.getProperty("CONFIGURATION_FILE_ANDROID"));
		config.write("DomainServiceUrl=http://127.0.0.1:9/\nBootstrapAddress=127.0.0.1:9\n");
		config.close();
		SBPlatformImpl.getTestInstance();
		SBPeer.registerPreferenceListener(new PropertiesPreferenceListener());
		SBPeer.registerFolderListener(new FolderListener() {
			public LinkedHashMap<Integer, ArrayList<String>> getLocalSharedData(SBDevice asker) {
				LinkedHashMap<Integer, ArrayList<String>> shared = new LinkedHashMap<Integer, ArrayList<String>>();
				shared.put(asker.getDeviceId(), new ArrayList<String>());
				shared.get(asker.getDeviceId()).add("/shared/photo.jpg");
				return shared;
			}

			public String getMyShareFolderStructure() {
				return null;
			}
		});
		InternetCheck.setAvailable(true);
		SBPeer asking = new SBPeer("91_5550000001", 1, 0);
		SBPeer answering = new SBPeer("91_5550000002", 2, 0);
		SBDevice answeringDevice = new SBDevice(2, answering.getPeerAddress(), answering.getNumber160Old().toString());

		Object reply = send(asking, answeringDevice).get(20, TimeUnit.SECONDS);
		assertEquals("/shared/photo.jpg", ((LinkedHashMap<?, ?>) reply).values().iterator().next().toString()
				.replaceAll("[\\[\\]]", ""));

		answering.shutdown();
		try {
			send(asking, answeringDevice).get(20, TimeUnit.SECONDS);
			throw new AssertionError("a peer that is down answered");
		} catch (java.util.concurrent.ExecutionException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("failed"));
		}
		asking.shutdown();
	}
}
