package com.sb.platform.core.downloadnew;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the download executor: a fixed pool that takes the queued task of the highest priority
 * first (a download's priority grows with its progress), in submission order within a priority.
 */
public class Executors {

	public static PriorityExecutorService newPriorityFixedThreadPool(int nThreads) {
		return new PriorityThreadPoolExecutor(nThreads);
	}

	static class PriorityThreadPoolExecutor extends ThreadPoolExecutor implements PriorityExecutorService {

		private static final int LEAST_PRIORITY = 0;
		private static final int HIGHEST_PRIORITY = 10;
		private final AtomicLong sequence = new AtomicLong();

		PriorityThreadPoolExecutor(int nThreads) {
			super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
		}

		@Override
		protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
			return new PriorityTask<T>(runnable, value, LEAST_PRIORITY, sequence.getAndIncrement());
		}

		@Override
		protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
			return new PriorityTask<T>(callable, LEAST_PRIORITY, sequence.getAndIncrement());
		}

		@Override
		public void execute(Runnable command) {
			super.execute(command instanceof PriorityTask ? command
					: new PriorityTask<Object>(command, null, LEAST_PRIORITY, sequence.getAndIncrement()));
		}

		public java.util.concurrent.Future<?> submit(Runnable task, int priority) {
			return submit(task, null, priority);
		}

		public <T> java.util.concurrent.Future<T> submit(Runnable task, T result, int priority) {
			PriorityTask<T> future = new PriorityTask<T>(task, result, priority, sequence.getAndIncrement());
			execute(future);
			return future;
		}

		public <T> java.util.concurrent.Future<T> submit(Callable<T> task, int priority) {
			PriorityTask<T> future = new PriorityTask<T>(task, priority, sequence.getAndIncrement());
			execute(future);
			return future;
		}

		/** Queued tasks of priority queuePriorityPosition move to newPriority. */
		public <T> void changePriorities(int queuePriorityPosition, int newPriority) {
			for (Runnable queued : getQueue().toArray(new Runnable[0])) {
				PriorityTask<?> task = (PriorityTask<?>) queued;
				if (task.priority == queuePriorityPosition && getQueue().remove(task)) {
					task.priority = newPriority;
					getQueue().add(task);
				}
			}
		}

		public int getHighestPriority() {
			return HIGHEST_PRIORITY;
		}

		public int getLeastPriority() {
			return LEAST_PRIORITY;
		}
	}

	static class PriorityTask<T> extends FutureTask<T> implements Comparable<PriorityTask<?>> {

		volatile int priority;
		private final long order;

		PriorityTask(Runnable runnable, T result, int priority, long order) {
			super(runnable, result);
			this.priority = priority;
			this.order = order;
		}

		PriorityTask(Callable<T> callable, int priority, long order) {
			super(callable);
			this.priority = priority;
			this.order = order;
		}

		public int compareTo(PriorityTask<?> other) {
			if (priority != other.priority) {
				return priority > other.priority ? -1 : 1;
			}
			return order < other.order ? -1 : (order == other.order ? 0 : 1);
		}
	}
}
