/*
 * Contract for message handling: getMessage yields an AbstractMessage from a sender address and a
 * byte array, handleIncomingMessage maps a message to a returned one using a client callback, and
 * setters supply the download manager and peer.
 */
package com.sb.platform.core.communication;

import com.sb.platform.core.downloadnew.DownloadManager;
import com.sb.platform.core.messages.AbstractMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.platforminterface.SBClientCallback;

import net.tomp2p.peers.PeerAddress;

public interface IncomingMessageHandler {
	public AbstractMessage handleIncomingMessage(AbstractMessage message,
			SBClientCallback sbClientCallback);

	public void shutdown();

	public AbstractMessage getMessage(PeerAddress sender, byte[] byteArray,
			int int1);

	public void setDownloadManager(DownloadManager downloadManager);

	public void setSbPeer(SBPeer sbPeer);
}
