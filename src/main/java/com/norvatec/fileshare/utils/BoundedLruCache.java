/*
 * Keeps entries in access order and evicts the least recently accessed one whenever an insertion
 * leaves the map above the fixed bound.
 */
package com.norvatec.fileshare.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoundedLruCache<T,K> extends LinkedHashMap<T,K> {
	private final int bound;
	private static final int DEFAULT_INITIAL_CAPACITY = 100;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;
	public BoundedLruCache(int bound) {
		// Passing true selects access order, so reads as well as writes move an entry to the most
		// recent end.
		super(DEFAULT_INITIAL_CAPACITY,DEFAULT_LOAD_FACTOR,true);
		this.bound = bound;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<T,K> eldest) {
		return size() > bound;
	}
}
