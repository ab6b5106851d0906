package net.tomp2p.client;

import com.norvatec.fileshare.utils.BoundedLruCache;

/**
 * The relay's one local cache of recent values: the least recently used entry goes once it holds
 * more than MAX_SIZE.
 */
public class MaxSizeHashMap<K, V> extends BoundedLruCache<K, V> {

	private static final int MAX_SIZE = 10000;
	private static final MaxSizeHashMap<String, Object> instance = new MaxSizeHashMap<String, Object>();

	private MaxSizeHashMap() {
		super(MAX_SIZE);
	}

	public static MaxSizeHashMap<String, Object> getInstance() {
		return instance;
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}
}
