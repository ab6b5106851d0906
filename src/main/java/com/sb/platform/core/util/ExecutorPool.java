package com.sb.platform.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread pool shared by the platform's short background jobs.
 */
public class ExecutorPool {

	private static final ExecutorService generalExecutorService = Executors.newCachedThreadPool();

	public static ExecutorService getGeneralExecutorService() {
		return generalExecutorService;
	}
}
