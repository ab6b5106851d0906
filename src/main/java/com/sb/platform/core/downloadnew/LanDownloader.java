/*
 * Runs a download over the local network with the receiving side listening. It opens a server
 * socket on a free port and sends the peer a request naming this host, that port, the remote path
 * and the byte offset already held. It then waits for the peer to connect and writes everything
 * the peer sends into the local file from that offset. Two timers guard the transfer: one closes
 * the channel when reads stall, and one marks the attempt failed if the peer never connects. Stop,
 * pause and the timers end a blocked accept or read by closing the sockets, and changeStatus then
 * keeps the status those actions set.
 */
package com.sb.platform.core.downloadnew;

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

public class LanDownloader extends FileDownloader {

    Timer timer;
    private Socket socket = null;
    private long lastSocketReadTime;
    /**
     * The free port chosen by the server socket, copied into the request message.
     */
    int localPort = 0;
    /**
     * Set once the peer has connected; the 60-second check in sendMessage reads it to tell a
     * missing connection from a live one.
     */
    private boolean channelCreate = false;

    ServerSocket serverSocket = null;

    public LanDownloader(DownloadContext context, SBPeer sbpeer, DownloadManager downloadManager) {
        this.context = context;
        this.sbpeer = sbpeer;
        this.downloadManager = downloadManager;
    }

    @Override
    public void startDownload() {
        // A second start while one is running returns at once, so only one transfer per downloader
        // uses the socket and file.
        if (context.downloadStatus.equals(DownloadStatus.RUNNING))
            return;
        else
            context.downloadStatus = DownloadStatus.RUNNING;

        InputStream is = null;
        channelCreate = false;

        // The first progress save comes just over one percent past the resume point. For example,
        // resuming at 40 saves once above 41, then above 66 and above 91.
        this.mileStonePercentage = getDownloadedStatus() + 1.0f;
        try {
            // Locks taken here are released in finally whatever the outcome.
            downloadManager.aqureLocks();
            serverSocket = new ServerSocket(0);
            localPort = serverSocket.getLocalPort();
            sendMessage();
            // This blocks until the peer connects. Closing serverSocket, from the 60-second check
            // or from stop or pause, makes accept throw and ends in the catch below.
            socket = serverSocket.accept();
            lastSocketReadTime = System.currentTimeMillis();
            timer = new Timer();
            // A watchdog runs every 30 seconds. If the socket is closed or nothing has been read
            // for more than 30 seconds, closing the resources makes the blocked read throw.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean socketClosed = socket.isClosed();
                    long duration = (System.currentTimeMillis() - lastSocketReadTime);
                    if (socketClosed || duration > 30000) {
                        closeResources();
                    }
                }
            }, 30000, 30000);
            channelCreate = true;
            is = socket.getInputStream();
            int readCount;
            int bufferSize = 8*1024;
            Console.log("getReceiveBufferSize "+bufferSize);

            file = new RandomAccessFile(new File(context.localFilePath), "rw");
            // Writing resumes at downloadedBytes, the same offset sent to the peer in the request.
            file.seek(context.downloadedBytes);

            byte[] realbuffer = new byte[bufferSize];
            // read returns -1 when the peer closes the stream, which ends the loop.
            while ((readCount = is.read(realbuffer)) > 0) {
                file.write(realbuffer, 0, readCount);
                context.downloadedBytes += readCount;
                float presentage = getDownloadedStatus();
                if(presentage > mileStonePercentage){
                    // Intermediate saves pass false, unlike the final save in finally.
                    downloadManager.saveContext(context,false);
                    mileStonePercentage += 25;
                }
                lastSocketReadTime = System.currentTimeMillis();
            }
            // Reaching end of stream short of 100 percent is turned into an IOException, so it
            // takes the same failure path as a dropped connection.
            if (getDownloadedStatus() >= 100) {
                downloadCompleted();
                context.downloadStatus = DownloadStatus.COMPLETED;
            } else {
                throw new IOException("Something Wrong With Other Peer");
            }

        } catch (IOException ex) {
            // changeStatus keeps a status already set by pause, stop, disconnect or offline
            // handling instead of FAILED.
            context.downloadStatus = changeStatus(DownloadStatus.FAILED);
            Console.log(this,ex.toString());
        } finally {
            try {
                // This runs after success and failure alike: the final save, the lock release,
                // cancelling the timer, and closing the stream, file and sockets. Errors here are
                // swallowed.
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
        remotePeerDevice = LocalPeerManager.getInstance().getDevice(context.remoteUid,context.remoteDeviceId);
        String host = this.sbpeer.getLocalIp();
        // downloadedBytes tells the peer where to start sending, so a resumed download transfers
        // only the missing tail.
        LanDownloadRequestMessage message = new LanDownloadRequestMessage(host, this.localPort, this.context.remoteFilePath, this.context.downloadedBytes);
        this.sbpeer.sendMessage(message, remotePeerDevice, false, new SBClientCallback() {
            @Override
            public <T> void onSuccess(T result) {
                // Once the request is delivered, a one-shot 60-second timer starts; it cancels its
                // own Timer thread when it fires.
                final Timer t = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        t.cancel();
                        if (!channelCreate) {
                            closeResources();
                            context.downloadStatus = DownloadStatus.FAILED;
                            String failureCountStr = context.contextParams.get(CHANNEL_CREATION_FAILURE_COUNT);
                            int count = 0;
                            if (failureCountStr != null) {
                                count = Integer.parseInt(failureCountStr);
                            }
                            context.contextParams.put(CHANNEL_CREATION_FAILURE_COUNT, (count + 1)+"");
                            // The count is compared before the increment, so the download aborts
                            // when the stored count was already above 16, which is on the
                            // eighteenth failed channel.
                            if (count > 16) {
                                context.downloadStatus = DownloadStatus.ABORTED;
                            }
                            downloadManager.saveContext(context, true);
                        }
                    }

                };

                t.schedule(timerTask, 60 * 1000);
            }

            @Override
            public void onFailure(Throwable caught) {
                // A failed send marks the attempt FAILED and closes the server socket, which makes
                // the blocked accept throw.
                context.downloadStatus = DownloadStatus.FAILED;
                closeResources();
            }
        });
    }

    @Override
    public void stopDownload() {
        // The sockets are closed before the status changes, so a blocked read or accept ends
        // promptly.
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
        // Each resource is closed only if it exists; closing an already closed socket or file has
        // no effect.
        try {
            if (file != null)
                file.close();
            if (socket != null)
                socket.close();
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutDown() {
        // Pausing saves the state and closes the channel; the watchdog timer is cancelled too, so
        // its thread stops.
        pauseDownload();
        if (timer != null) {
            timer.cancel();
        }
    }

}
