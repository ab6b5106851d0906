/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.nat;

import net.tomp2p.futures.BaseFuture;
import net.tomp2p.futures.FutureDiscover;

public class FutureNAT extends BaseFuture<FutureNAT> {

	FutureNAT done(FutureDiscover discover) {
		return discover.isSuccess() ? succeeded() : failed(discover.failedReason());
	}
}
