/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.futures;

public abstract class BaseFutureAdapter<F> {

	public abstract void operationComplete(F future) throws Exception;

	public void exceptionCaught(Throwable t) {
		t.printStackTrace();
	}
}
