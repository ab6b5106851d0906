/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.p2p;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tomp2p.futures.FuturePeerConnection;
import net.tomp2p.message.Buffer;
import net.tomp2p.p2p.builder.DiscoverBuilder;
import net.tomp2p.p2p.builder.SendDirectBuilder;
import net.tomp2p.peers.Number160;
import net.tomp2p.peers.PeerAddress;
import net.tomp2p.rpc.RawDataReply;

/**
 * A peer listening on its TCP port. A request is one connection: a type byte, the sender's
 * address bytes and the payload (each an int length and the bytes); the answer is a status byte
 * (REPLY, NO_REPLY or ERROR) and its bytes.
 */
public class Peer {

	public static final byte DIRECT = 1;
	public static final byte DISCOVER = 2;
	public static final byte REPLY = 0;
	public static final byte NO_REPLY = 1;
	public static final byte ERROR = 2;

	private static final ExecutorService THREADS = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "peer");
			t.setDaemon(true);
			return t;
		}
	});

	private final ServerSocket serverSocket;
	private volatile PeerAddress peerAddress;
	private volatile RawDataReply rawDataReply;
	private volatile boolean shutdown;
	private final Set<PeerAddress> discoveredBy = Collections.synchronizedSet(new HashSet<PeerAddress>());

	Peer(Number160 peerId, int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		int bound = serverSocket.getLocalPort();
		peerAddress = new PeerAddress(peerId, InetAddress.getLoopbackAddress(), bound, bound);
		THREADS.execute(new Runnable() {
			public void run() {
				acceptLoop();
			}
		});
	}

	private void acceptLoop() {
		while (!shutdown) {
			try {
				final Socket socket = serverSocket.accept();
				THREADS.execute(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
			} catch (IOException e) {
				// closed by shutdown
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte type = in.readByte();
			PeerAddress sender = new PeerAddress(readBytes(in)).changeAddress(socket.getInetAddress());
			byte[] payload = readBytes(in);
			if (type == DISCOVER) {
				discoveredBy.add(sender);
				answer(out, REPLY, sender.toByteArray());
			} else if (rawDataReply == null) {
				answer(out, ERROR, "no reply handler".getBytes());
			} else {
				Buffer reply;
				try {
					reply = rawDataReply.reply(sender, new Buffer(Unpooled.wrappedBuffer(payload)), true);
				} catch (Exception e) {
					answer(out, ERROR, ("PEER_ABORT: " + e).getBytes());
					return;
				}
				if (reply == null) {
					answer(out, NO_REPLY, new byte[0]);
				} else {
					ByteBuf buf = reply.buffer();
					byte[] bytes = new byte[buf.readableBytes()];
					buf.readBytes(bytes);
					answer(out, REPLY, bytes);
				}
			}
		} catch (IOException e) {
			// the sender went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	private static void answer(DataOutputStream out, byte status, byte[] bytes) throws IOException {
		out.writeByte(status);
		writeBytes(out, bytes);
		out.flush();
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/** A peer's answer to one request. */
	public static class Answer {
		public final byte status;
		public final byte[] bytes;

		Answer(byte status, byte[] bytes) {
			this.status = status;
			this.bytes = bytes;
		}
	}

	/** Sends one request and waits for the answer. */
	public Answer request(PeerAddress to, byte type, byte[] payload, int connectMillis, int idleMillis)
			throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(to.inetAddress(), to.tcpPort()), connectMillis);
			socket.setSoTimeout(idleMillis);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeByte(type);
			writeBytes(out, peerAddress.toByteArray());
			writeBytes(out, payload);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte status = in.readByte();
			return new Answer(status, readBytes(in));
		} finally {
			socket.close();
		}
	}

	public void execute(Runnable task) {
		THREADS.execute(task);
	}

	/** The peers that asked this one how it sees them. */
	public Set<PeerAddress> discoveredBy() {
		return discoveredBy;
	}

	public PeerAddress peerAddress() {
		return peerAddress;
	}

	public void peerAddress(PeerAddress peerAddress) {
		this.peerAddress = peerAddress;
	}

	public void rawDataReply(RawDataReply rawDataReply) {
		this.rawDataReply = rawDataReply;
	}

	public SendDirectBuilder sendDirect(PeerAddress recipient) {
		return new SendDirectBuilder(this, recipient);
	}

	public DiscoverBuilder discover() {
		return new DiscoverBuilder(this);
	}

	public FuturePeerConnection createPeerConnection(PeerAddress destination, int idleSeconds) {
		return new FuturePeerConnection(destination);
	}

	public boolean isShutdown() {
		return shutdown;
	}

	public void shutdown() {
		shutdown = true;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
