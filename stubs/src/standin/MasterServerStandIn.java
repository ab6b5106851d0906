/* Stand-in for the master server: a TomP2P peer (id Number160.ONE) with its state in memory. */
package standin;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.tomp2p.message.Buffer;
import net.tomp2p.p2p.Peer;
import net.tomp2p.p2p.PeerBuilder;
import net.tomp2p.peers.Number160;
import net.tomp2p.peers.PeerAddress;
import net.tomp2p.rpc.RawDataReply;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.messages.*;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.DeviceIdToVersionIdMap;

/**
 * Answers the platform's messages to the master from its own state: registration codes (printed
 * on the console, where no SMS or call gateway is), device ids, devices with their last address,
 * contacts, circles with their snapshots, blocks and invites; pushes 'T' to a device that asked
 * for another once that one is back, and 'c' to an owner's other devices when circles change.
 */
public class MasterServerStandIn implements RawDataReply {

	static class User {
		String uid, countryCode, phoneNumber, peerId;
		Map<Integer, SBDevice> devices = new HashMap<Integer, SBDevice>();
		Map<String, Integer> deviceIds = new HashMap<String, Integer>();
		Map<Integer, ShareCircle> circles = new HashMap<Integer, ShareCircle>();
		/** by circle id, device id and version id */
		Map<String, ShareSnapshot> snapshots = new HashMap<String, ShareSnapshot>();
		HashSet<String> blocked = new HashSet<String>();
	}

	private final Peer peer;
	private final Random random = new Random();
	private final Map<String, User> usersByPeerId = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> uniqueIds = new HashMap<String, String>();
	private final Map<String, List<SBDevice>> wakeRequests = new HashMap<String, List<SBDevice>>();
	private final List<String> invites = new ArrayList<String>();
	private int nextCircleId = 100;

	public MasterServerStandIn(int port) throws IOException {
		peer = new PeerBuilder(Number160.ONE).ports(port).start();
		peer.rawDataReply(this);
	}

	public int port() {
		return peer.peerAddress().tcpPort();
	}

	/** The TomP2P ids of the peers that connected to the master. */
	public Set<Number160> connected() {
		Set<Number160> ids = new HashSet<Number160>();
		synchronized (peer.discoveredBy()) {
			for (PeerAddress address : peer.discoveredBy()) {
				ids.add(address.peerId());
			}
		}
		return ids;
	}

	/** The invitations sent so far, as the SMS gateway would have them: number, inviter's peer id and name. */
	public synchronized List<String> invites() {
		return new ArrayList<String>(invites);
	}

	/** The code printed for uid, as a person reads it off the console. */
	public synchronized String code(String uid) {
		return codes.get(uid);
	}

	public void shutdown() {
		peer.shutdown();
	}

	public synchronized boolean isOnline(String uid, int deviceId) {
		User user = usersByPeerId.get(Number160.getNumberFromUid(uid).toString());
		return user != null && user.devices.containsKey(deviceId)
				&& user.devices.get(deviceId).getStatus() == SBDevice.Status.ONLINE;
	}

	public synchronized Buffer reply(PeerAddress sender, Buffer request, boolean complete) throws Exception {
		byte[] bytes = new byte[request.buffer().readableBytes()];
		request.buffer().readBytes(bytes);
		AbstractMessage message = MessageFactory.getMessage(bytes, 0);
		AbstractMessage reply = handle(message, sender);
		reply.setPeerId(Number160.ONE.toString());
		return new Buffer(Unpooled.wrappedBuffer(reply.toByteArray()));
	}

