package com.sb.platform.core.upload;

import com.sb.platform.core.messages.LanDownloadRequestMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class UploadTask implements Runnable {


    Socket socket = null;
    String fromPeerId;
    LanDownloadRequestMessage requestMessage;
    long lastSocketWriteTime;
    Timer timer;

    public UploadTask(String fromPeerId, LanDownloadRequestMessage requestMessage) {
        this.fromPeerId = fromPeerId;
        this.requestMessage = requestMessage;
    }

    @Override
    public void run() {
        String host = this.requestMessage.getHost();
        int port = this.requestMessage.getPort();
        String path = this.requestMessage.getFileName();
        long seek = this.requestMessage.getSeek();
        
        RandomAccessFile file = null;

        OutputStream out = null;

        WakeLockListener wakeLockeListener = null;

        try {

            wakeLockeListener = (WakeLockListener) SBPeer.getListener(SBPeer.ListenerType.WAKE_LOCK_LISTENER);

            if (wakeLockeListener != null) {
                wakeLockeListener.acquire();
            }

            socket = new Socket(host, port);

            lastSocketWriteTime = System.currentTimeMillis();

            timer = new Timer();

            // closes the socket when it is already closed or nothing was written for 30 seconds
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean socketClosed = socket.isClosed();
                    long deltaTime = System.currentTimeMillis() - lastSocketWriteTime;
                    if (socketClosed || deltaTime > 30000) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, 30000, 30000);

            file = new RandomAccessFile(new File(path), "r");
            file.seek(seek);

            int rate = 8192;

            Console.log(new String[] { "getSendBufferSize " + rate });

            byte[] bytes = new byte[rate];
            int length = 0;

            out = new BufferedOutputStream(socket.getOutputStream());
            while ((length = file.read(bytes)) > 0) {
                out.write(bytes, 0, length);
                lastSocketWriteTime = System.currentTimeMillis();
            }
            out.flush();

        } catch (Exception ex) {
            Console.log(this, ex.toString());
        } finally {

            try {
                if (wakeLockeListener != null) {
                    wakeLockeListener.release();
                }

                if(timer!=null){
                    timer.cancel();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Console.log(this, e.toString());
                    }
                }
                if (file != null) {
                    file.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
