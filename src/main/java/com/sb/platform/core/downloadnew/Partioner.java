/*
 * Hands out block partitions of the download in index order, skipping indexes already marked 1 in
 * context.partsStatus. hasMoreParts starts true only if some entry is 0, and turns false once the
 * part just returned reaches the end of the file.
 */
package com.sb.platform.core.downloadnew;

public class Partioner {

	private int currentPartionIndex = -1;
	private boolean hashMoreParts = false;
	int blockSize = 1024*64;
	private DownloadContext context ;

	public Partioner(DownloadContext context) {
		this.context = context;
		this.blockSize = Integer.parseInt(context.contextParams.get("BLOCK_SIZE"));
		checkHashMoreParts();
	}

	private void checkHashMoreParts() {
		for (int i = 0; i < context.partsStatus.length; i++) {
			if( context.partsStatus[i] == 0 ){
				hashMoreParts = true;
				break;
			}
		}
	}

	public Partition getNextPartiation() {
		currentPartionIndex++;
		// To handle the case where some of the intermediate parts are downloaded and current index
		// is pointing to that part
		while (currentPartionIndex < context.partsStatus.length && context.partsStatus[currentPartionIndex] == 1) {
			currentPartionIndex++;
		}
		int blockSize = Integer.parseInt(context.contextParams.get("BLOCK_SIZE"));
		Partition part = new Partition(currentPartionIndex, context.remoteFilePath, context.fileName, context.remoteUid, blockSize, context.size,this);
		// With a 200000-byte file and 65536-byte blocks, index 2 ends at 196608 and index 3 at
		// 262144, so returning index 3 sets the flag false; that last part holds 3392 bytes.
		if ((long) (currentPartionIndex +1)* blockSize  >= context.size) {
			hashMoreParts = false;
		}
		return part;
	}

	public int getCurrentPartionIndex() {
		return currentPartionIndex;
	}

	/**
	 * Marks a part as done in the context's status array, so later scans in getNextPartiation skip
	 * it.
	 */
	public synchronized void raiseDownloadedCount(int sequenceNumber) {
		context.partsStatus[sequenceNumber] = 1;
	}

	public boolean hasMoreParts() {
		return hashMoreParts;
	}

	public void setCurrentPartionIndex(int currentPartionIndex) {
		this.currentPartionIndex = currentPartionIndex;
	}

}
