/*
 * Dispatches decoded peer and server messages by their runtime type: file requests are served from
 * local shares, replies are handed to the caller's callback, and events are forwarded to UI
 * listeners fetched from SBPeer. getMessage turns raw bytes into a message stamped with its sender
 * device, and handleIncomingMessage then tracks that message in a shared set and holds a wake lock
 * around handleMessage, whose instanceof chain returns a reply or null. Block, LAN, public-IP and
 * preview requests are checked against the folder listener's share trees through isSharedWith and
 * holdsFile. The setters supply the SBPeer used for circle-sync acknowledgements and the
 * DownloadManager that stores received blocks; either may still be null when messages arrive.
 */
package com.sb.handlers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sb.discovery.DiscoveryUtil;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.communication.IncomingMessageHandler;
import com.sb.platform.core.downloadnew.DownloadManager;
import com.sb.platform.core.downloadnew.PacketData;
import com.sb.platform.core.downloadnew.SlotManager;
import com.sb.platform.core.messages.AbstractMessage;
import com.sb.platform.core.messages.BlockAttachRequestMessage;
import com.sb.platform.core.messages.BlockContactReplyMessage;
import com.sb.platform.core.messages.BlockReplyMessage;
import com.sb.platform.core.messages.BlockRequestMessage;
import com.sb.platform.core.messages.CarrierMessage;
import com.sb.platform.core.messages.CircleSyncMessage;
import com.sb.platform.core.messages.CircleSyncReplyMessage;
import com.sb.platform.core.messages.ContactReplyMessage;
import com.sb.platform.core.messages.ContactsStatusReplyMessage;
import com.sb.platform.core.messages.DummyMessage;
import com.sb.platform.core.messages.FolderReplyMessage;
import com.sb.platform.core.messages.FolderRequestMessage;
import com.sb.platform.core.messages.GCMDesktopMessage;
import com.sb.platform.core.messages.GCMDeviceReplyMessage;
import com.sb.platform.core.messages.GCMPingHolder;
import com.sb.platform.core.messages.GCMPingMessage;
import com.sb.platform.core.messages.LANPingMessage;
import com.sb.platform.core.messages.LanDownloadRequestMessage;
import com.sb.platform.core.messages.LanNotificationMessage;
import com.sb.platform.core.messages.MessageFactory;
import com.sb.platform.core.messages.NotificationMessage;
import com.sb.platform.core.messages.PingMessage;
import com.sb.platform.core.messages.PreviewImageReplyMessage;
import com.sb.platform.core.messages.PreviewImageRequestMessage;
import com.sb.platform.core.messages.PublicIPDownloadReplyMessage;
import com.sb.platform.core.messages.PublicIPDownloadRequestMessage;
import com.sb.platform.core.messages.RegisterReplyMessage;
import com.sb.platform.core.messages.SBContactReplyMessage;
import com.sb.platform.core.messages.SaveCircleReplyMessage;
import com.sb.platform.core.messages.SendSmsInstallReplyMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.upload.HostUploadTask;
import com.sb.platform.core.upload.LanUploader;
import com.sb.platform.core.upload.UploadTask;
import com.sb.platform.core.util.AttachFileData;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.FilePreviewReplyData;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.ui.listeners.DesktopGcmListner;
import com.sb.platform.ui.listeners.FolderListener;
import com.sb.platform.ui.listeners.LanNotificationListner;
import com.sb.platform.ui.listeners.NotificationEventListener;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.sb.platform.ui.listeners.PreviewImgListener;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.tomp2p.peers.PeerAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class responsible for handling the incoming messages.
 */
public class DefaultIncomingMessageHandler implements IncomingMessageHandler {
	/**
	 * Used only by the circle-sync branch to acknowledge to the server; while null, that
	 * acknowledgement is skipped.
	 */
	private SBPeer sbPeer;
	/**
	 * Receives the data of each BlockReplyMessage; while null, incoming blocks are dropped but
	 * their download slot is still released.
	 */
	private DownloadManager downloadManager;

	public SBPeer getSbPeer() {
		return sbPeer;
	}

