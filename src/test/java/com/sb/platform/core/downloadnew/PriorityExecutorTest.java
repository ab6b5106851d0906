package com.sb.platform.core.downloadnew;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.junit.Test;

public class PriorityExecutorTest {

	@Test
	public void queuedTasksRunByPriorityThenInSubmissionOrder() throws Exception {
		PriorityExecutorService executor = Executors.newPriorityFixedThreadPool(1);
		final CountDownLatch gate = new CountDownLatch(1);
		executor.submit(new Runnable() {
			public void run() {
				try {
					gate.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}, 0);
		final List<String> ran = new CopyOnWriteArrayList<String>();
		Future<?> last = null;
		for (final String name : new String[] { "low", "high-1", "mid", "high-2" }) {
			int priority = name.startsWith("high") ? 9 : name.equals("mid") ? 4 : 1;
			last = executor.submit(new Runnable() {
				public void run() {
					ran.add(name);
				}
			}, priority);
		}
		gate.countDown();
		executor.shutdown();
		last.get();
		executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(Arrays.asList("high-1", "high-2", "mid", "low"), ran);
	}
}