	private AbstractMessage handle(AbstractMessage message, PeerAddress sender) {
		User user = usersByPeerId.get(message.getPeerId());
		if (message instanceof RegisterMessage) {
			RegisterMessage register = (RegisterMessage) message;
			SBContactInfo contact = register.getContactToRegister();
			String uid = contact.getCountryCode() + "_" + contact.getPhoneNumber();
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(uid, code);
			uniqueIds.put(uid, register.getUniqueId() + ":" + register.getOsType() + ":" + register.getDeviceType());
			System.out.println("code for " + uid + ": " + code);
			return new DummyMessage();
		} else if (message instanceof RegisterCodeConfirmMessage) {
			RegisterCodeConfirmMessage confirm = (RegisterCodeConfirmMessage) message;
			String uid = confirm.getuid();
			if (!confirm.getCode().equals(codes.get(uid))) {
				return new RegisterReplyMessage(false, 0);
			}
			codes.remove(uid);
			return new RegisterReplyMessage(true, register(uid, uniqueIds.get(uid), sender));
		} else if (user == null) {
			return new DummyMessage();
		}
		SBDevice device = user.devices.get(message.getDeviceId());
		if (device != null) {
			device.setPeerAddress(sender);
			device.setTomp2pId(sender.peerId().toString());
			device.setStatus(SBDevice.Status.ONLINE);
			device.setLastseentime(System.currentTimeMillis());
		}
		if (message instanceof BGPingMessage) {
			if (device != null) {
				device.setLocalIp(((BGPingMessage) message).getLocalIp());
				wakeUpWaiting(user, device);
			}
			return new DummyMessage();
		} else if (message instanceof GCMDeviceRegisterMessage) {
			return new GCMDeviceReplyMessage(true);
		} else if (message instanceof SBContactRequestMessage) {
			SBContactRequestMessage request = (SBContactRequestMessage) message;
			List<SBContactInfo> found = new ArrayList<SBContactInfo>();
			found.add(contactFor(user, user, null, request.getUserCircleVersionList()));
			for (String entry : request.getUidsOrNumbers()) {
				String asked = entry.startsWith("phn:") ? entry.split(":")[1] : entry;
				User other = find(asked);
				if (other != null && other != user && !blocks(user, other)) {
					found.add(contactFor(user, other, asked, request.getUserCircleVersionList()));
				}
			}
			return new SBContactReplyMessage(found.toArray(new SBContactInfo[0]));
		} else if (message instanceof ContactRequestMessage) {
			ContactRequestMessage request = (ContactRequestMessage) message;
			User other = usersByPeerId.get(request.getContactUid());
			if (other == null || blocks(user, other)) {
				return new DummyMessage();
			}
			return new ContactReplyMessage(contactFor(user, other, null, request.getUserCircleVersionMap()));
		} else if (message instanceof SaveCircleRequestMessage) {
			return new SaveCircleReplyMessage(saveCircles(user, message.getDeviceId(),
					((SaveCircleRequestMessage) message).getSaveCircles()));
		} else if (message instanceof CircleSyncRequestMessage) {
			return user.circles.isEmpty() ? new DummyMessage() : new CircleSyncMessage(ownCircles(user));
		} else if (message instanceof BlockContactRequestMessage) {
			HashSet<String> blocked = ((BlockContactRequestMessage) message).getBlockList();
			user.blocked.addAll(blocked);
			return new BlockContactReplyMessage(blocked);
		} else if (message instanceof SendSmsInstallRequestMessage) {
			HashSet<String> invites = ((SendSmsInstallRequestMessage) message).getBlockList();
			for (String invite : invites) {
				System.out.println("invite sms: " + invite);
				this.invites.add(invite);
			}
			return new SendSmsInstallReplyMessage(invites);
		} else if (message instanceof DeviceWakeupGCMRequestMessage && device != null) {
			DeviceWakeupGCMRequestMessage wake = (DeviceWakeupGCMRequestMessage) message;
			String key = wake.getPeerIdToWakeUp() + "_" + wake.getDeviceIdtoWakeUp();
			if (!wakeRequests.containsKey(key)) {
				wakeRequests.put(key, new ArrayList<SBDevice>());
			}
			wakeRequests.get(key).add(device);
		}
		return new DummyMessage();
	}

