/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.futures;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an operation that completes later: success or a failed reason. A listener added
 * after completion runs at once, in the thread that adds it.
 */
public abstract class BaseFuture<K extends BaseFuture<K>> {

	private boolean completed;
	private boolean success;
	private String failedReason;
	private final List<BaseFutureAdapter<K>> listeners = new ArrayList<BaseFutureAdapter<K>>();

	@SuppressWarnings("unchecked")
	private K self() {
		return (K) this;
	}

	public K awaitUninterruptibly() {
		synchronized (this) {
			while (!completed) {
				try {
					wait();
				} catch (InterruptedException e) {
					// uninterruptible
				}
			}
		}
		return self();
	}

	public synchronized boolean isCompleted() {
		return completed;
	}

	public synchronized boolean isSuccess() {
		return completed && success;
	}

	public synchronized boolean isFailed() {
		return completed && !success;
	}

	public synchronized String failedReason() {
		return failedReason;
	}

	public K failed(String reason) {
		return complete(false, reason);
	}

	protected K succeeded() {
		return complete(true, null);
	}

	private K complete(boolean success, String reason) {
		List<BaseFutureAdapter<K>> toNotify;
		synchronized (this) {
			if (completed) {
				return self();
			}
			this.completed = true;
			this.success = success;
			this.failedReason = reason;
			toNotify = new ArrayList<BaseFutureAdapter<K>>(listeners);
			listeners.clear();
			notifyAll();
		}
		for (BaseFutureAdapter<K> listener : toNotify) {
			notify(listener);
		}
		return self();
	}

	public K addListener(BaseFutureAdapter<K> listener) {
		synchronized (this) {
			if (!completed) {
				listeners.add(listener);
				return self();
			}
		}
		notify(listener);
		return self();
	}

	private void notify(BaseFutureAdapter<K> listener) {
		try {
			listener.operationComplete(self());
		} catch (Exception e) {
			listener.exceptionCaught(e);
		}
	}
}
