/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.futures;

public class FutureTracker extends BaseFuture<FutureTracker> {
}