	private int register(String uid, String uniqueId, PeerAddress sender) {
		String peerId = Number160.getNumberFromUid(uid).toString();
		User user = usersByPeerId.get(peerId);
		if (user == null) {
			user = new User();
			user.uid = uid;
			user.countryCode = uid.substring(0, uid.indexOf('_'));
			user.phoneNumber = uid.substring(uid.indexOf('_') + 1);
			user.peerId = peerId;
			usersByPeerId.put(peerId, user);
		}
		String[] id = uniqueId.split(":");
		Integer deviceId = user.deviceIds.get(id[0]);
		if (deviceId == null) {
			deviceId = user.deviceIds.size();
			user.deviceIds.put(id[0], deviceId);
			SBDevice device = new SBDevice(deviceId, sender, peerId);
			device.setOsType(id[1]);
			device.setDeviceType(id[2]);
			device.setStatus(SBDevice.Status.OFFLINE);
			device.setLocalIp("");
			user.devices.put(deviceId, device);
		}
		return deviceId;
	}

	private User find(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		for (User user : usersByPeerId.values()) {
			String full = user.countryCode + user.phoneNumber;
			if (!digits.isEmpty() && (digits.equals(user.phoneNumber) || digits.equals(full) || digits.endsWith(full))) {
				return user;
			}
		}
		return null;
	}

	private boolean blocks(User one, User other) {
		return one.blocked.contains(other.peerId) || other.blocked.contains(one.peerId);
	}

	private static boolean includes(ShareCircle circle, User member) {
		return circle.getCirclePeers().contains(member.peerId) || circle.getCirclePeers().contains("sablog");
	}

	/** other as asker sees it: devices, and the snapshots of its circles newer than asker holds. */
	private SBContactInfo contactFor(User asker, User other, String askedAs,
			HashMap<String, ArrayList<CircleToDeviceMap>> held) {
		SBContactInfo contact = new SBContactInfo(other.countryCode, other.phoneNumber, null);
		contact.setPeerId(other.peerId);
		contact.setFullNumber(askedAs != null ? askedAs : other.phoneNumber);
		HashSet<Integer> circleIds = new HashSet<Integer>();
		HashMap<Integer, SBDevice> devices = new HashMap<Integer, SBDevice>();
		for (SBDevice stored : other.devices.values()) {
			SBDevice device = new SBDevice(other.peerId, stored.getDeviceId(), stored.getPeerAddress().toByteArray(),
					stored.getTomp2pId());
			device.setStatus(stored.getStatus());
			device.setOsType(stored.osType());
			device.setDeviceType(stored.deviceType());
			device.setLocalIp(stored.getLocalIp());
			device.setLastseentime(stored.getLastseentime());
			ArrayList<ShareCircle> shares = new ArrayList<ShareCircle>();
			for (ShareCircle circle : other.circles.values()) {
				if (asker != other && !includes(circle, asker)) {
					continue;
				}
				circleIds.add(circle.getCircleId());
				ShareCircle share = copy(circle);
				int holds = heldVersion(held, other.peerId, circle.getCircleId(), stored.getDeviceId());
				for (Map.Entry<String, ShareSnapshot> snapshot : other.snapshots.entrySet()) {
					if (snapshot.getKey().startsWith(circle.getCircleId() + "_" + stored.getDeviceId() + "_")
							&& snapshot.getValue().getVersionId() > holds) {
						share.getShareSnapshots().add(snapshot.getValue());
					}
				}
				if (!share.getShareSnapshots().isEmpty()) {
					shares.add(share);
					device.setUsershareTime(System.currentTimeMillis());
				}
			}
			device.setShareCircles(shares);
			devices.put(device.getDeviceId(), device);
		}
		contact.setSbdevices(devices);
		contact.setCircleids(circleIds);
		return contact;
	}

