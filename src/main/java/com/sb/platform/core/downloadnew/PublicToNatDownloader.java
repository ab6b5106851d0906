/*
 * Downloads a whole file from a remote device over one direct TCP socket and resumes at the byte
 * count already saved. startDownload runs only when the status is not RUNNING. It sends a request
 * with the remote path and offset, and the callback receives a port. A port of -1 ends as NO_SLOT.
 * Otherwise the callback connects, streams into the local file, saves progress about every 10
 * percent and ends COMPLETED or FAILED. A timer thread closes the socket if reads stall. Pause,
 * stop and shutDown close the socket and file, which breaks the blocking read loop.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.PublicIPDownloadRequestMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class PublicToNatDownloader extends FileDownloader {
  /**
   * The reading thread writes this after each chunk and the watchdog timer thread reads it, so it
   * is volatile.
   */
  volatile long lastSocketReadTime;
  private Socket socket = null;
  private Timer timer;
  int localPort = 0;

  public PublicToNatDownloader(DownloadContext downloadContext,
      SBPeer sbPeer, DownloadManager downloadManager) {
    this.context = downloadContext;
    this.sbpeer = sbPeer;
    this.downloadManager = downloadManager;
  }

  @Override
  public void startDownload() {

    if (!context.downloadStatus.equals(DownloadStatus.RUNNING)) // Already Running Download cannot be started again
    {
      context.downloadStatus = DownloadStatus.RUNNING;
      remotePeerDevice = LocalPeerManager.getInstance().getDevice(context.remoteUid, context.remoteDeviceId);
      // Sends context.downloadedBytes as the offset, so a paused or failed transfer resumes after
      // the bytes already written.
      PublicIPDownloadRequestMessage publicIPDownloadrequest = new PublicIPDownloadRequestMessage("", -1, context.remoteFilePath,context.downloadedBytes);
      sbpeer.sendMessage(publicIPDownloadrequest, remotePeerDevice,true, new SBClientCallback() {

        @Override public <T> void onSuccess(T result) {

          // The reply must be an Integer holding the port the remote side listens on; -1 leads to
          // NO_SLOT in the else branch.
          int port = (Integer) result;
          if (port != -1) {
            // Example: resuming at 35 percent sets the first save point at 36, then 46, 56 and so
            // on as the loop raises it by 10.
            mileStonePercentage = getDownloadedStatus() + 1;
            final String remoteIpAddr = remotePeerDevice.getLocalIp();
            final String fileName = context.localFilePath;
            final long startByte = context.downloadedBytes;

            InputStream inputStream = null;
            WakeLockListener wakeLockeListener = null;
            try {
              wakeLockeListener = (WakeLockListener)SBPeer.getListener(SBPeer.ListenerType.WAKE_LOCK_LISTENER);
              if(wakeLockeListener != null){
                wakeLockeListener.acquire();
              }
              // Connects to the remote device's local IP at the port it returned.
              socket = new Socket(remoteIpAddr, port);
              lastSocketReadTime = System.currentTimeMillis();
              // Created per transfer and cancelled in finally, so each download has its own
              // watchdog thread.
              timer = new Timer();
              // closes the transfer when the socket is closed or idle for 30 seconds
              timer.schedule(new TimerTask(){
                @Override public void run() {
                  if(socket.isClosed() || (System.currentTimeMillis() - lastSocketReadTime) > 30000) {
                    closeResources();
                  }
                }
              }, 30000, 30000);
              
              inputStream = socket.getInputStream();
              // Mode rws pushes each write's content and metadata to storage, and seek places the
              // first new byte at startByte, so earlier bytes stay as they are.
              file = new RandomAccessFile(new File(fileName), "rws");
              file.seek(startByte);
              int bufferSize = 16 * 1024;
              Console.log("getSendBufferSize " + bufferSize);
              byte[] buffer = new byte[bufferSize];
              int bytesRead;
              // read blocks until data arrives and returns -1 at end of stream; if closeResources
              // closes the socket, read throws and the transfer goes to the catch.
              while ((bytesRead = inputStream.read(buffer)) > 0) {
                file.write(buffer, 0, bytesRead);
                context.downloadedBytes += bytesRead;

                // Saving only when progress passes the milestone keeps saves to about one per 10
                // percent rather than one per 16 KB chunk.
                if (getDownloadedStatus() > mileStonePercentage) {
                  downloadManager.saveContext(context, false);
                  mileStonePercentage += 10.0f;
                }
                lastSocketReadTime = System.currentTimeMillis();
              }
              // If the peer closes the stream before 100 percent, the transfer counts as failed
              // through the catch.
              if (getDownloadedStatus() < 100.0f) {
                throw new IOException("Something Wrong With Other Peer");
              } else {
                downloadCompleted();
                context.downloadStatus = DownloadStatus.COMPLETED;
              }
            } catch (Exception e) {
              context.downloadStatus = changeStatus(DownloadStatus.FAILED);
              Console.log(this, e.toString());
            } finally {
              // Runs on success and failure: it saves the final status, releases the wake lock,
              // and cancels the timer so its thread stops.
              try {
                downloadManager.saveContext(context, true);
                if(wakeLockeListener != null){
                  wakeLockeListener.release();
                }
                if(timer != null){
                  timer.cancel();
                }
                if (inputStream != null) {
                  inputStream.close();
                }
                if (file != null) {
                  file.close();
                }
                if (socket != null) {
                  socket.close();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          } else {
            context.downloadStatus = DownloadStatus.NO_SLOT;
            downloadManager.saveContext(context, true);
          }
        }

        @Override public void onFailure(Throwable caught) {
          context.downloadStatus = DownloadStatus.FAILED;
          downloadManager.saveContext(context, true);

        }
      });

    }
  }

  @Override
  public void stopDownload() {
    // Closing the socket first breaks the blocking read in startDownload's callback.
    closeResources();
    super.stopDownload();
  }

  @Override
  public void pauseDownload() {
    closeResources();
    context.downloadStatus = DownloadStatus.PAUSED;
    downloadManager.saveContext(context, true);
  }

  @Override
  public SBDevice getRemotePeerContact() {

    return remotePeerDevice;
  }

  @Override
  protected void closeResources() {
    // Does nothing before a connection exists; it can run on the watchdog timer thread as well as
    // the caller's thread.
    if (socket != null) {
      try {
        if (file != null) {
          file.close();
        }
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  public void shutDown() {
    closeResources();
  }
}
