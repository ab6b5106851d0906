/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.utils;

public class Pair<K, V> {

	private final K element0;
	private final V element1;

	public Pair(K element0, V element1) {
		this.element0 = element0;
		this.element1 = element1;
	}

	public K element0() {
		return element0;
	}

	public V element1() {
		return element1;
	}
}
