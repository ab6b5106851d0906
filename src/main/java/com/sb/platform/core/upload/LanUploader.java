package com.sb.platform.core.upload;

import com.sb.platform.core.downloadnew.SlotManager;
import com.sb.platform.core.util.Console;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LanUploader {
	private ExecutorService executor;

	private LanUploader() {
		int queueLimit = SlotManager.MAX_UPLOAD_SLOT;
		BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(queueLimit);
				executor = new ThreadPoolExecutor(
						SlotManager.CORE_POOL_SIZE,
						SlotManager.MAX_UPLOAD_THREAD_COUNT,
						5000,
						TimeUnit.MILLISECONDS,
						blockingQueue);

	}

	private static volatile LanUploader instance = null;

	public static LanUploader get() {
		if (instance == null) {
			synchronized("com.sb.platform.core.upload.LanUploader") {
				if (instance == null) {
					instance = new LanUploader();
				}
			}
		}
		return instance;
	}

	public boolean upload(Runnable runnableTask) {
		boolean result = true;

		try {
			executor.execute(runnableTask);
		} catch (RejectedExecutionException stringTaskRejectedException) {
			Console.log(this, "upload", "limit exceeded");
			result = false;
		}

		return result;
	}

	public void shutDown() {
		if (executor != null) {
			executor.shutdown();
		}
	}
}
