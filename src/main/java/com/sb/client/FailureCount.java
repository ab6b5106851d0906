/*
 * Process-wide failure counter: a lazily created single instance whose atomic counter takes
 * increments from several threads without losing any, and logs each new total.
 */
package com.sb.client;

import com.sb.platform.core.util.Console;

import java.util.concurrent.atomic.AtomicInteger;

public class FailureCount {
	private AtomicInteger failureCount ;
	private static FailureCount instance = null;
	public synchronized static FailureCount getInstance(){
		if (instance ==null){
			instance = new FailureCount();
		}
		return instance;
	}
	private FailureCount(){
		failureCount = new AtomicInteger(0);
	}
	
	public void increamentFailure(){
		int count = failureCount.incrementAndGet();
		Console.log("FFFFFFFFFFFFFFFFFfffffffffffFFFFFFFFFFF  "+count);
	}
	
}