	private static int heldVersion(HashMap<String, ArrayList<CircleToDeviceMap>> held, String peerId, int circleId,
			int deviceId) {
		if (held == null || held.get(peerId) == null) {
			return 0;
		}
		for (CircleToDeviceMap circle : held.get(peerId)) {
			if (circle.getCircleid() == circleId) {
				for (DeviceIdToVersionIdMap version : circle.getDeviceToVersionIdList()) {
					if (version.getDeviceid() == deviceId) {
						return version.getVersionid();
					}
				}
			}
		}
		return 0;
	}

	private ArrayList<ShareCircle> saveCircles(User user, int deviceId, List<ShareCircle> circles) {
		ArrayList<ShareCircle> replies = new ArrayList<ShareCircle>();
		boolean changed = false;
		for (ShareCircle circle : circles) {
			ShareCircle stored = user.circles.get(circle.getCircleId());
			if (circle.getState() == ShareCircle.State.DELETED) {
				user.circles.remove(circle.getCircleId());
				ShareCircle reply = copy(circle);
				reply.setState(ShareCircle.State.DELETED);
				replies.add(reply);
				changed = true;
				continue;
			}
			if (stored == null) {
				stored = copy(circle);
				stored.setCircleId(circle.getCircleId() > 0 ? circle.getCircleId() : nextCircleId++);
				stored.setOwnerPeerId(user.peerId);
				user.circles.put(stored.getCircleId(), stored);
				changed = true;
			}
			stored.setCircleName(circle.getCircleName());
			stored.setCirclePeers(circle.getCirclePeers() != null ? circle.getCirclePeers() : new HashSet<String>());
			if (circle.getShareSnapshots() != null) {
				for (ShareSnapshot snapshot : circle.getShareSnapshots()) {
					user.snapshots.put(stored.getCircleId() + "_" + deviceId + "_" + snapshot.getVersionId(), snapshot);
					stored.setVersionIdSavedOnServer(Math.max(stored.getVersionIdSavedOnServer(), snapshot.getVersionId()));
				}
			}
			ShareCircle reply = copy(stored);
			reply.setClientId(circle.getClientId());
			reply.setState(ShareCircle.State.UNMODIFIED);
			replies.add(reply);
		}
		if (changed) {
			for (SBDevice other : user.devices.values()) {
				if (other.getDeviceId() != deviceId && other.getStatus() == SBDevice.Status.ONLINE) {
					push(new CircleSyncMessage(ownCircles(user)), other);
				}
			}
		}
		return replies;
	}

	private ArrayList<ShareCircle> ownCircles(User user) {
		ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();
		for (ShareCircle circle : user.circles.values()) {
			circles.add(copy(circle));
		}
		return circles;
	}

	private static ShareCircle copy(ShareCircle circle) {
		ShareCircle copy = new ShareCircle();
		copy.setCircleId(circle.getCircleId());
		copy.setClientId(circle.getClientId());
		copy.setCircleName(circle.getCircleName());
		copy.setOwnerPeerId(circle.getOwnerPeerId());
		copy.setCirclePeers(circle.getCirclePeers() != null ? circle.getCirclePeers() : new HashSet<String>());
		copy.setType(circle.getType());
		copy.setState(circle.getState());
		copy.setVersionIdSavedOnServer(circle.getVersionIdSavedOnServer());
		copy.setShareSnapshots(new ArrayList<ShareSnapshot>());
		return copy;
	}

	private void wakeUpWaiting(User user, SBDevice device) {
		List<SBDevice> waiting = wakeRequests.remove(user.peerId + "_" + device.getDeviceId());
		if (waiting != null) {
			for (SBDevice asker : waiting) {
				push(new GCMPingMessage(new GCMPingHolder(user.peerId, device.getDeviceId(), device.getPeerAddress())), asker);
			}
		}
	}

	private void push(AbstractMessage message, SBDevice to) {
		message.setPeerId(Number160.ONE.toString());
		peer.sendDirect(to.getPeerAddress()).buffer(new Buffer(Unpooled.wrappedBuffer(message.toByteArray()))).start();
	}
}
