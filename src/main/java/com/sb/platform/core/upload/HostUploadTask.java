package com.sb.platform.core.upload;

import com.sb.platform.core.messages.PublicIPDownloadRequestMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class HostUploadTask implements Runnable {

	ServerSocket serverSocket = null;
	Socket socket;
	OutputStream out = null;
	int dataPort = -1;
	boolean channelCreated = false;
	RandomAccessFile file;
	String fromPeerId;
	PublicIPDownloadRequestMessage requestMessage;
	Timer timer;

	public HostUploadTask(String fromPeerId, PublicIPDownloadRequestMessage requestMessage, ServerSocket serverSocket) {
		this.fromPeerId = fromPeerId;
		this.requestMessage = requestMessage;
		this.serverSocket = serverSocket;
	}

	public void hostUploader() {
		try {

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (channelCreated == false) {
						closeResources();
					}
				}
			}, 5000);
			socket = serverSocket.accept();
			channelCreated = true;
			out = socket.getOutputStream();
			int length = 0;
			int rate = 128 * 8 * 16;
			file = new RandomAccessFile(new File(requestMessage.getFileName()), "r");
			file.seek(requestMessage.getSeek());
			byte[] bytes = new byte[rate];
			out = new BufferedOutputStream(socket.getOutputStream());
			while ((length = file.read(bytes)) > 0) {
				out.write(bytes, 0, length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeResources();
		}
	}

	protected void closeResources() {
		try {
			if(timer!=null){
				timer.cancel();
			}
			if (file != null) {
				file.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDataPort() {
		return dataPort;
	}

	@Override
	public void run() {
		this.hostUploader();
	}
}