	@Override
	public void setSbPeer(SBPeer sbPeer) {
		this.sbPeer = sbPeer;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	@Override
	public void setDownloadManager(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(DefaultIncomingMessageHandler.class);

	/**
	 * Holds the messages currently inside handleIncomingMessage; every access synchronizes on the
	 * set itself. Because it is a HashSet, two equal messages in flight share one entry, and the
	 * first to finish removes it.
	 */
	private final Set<AbstractMessage> receivedMessages = new HashSet<AbstractMessage>();

	/**
	 * The handler holds no resources of its own, so there is nothing to stop.
	 */
	@Override
	public void shutdown() {
	}

    @Override
    public AbstractMessage getMessage(PeerAddress senderPeerAddress,
            byte[] incomingByteArray, int offset) {
        AbstractMessage incomingMessage = null;
        // A successful decode ends the loop, and any exception breaks out of it. A factory that
        // returns null makes getDeviceId throw, which also lands here. Decoding is therefore
        // attempted once, and callers must handle a null result.
        int countDown = 5;
        while (incomingMessage == null && countDown-- > 0) {
            try {
                incomingMessage = MessageFactory.getMessage(incomingByteArray,
                        offset);
                // The sender combines the device and peer ids the message claims with the
                // transport address it actually arrived from.
                SBDevice sender = new SBDevice(incomingMessage.getDeviceId(), senderPeerAddress, incomingMessage.getPeerId());
                incomingMessage.setSenderContact(sender);
            } catch (Exception e) {
                e.printStackTrace();
                incomingMessage = null;
                break;
            } 
        }
        return incomingMessage;
    }

	/**
	 * Handles incoming message.
	 * 
	 * @param incomingMessage
	 *            the incoming message
	 * @param callback
	 *            the callback that may be invoked from the handler on
	 *            successful or failed message processing
	 * @return the reply message, or null if there is none
	 */
	@Override
	public AbstractMessage handleIncomingMessage(
			final AbstractMessage incomingMessage, final SBClientCallback callback) {
		Console.log("In handling the message");
		AbstractMessage replyMessage = null;
		// The message is registered before any handling so that it is visible in the set for the
		// whole time it is processed.
		synchronized (receivedMessages) {
			this.receivedMessages.add(incomingMessage);
		}

		WakeLockListener wakeLockeListener = null;
		try {
			// The wake lock is optional; when present it is held across handleMessage and released
			// in the finally block. That release also runs when a runtime exception escapes,
			// because only InterruptedException is caught here.
			wakeLockeListener = (WakeLockListener) SBPeer
					.getListener(SBPeer.ListenerType.WAKE_LOCK_LISTENER);
			if (wakeLockeListener != null)
				wakeLockeListener.acquire();
			replyMessage = handleMessage(incomingMessage, callback);
		} catch (InterruptedException e1) {
			logger.debug("interrupted");
			e1.printStackTrace();
			if (callback != null)
				callback.onFailure(e1);
		} finally {
			if (wakeLockeListener != null)
				wakeLockeListener.release();
			synchronized (receivedMessages) {
				this.receivedMessages.remove(incomingMessage);
			}
		}
		return replyMessage;
	}

	protected AbstractMessage handleMessage(final AbstractMessage incomingMessage,
			final SBClientCallback callback) throws InterruptedException {
	    AbstractMessage replyMessage = null;
		Console.log("message is" + incomingMessage);
		if (incomingMessage instanceof LANPingMessage) {
			// The LAN ping's data is a JSON object of string pairs that DiscoveryUtil turns into
			// device info; an empty payload is only logged.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();

			Type TT_mapStringString = new TypeToken<Map<String, String>>() {
			}.getType();
			Map<String, String> lanPingData = new HashMap<String, String>();
			LANPingMessage lANPingMessage = (LANPingMessage) incomingMessage;
			if (!lANPingMessage.getLanData().isEmpty()) {
				lanPingData = gson.fromJson(lANPingMessage.getLanData(),
						TT_mapStringString);
				DiscoveryUtil.buildDeviceInfo(lanPingData);
			} else {
				Console.log("lanData is empty. something went wrong");
			}

			// A fresh request ping is built, so handlePingMessageReply attaches a
			// PingMessage(false) to it. That is returned as the reply, and because isRequest() is
			// true the callback is not called.
			PingMessage ping = new PingMessage(true);
			handlePingMessageReply(ping);
			replyMessage = ping.getReplyMessage();
			if (!ping.isRequest() && callback != null)
				callback.onSuccess(replyMessage);
		} else if (incomingMessage instanceof PingMessage) {
			// An incoming request gets a new reply ping and no callback. An incoming reply gets no
			// new reply; the callback receives, and the method returns, whatever getReplyMessage
			// holds.
			PingMessage ping = (PingMessage) incomingMessage;
			handlePingMessageReply(ping);
			replyMessage = ping.getReplyMessage();
			if (!ping.isRequest() && callback != null)
				callback.onSuccess(replyMessage);
		} else if (incomingMessage instanceof GCMPingMessage) {
			// Each woken device is marked ONLINE in LocalPeerManager with its fresh peer address.
			// The DummyMessage is returned at once, so the callback is never invoked here.
			GCMPingMessage gcmPingMessage = (GCMPingMessage) incomingMessage;
			GCMPingHolder[] wokenPeerAddresses = gcmPingMessage
					.getWokenContactGCMPingHolderes();
			for (GCMPingHolder wokenPeerAddress : wokenPeerAddresses) {
				SBDevice contact = new SBDevice(wokenPeerAddress.getDeviceId(),
						wokenPeerAddress.getPeerAddress(), wokenPeerAddress.getPeerId());
				Console.log("peerconnection",
						"SBPEER::::::Flow complete:::Received message from"
								+ wokenPeerAddress);
				contact.setStatus(SBDevice.Status.ONLINE);
				LocalPeerManager.getInstance().updateContactStatusAndPeerAddress(contact);
			}
			return new DummyMessage();
		} // For Direct Peer to Peer
		else if (incomingMessage instanceof BlockRequestMessage) {
			BlockRequestMessage blockRequestMessage = (BlockRequestMessage) incomingMessage;
			String filePath = blockRequestMessage.getFilePath();
			String uid = blockRequestMessage.getUid();
			int blockNumber = blockRequestMessage.getBlockNumber();
			// A negative result from lockUploadSlot means no slot is free, so NO_SLOT is answered
			// without opening the file. Only the granted path below releases a slot.
			if (SlotManager.getSlotManager().lockUploadSlot() < 0) {
				replyMessage = new BlockReplyMessage(
						BlockReplyMessage.BlockReplyCode.NO_SLOT, null, filePath,
						uid, blockNumber);
			} else {
				RandomAccessFile f = null;
				try {
					if (!isSharedWith(blockRequestMessage.getSenderContact(), filePath))
						throw new FileNotFoundException(filePath + " is not shared");
					File file = new File(filePath);
					f = new RandomAccessFile(file, "r");
					long longlength = f.length();
					int partitionSize = blockRequestMessage.getSize();
					// The block size is clipped at end of file. For example, with a length of
					// 2500, partitionSize 1000 and block 2: min(2500, 3000) - 2000 = 500. Block 0
					// gives 1000. The long casts keep partitionSize*blockNumber from overflowing
					// int. A block starting past the end gives a negative size, and the array
					// allocation then throws into the DONT_HAVE path.
					int size = (int) (Math.min(longlength, ((long) partitionSize
							* blockNumber + partitionSize)) - ((long) partitionSize * blockNumber));
					byte[] sendBytes = new byte[size];
					f.seek((long) partitionSize * blockNumber);
					f.readFully(sendBytes, 0, size);
					f.close();
					PacketData data = new PacketData(sendBytes);
					replyMessage = new BlockReplyMessage(
							BlockReplyMessage.BlockReplyCode.GRANTED, data,
							filePath, uid, blockNumber);
					((BlockRequestMessage) incomingMessage)
							.setReplyMessage(replyMessage);
				} catch (Exception e) {
					// Any failure here leads to the same DONT_HAVE code, so the requester cannot
					// tell a file that is not shared from one that is missing or out of range.
					// Failures include the share check, opening the file, a negative size and a
					// short read.
					Console.log("EXCEPTION", e.toString());
					replyMessage = new BlockReplyMessage(
							BlockReplyMessage.BlockReplyCode.DONT_HAVE, null,
							filePath, uid, blockNumber);
				} finally {
					if (f != null) {
						try {
							f.close();
						} catch (IOException e) {
							Console.log("EXCEPTION", e.toString());
						}
					}
					// This pairs with the successful lockUploadSlot above, whether the block was
					// granted or refused.
					SlotManager.getSlotManager().releaseUploadSlot();
				}
			}
		} // For LAN downloads
		else if (incomingMessage instanceof LanDownloadRequestMessage) {
			LanDownloadRequestMessage requestMessage = (LanDownloadRequestMessage) incomingMessage;
			SBDevice requester = requestMessage.getSenderContact();
			// The task is built even for a file that is not shared, but it only reaches
			// LanUploader when isSharedWith passes. The DummyMessage reply is the same either way,
			// so the requester learns nothing from it.
			UploadTask task = new UploadTask(requester.getPeerId(), requestMessage);
			if (isSharedWith(requester, requestMessage.getFileName()))
				LanUploader.get().upload(task);
			replyMessage = new DummyMessage();
		}  // For PublicIP downloads (Hosting an upload task)
		else if (incomingMessage instanceof PublicIPDownloadRequestMessage) {
		    // Opens a server socket and starts hosting
			PublicIPDownloadRequestMessage requestMessage = (PublicIPDownloadRequestMessage) incomingMessage;
			SBDevice requester = requestMessage.getSenderContact();
			ServerSocket serverSocket = null;
			try {
				// Port 0 binds any free port. An IOException, like an unshared file, leaves
				// serverSocket null, which leads to the -1 reply.
				if (isSharedWith(requester, requestMessage.getFileName()))
					serverSocket = new ServerSocket(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			HostUploadTask task = new HostUploadTask(requester.getPeerId(), requestMessage,
					serverSocket);
			// Pass the task to LanUploader (also used for public uploads); a file that is not
			// shared gets no server socket and the port -1
			if (serverSocket != null && LanUploader.get().upload(task)) {
				// The requester connects to this port to fetch the file. A rejected upload also
				// yields -1.
				replyMessage = new PublicIPDownloadReplyMessage(
						requestMessage.getFileName(), serverSocket.getLocalPort());
			} else {
				replyMessage = new PublicIPDownloadReplyMessage(
						requestMessage.getFileName(), -1);
			}
		} // For PublicIP downloads (Preparing for download)
		else if (incomingMessage instanceof PublicIPDownloadReplyMessage) {
			// The port reaches the callback as is, including -1 when the host refused.
			PublicIPDownloadReplyMessage downloadReply = (PublicIPDownloadReplyMessage) incomingMessage;
			if (callback != null) {
			    callback.onSuccess(downloadReply.getPort());
			}
			replyMessage = new DummyMessage();
		} // For Normal P2P
		else if (incomingMessage instanceof BlockReplyMessage) {
			// Releases one download slot for every block reply, even when there is no download
			// manager to save the data.
			BlockReplyMessage blockReplyMessage = (BlockReplyMessage) incomingMessage;
			String uid = blockReplyMessage.getUid();
			String fileName = blockReplyMessage.getFilePath();
			if (this.downloadManager != null) {
				downloadManager.savePartition(uid, fileName, blockReplyMessage);
			}
			SlotManager.getSlotManager().releaseDownloadSlot();
			replyMessage = null; // Make sure that there's no response back
		} else if (incomingMessage instanceof FolderRequestMessage) {
			// The listener's per-device share map is serialized as JSON for the requester. The
			// same map is what isSharedWith searches.
			FolderListener folderListener = (FolderListener) SBPeer
					.getListener(SBPeer.ListenerType.FOLDER_LISTENER);
			SBDevice device  = ((FolderRequestMessage) incomingMessage)
					.getSenderContact();
			LinkedHashMap<Integer, ArrayList<String>> jsonArray = folderListener
					.getLocalSharedData(device);
			String json = new Gson().toJson(jsonArray);
			replyMessage = new FolderReplyMessage(json);
		} else if (incomingMessage instanceof FolderReplyMessage) {
			FolderReplyMessage folderReplyMessage = (FolderReplyMessage) incomingMessage;
			String json = folderReplyMessage.getFolderStructure();
			LinkedHashMap<Integer, ArrayList<String>> array;
			try{
				// Gson reads the JSON object keys back as Integer. Malformed JSON gives an empty
				// map instead of a failure, and the callback is dereferenced without a null check,
				// so one must be supplied.
				array = (LinkedHashMap<Integer, ArrayList<String>>) fromJson(json,
						new TypeToken<LinkedHashMap<Integer, ArrayList<String>>>() {
				}.getType());
			}catch(Exception e){
				array = new LinkedHashMap<Integer, ArrayList<String>>();
			}
			callback.onSuccess(array);
			replyMessage = folderReplyMessage;
		} else if(incomingMessage instanceof RegisterReplyMessage) {
		    RegisterReplyMessage registerResponse  = (RegisterReplyMessage) incomingMessage;
		    // A code mismatch is reported as device id -1. For example, a reply carrying device 42
		    // with no match passes -1 to the callback.
		    Boolean match = registerResponse.iscodeMatch();
		    Integer deviceId = registerResponse.getDeviceId();
		    if(!match) {
		        deviceId = -1;
		    }
		    callback.onSuccess(deviceId);		    
            replyMessage = registerResponse;
		} else if (incomingMessage instanceof BlockContactReplyMessage) {
			// The block list goes to the callback, and nothing is sent back.
			HashSet<String> set = ((BlockContactReplyMessage) incomingMessage)
					.getBlockList();
			callback.onSuccess(set);
			replyMessage = null;
		} else if (incomingMessage instanceof SendSmsInstallReplyMessage) {
			HashSet<String> set = ((SendSmsInstallReplyMessage) incomingMessage)
					.getBlockList();
			callback.onSuccess(set);
			replyMessage = null;
		} else if (incomingMessage instanceof ContactReplyMessage) {
			// The fetched data is passed to the callback, and the incoming message itself is
			// returned as the reply. The two online-contact branches below do the same.
			ContactReplyMessage contactResponse = (ContactReplyMessage) incomingMessage;
			callback.onSuccess(contactResponse.getFetchedContact());
			replyMessage = contactResponse;
		} else if (incomingMessage instanceof SBContactReplyMessage) {
			SBContactReplyMessage onlineContacts = (SBContactReplyMessage) incomingMessage;
			Console.log("Fetched online contacts");
			callback.onSuccess(onlineContacts.getOnlineContacts());

			replyMessage = onlineContacts;
		} else if (incomingMessage instanceof ContactsStatusReplyMessage) {
			ContactsStatusReplyMessage onlineContacts = (ContactsStatusReplyMessage) incomingMessage;
			Console.log("Fetched online contacts");
			callback.onSuccess(onlineContacts.getOnlineContacts());

			replyMessage = onlineContacts;
		} else if (incomingMessage instanceof BlockAttachRequestMessage) {
			SendFileDataListner sendFileListener = (SendFileDataListner) SBPeer
					.getListener(SBPeer.ListenerType.SEND_FILE_LISTENER);
			ArrayList<AttachFileData> sendData = ((BlockAttachRequestMessage) incomingMessage)
					.getSendData();
			// The sender and file list are shown to the user by the send-file listener; nothing is
			// replied.
			sendFileListener.showSendFileNotification(
					incomingMessage.getSenderContact(), sendData);
			replyMessage = null;
		} else if (incomingMessage instanceof PreviewImageRequestMessage) {
			PreviewImgListener prevImgListener = (PreviewImgListener) SBPeer
					.getListener(SBPeer.ListenerType.PREVIEW_IMAGE_LISTENER);
			String[] paths = ((PreviewImageRequestMessage) incomingMessage).getpreviewImgFp().getFilePath();
			for (int i = 0; i < paths.length; i++) {
				// a file that is not shared is skipped like a missing one
				if (!isSharedWith(incomingMessage.getSenderContact(), paths[i]))
					paths[i] = null;
			}
			// The reply wraps whatever images the preview listener produces for the requested file
			// paths.
			FilePreviewReplyData replyData = new FilePreviewReplyData();
			replyData.setReplyData(prevImgListener
					.getPreviewImages(((PreviewImageRequestMessage) incomingMessage)
							.getpreviewImgFp()));

			replyMessage = new PreviewImageReplyMessage(replyData);
		} else if (incomingMessage instanceof PreviewImageReplyMessage) {
			try {
				// Any exception from reading the images or from the callback goes to onFailure,
				// and the method then returns null.
				replyMessage = (PreviewImageReplyMessage) incomingMessage;

				FilePreviewReplyData result = ((PreviewImageReplyMessage) replyMessage)
						.getpreviewImgs();

				callback.onSuccess(result);
			} catch (Exception e) {
				callback.onFailure(e);
				replyMessage = null;
			}
		} else if (incomingMessage instanceof SaveCircleReplyMessage) {
			/*
			 * Received Save Circle reply from Server.Process it. 
			 */
			SaveCircleReplyMessage circles = (SaveCircleReplyMessage) incomingMessage;
			// Both the preference listener and the callback are optional here, and nothing is sent
			// back.
			PreferenceListener pf = (PreferenceListener) SBPeer
					.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER);
			Console.log("In DefaultIncomingMessageHandler : SaveCircleReplyMessage");
			if (pf != null) {
				pf.updateCirclesReplyFromServer(circles.getSaveCircles());
			}
			if(callback != null)
				callback.onSuccess(null);
			replyMessage = null;

		}else if (incomingMessage instanceof CircleSyncMessage) {
			CircleSyncMessage circles = (CircleSyncMessage) incomingMessage;
			ArrayList<Integer> circleIds = new ArrayList<Integer>();
			PreferenceListener pf = (PreferenceListener) SBPeer
					.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER);
			Console.log("In DefaultIncomingMessageHandler : CircleSyncMessage");
			if (pf != null) {
				pf.addCircleSyncFromServer(circles.getSaveCircles());
			}
			// Acknowledges every received circle by id. For example, circles 3 and 7 produce a
			// CircleSyncReplyMessage of [3, 7].
			for(ShareCircle circle : circles.getSaveCircles())
				circleIds.add(circle.getCircleId());
			CircleSyncReplyMessage msg = new CircleSyncReplyMessage(circleIds);
			// The acknowledgement is also sent to the server only when a peer is set and its
			// device id is not -1. It is returned as the direct reply in every case.
			if(sbPeer != null && sbPeer.getDeviceId() != -1)
				sbPeer.sendMessageToServer(msg, false, null);
			return msg;

		}
		else if (incomingMessage instanceof NotificationMessage) {
			String[] messages = ((NotificationMessage) incomingMessage)
					.getMessages();
			SBNotification[] notifications = new SBNotification[messages.length];

			Gson gson = new Gson();
			// Each notification string is parsed as its own JSON SBNotification, so the array
			// keeps the order and count of the messages.
			for (int i = 0; i < messages.length; i++) {
				notifications[i] = gson.fromJson(messages[i],
						SBNotification.class);
			}
			
			Console.log(Arrays.asList("Notifications : "+ notifications));
			
			NotificationEventListener listner = (NotificationEventListener) SBPeer
					.getListener(SBPeer.ListenerType.NOTIFICATION_EVENT_LISTENER);
			// The notification listener is used without a null check, so it must be registered.
			listner.onEvent(notifications);
			return null;
		}else if(incomingMessage instanceof GCMDeviceReplyMessage){//register device to enable push notification
			 GCMDeviceReplyMessage message = (GCMDeviceReplyMessage)incomingMessage;
			 // Without a callback, the registration result is dropped.
			 if(callback == null)
				 return null;
			if(message.isSuccess())
					callback.onSuccess("Success");
				else
					callback.onFailure(new Exception("Device registration failed"));
			return null;
		} else if (incomingMessage instanceof DummyMessage) {
			// A DummyMessage serves as a plain acknowledgement, reported as "success".
			if (callback != null)
				callback.onSuccess("success");
			return null;
		}else if(incomingMessage instanceof CarrierMessage) {
			CarrierMessage carrierMessage = ((CarrierMessage)incomingMessage);
			for(AbstractMessage m : carrierMessage.getMessages()) {
				// Each bundled message takes the carrier's sender and re-enters through
				// handleIncomingMessage. That gives it its own tracking entry and wake lock. Inner
				// replies are discarded, and the same callback may fire once per inner message.
				m.setSenderContact(carrierMessage.getSenderContact());
				handleIncomingMessage(m, callback);
			}
			return null;
		}else if (incomingMessage instanceof GCMDesktopMessage) {
		 
			String peerid = ((GCMDesktopMessage)incomingMessage).getSenderpeerid();
			DesktopGcmListner desktopgcm = (DesktopGcmListner) SBPeer
					.getListener(SBPeer.ListenerType.GCM_DESKTOP_LISTENER);
			// The desktop push listener is optional; it is asked to resolve the contact by the
			// sender's peer id.
			if(desktopgcm!=null)
			desktopgcm.getContact(peerid);
			replyMessage = new DummyMessage() ;
		}

		else if (incomingMessage instanceof LanNotificationMessage) {
			SBContactInfo contact = ((LanNotificationMessage)incomingMessage).getContact();
			LanNotificationListner listner = (LanNotificationListner) SBPeer
					.getListener(SBPeer.ListenerType.LAN_NOTIFICATION_LISTENER);
			// The LAN notification listener is used without a null check.
			listner.noify(contact);
			replyMessage = new DummyMessage() ;
		}
		else {
            // failure.
			if (callback != null)
				callback.onFailure(new Exception("Unhandeled Message found"));
		}
		return replyMessage;
	}

	/**
	 * True when filePath is a file in the shares that the folder listener offers to requester,
	 * the trees that its folder request would list.
	 */
	private static boolean isSharedWith(SBDevice requester, String filePath) {
		// Returns false when no folder listener is set or the path is null. Each share string is
		// parsed as a DirectoryNode tree and searched until the first match.
		FolderListener folderListener = (FolderListener) SBPeer
				.getListener(SBPeer.ListenerType.FOLDER_LISTENER);
		if (folderListener == null || filePath == null)
			return false;
		for (ArrayList<String> shares : folderListener.getLocalSharedData(requester).values()) {
			for (String share : shares) {
				// The match is an exact string comparison with the node path, so differently
				// written forms of the same path do not match.
				if (holdsFile(new Gson().fromJson(share, DirectoryNode.class), filePath))
					return true;
			}
		}
		return false;
	}

	private static boolean holdsFile(DirectoryNode node, String filePath) {
		// A file node compares its own path, while a directory recurses depth-first into its
		// children. An empty directory yields false.
		if (node.isFile())
			return filePath.equals(node.getPath());
		for (DirectoryNode child : node.listFiles()) {
			if (holdsFile(child, filePath))
				return true;
		}
		return false;
	}

	public static Object fromJson(String jsonString, Type objectType) {
		// A new Gson is created on each call; malformed input throws, which the folder-reply
		// branch catches.
		return new Gson().fromJson(jsonString, objectType);
	}

	/**
	 * Handles the ping message: if it is a request, attaches a ping reply to it.
	 * 
	 * @param receivedPingMessage
	 *            the received PingMessage
	 */
	protected void handlePingMessageReply(
			PingMessage receivedPingMessage) {
		// Only a request gets a reply attached; an incoming reply ping is left unchanged.
		if (receivedPingMessage.isRequest()) {
			// this is a request
			AbstractMessage pingReply = new PingMessage(false);

			receivedPingMessage.setReplyMessage(pingReply);
		}
	}
}
