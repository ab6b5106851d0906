/*
 * Downloads a whole file over one TCP stream that the remote device opens to this device.
 * startDownload listens on a system-chosen port and sends a LAN download request carrying the
 * local IP, that port, the remote path and downloadedBytes as the resume offset, then blocks in
 * accept. Two timers guard the channel. One fires 60 s after the request is acknowledged and fails
 * the download if no connection arrived; the other checks every 30 s and closes everything when
 * the socket is closed or idle for 30 s. Bytes are written from the resume offset until the end of
 * the stream.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.LanDownloadRequestMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBClientCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class NatToPublicDownloader extends FileDownloader {
	private Socket socket = null;
	private ServerSocket serverSocket = null;
	int localPort = 0;
	boolean channelCreated = false;
	private Timer timer;
	long lastSocketReadTime;

	public NatToPublicDownloader(DownloadContext context, SBPeer sbpeer, DownloadManager downloadManager) {
		this.context = context;
		this.sbpeer = sbpeer;
		this.downloadManager = downloadManager;
	}

	@Override
	public void startDownload() {
		if (context.downloadStatus.equals(DownloadStatus.RUNNING)) {
			return;
		}
		context.downloadStatus = DownloadStatus.RUNNING;
		mileStonePercentage = getDownloadedStatus() + 1;
		InputStream is = null;
		try {
			downloadManager.aqureLocks();
			// Port 0 lets the system pick a free port, which sendMessage passes to the peer.
			serverSocket = new ServerSocket(0);
			localPort = serverSocket.getLocalPort();
			sendMessage();

			// Blocks until the peer connects; closing the server socket from a timer or from
			// closeResources makes accept throw, which ends in FAILED.
			socket = serverSocket.accept();
			lastSocketReadTime =System.currentTimeMillis();
			timer = new Timer();
			timer.schedule(new TimerTask() {				
				@Override
				public void run() {
					boolean colsed = socket.isClosed();
					long timeChange = System.currentTimeMillis() - lastSocketReadTime;
						// No read for over 30 s, or a closed socket, closes the file and sockets,
						// so the blocked read throws and the download fails.
						if(colsed||timeChange>30*1000L){
							closeResources();
						}
				}
			}, 30*1000L,30*1000L);
			channelCreated = true;
			is = socket.getInputStream();
			int readPacketSize = 2*8192;
			Console.log("getReceiveBufferSize "+readPacketSize);
			file = new RandomAccessFile(new File(context.localFilePath), "rws");
			byte[] buffer = new byte[readPacketSize];
			// Writing starts at downloadedBytes, the same offset sent to the peer, so a resumed
			// transfer continues where the last one stopped.
			file.seek(context.downloadedBytes);
			int readSize = 0;
			while (true) {
				readSize = is.read(buffer);
				// read returns -1 at the end of the stream; a stream that ends before the status
				// reaches 100 is treated as a peer failure.
				if (readSize <= 0) {
					if(getDownloadedStatus() < 100){
						throw new IOException("Something Wrong With Other Peer");
					}
					break;
				}
				file.write(buffer, 0, readSize);
				context.downloadedBytes = context.downloadedBytes + readSize;
				// Saves the context at 25-step milestones; starting at 10, the saves come after
				// passing 11, then 36, then 61.
				if (getDownloadedStatus() > mileStonePercentage) {
					downloadManager.saveContext(context, false /* doClear */);
					mileStonePercentage = mileStonePercentage + 25;
				}
				lastSocketReadTime =System.currentTimeMillis();
			}
			downloadCompleted();
			context.downloadStatus = DownloadStatus.COMPLETED;
		}catch(IOException ex){
			context.downloadStatus = changeStatus(DownloadStatus.FAILED);
			Console.log(this, ex.toString());
		}finally {
			// On every exit, success or failure, the context is saved with clearing and the locks
			// are released.
			try {
				downloadManager.saveContext(context, true);
				downloadManager.releaseLocks();
				if (timer != null) {
					timer.cancel();
				}
				if (is != null) {
					is.close();
				}
				closeResources();
			} catch (Exception e) {
			}
		}
	}

	private void sendMessage() {
		remotePeerDevice = LocalPeerManager.getInstance().getDevice(context.remoteUid, context.remoteDeviceId);
		String host = sbpeer.getLocalIp();
		LanDownloadRequestMessage message = new LanDownloadRequestMessage(host, localPort, context.remoteFilePath,
				context.downloadedBytes);
		sbpeer.sendMessage(message, remotePeerDevice, false, new SBClientCallback() {
			@Override
			public <T> void onSuccess(T result) {
				final Timer channelTimer = new Timer();
				channelTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						channelTimer.cancel();
						if(channelCreated == false){
							closeResources();
							context.downloadStatus = DownloadStatus.FAILED;
							String failureCountStr = context.contextParams.get(CHANNEL_CREATION_FAILURE_COUNT);
							int failureCount = 0;
							if(failureCountStr!=null){
								failureCount = Integer.parseInt(failureCountStr);
							}
							context.contextParams.put(CHANNEL_CREATION_FAILURE_COUNT, (failureCount+1)+"");
							// failureCount is the value before this increment, so the eighteenth
							// recorded channel failure is the first to abort.
							if(failureCount >16){
								context.downloadStatus = DownloadStatus.ABORTED;
							}
							downloadManager.saveContext(context, true);
						}
					}
				}, 60*1000L);
			}
			@Override
			public void onFailure(Throwable caught) {
				SBDevice remoteDevice = LocalPeerManager.getInstance().getDevice(context.remoteUid, context.remoteDeviceId);
				// A send failure ends as USER_OFFLINE when the peer is known to be offline,
				// otherwise FAILED; closing the server socket also unblocks accept.
				if(remoteDevice.getStatus().equals(SBDevice.Status.OFFLINE)){
					context.downloadStatus = DownloadStatus.USER_OFFLINE;
				}else{
					context.downloadStatus = DownloadStatus.FAILED;
				}
				closeResources();
			}
		});

	}

	@Override
	public void stopDownload() {
		closeResources();
		super.stopDownload();
	}

	@Override
	public void pauseDownload() {
		closeResources();
		super.pauseDownload();
	}

	@Override
	protected void closeResources() {
		try {
			if (file != null) {
				file.close();
			}
			if (socket != null) {
				socket.close();
			}
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shutDown() {
		closeResources();
	}
}
