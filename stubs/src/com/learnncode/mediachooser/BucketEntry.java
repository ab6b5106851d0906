/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser;

/** A media bucket (an album or a folder): its id, its name and the path of one of its files. */
public class BucketEntry {

	public final int bucketId;
	public final String bucketName;
	public final String bucketUrl;

	public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.bucketUrl = bucketUrl;
	}

	/** One entry a bucket name. */
	@Override
	public boolean equals(Object other) {
		return other instanceof BucketEntry && bucketName != null && bucketName.equals(((BucketEntry) other).bucketName);
	}

	@Override
	public int hashCode() {
		return bucketName == null ? 0 : bucketName.hashCode();
	}

	@Override
	public String toString() {
		return bucketName;
	}
}
