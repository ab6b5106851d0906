/*
 * Downloads a file from one remote device as fixed-size blocks, writing each block straight into a
 * local file that was set to its full length in advance. startDownload runs a polling loop on the
 * calling thread. Each pass it picks a failed part to retry or a fresh one from the Partioner,
 * takes a slot from the shared SlotManager and sends a block request. Replies arrive separately
 * through the synchronized savePartition, which writes each block at sequence number times block
 * size and moves parts between the shared inProgressParts and failedParts maps. The loop ends when
 * nothing is unsent, in progress or failed, or when the status, the peer's presence or the retry
 * limit stops it.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.BlockReplyMessage;
import com.sb.platform.core.messages.BlockReplyMessage.BlockReplyCode;
import com.sb.platform.core.messages.BlockRequestMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.vicinage.LocalPeerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MultipartFileDownloader extends FileDownloader {
	
	/**
	 * Partition chosen in the current loop iteration; only startDownload sets it.
	 */
	private Partition currentPartition;
	private volatile boolean shutdown = false;
	/**
	 * Loop pauses in milliseconds: DEFAULT between normal iterations, NO_SLOT when no slot is free
	 * or every part has been requested, PAUSED while the peer is offline.
	 */
	private static int DEFAULT_SLEEP_TIME = 500;
	private static int NO_SLOT_SLEEP_TIME = 5000;
	private static int PAUSED_SLEEP_TIME = 10000;
	/**
	 * Offline time in milliseconds the loop tolerates before it gives up with USER_OFFLINE.
	 */
	private static int CAP_DURATION = 5 * 1000;

	private Partioner partioner;
	/**
	 * Parts whose request is outstanding, keyed by sequence number; both the loop and
	 * savePartition read and change these maps.
	 */
	private Map<Integer, Partition> inProgressParts;
	/**
	 * Parts waiting to be requested again after a timeout, a refusal, a bad block or a failed
	 * write.
	 */
	private Map<Integer, Partition> failedParts;
	private int respnodedBlocks = 0;
	
	/**
	 * Distinct sequence numbers the peer answered DONT_HAVE for; repeats of the same part are
	 * counted once.
	 */
	private Set<Integer> dontHaveParts = new HashSet<Integer>(); 

	/**
	 * Sum of the sleep times of consecutive iterations that found the peer offline; reset when the
	 * peer is seen online.
	 */
	private int offlineDuration = 0;

	public MultipartFileDownloader(DownloadContext context, SBPeer sbpeer, final DownloadManager downlaodManager) {
		this.context = context;
		inProgressParts = new ConcurrentHashMap<Integer, Partition>();
		failedParts = new ConcurrentHashMap<Integer, Partition>();
		this.downloadManager = downlaodManager;
		this.initializePartitioner();
	}

	/**
	 * Opens the target in rws mode, which writes content and metadata synchronously, and sets its
	 * length to context.size so blocks can be written at their own offsets in any order. If
	 * opening fails, file stays null; on a length error it is closed and nulled. In both cases
	 * startDownload then marks the download FAILED.
	 */
	private void initializePartitioner() {
		partioner = new Partioner(context);
		try {
			file = new RandomAccessFile(context.localFilePath, "rws");
			file.setLength(context.size);
		} catch (FileNotFoundException e) {
			Console.log(e, e.toString());
		} catch (IOException e) {
			Console.log(e,e.toString());
			closeResources();
			file = null;
		}
	}

	/**
	 * Requests the parts of the file from the remote peer one block at a time
	 * until every part is downloaded or the download is stopped.
	 * inProgressParts and failedParts are also changed by savePartition.
	 */
	@Override
	public void startDownload() {
		// A RUNNING, CANCELLED or COMPLETED download is not restarted; any other status, such as
		// PAUSED or FAILED, resumes here.
		if (context.downloadStatus.equals(DownloadStatus.RUNNING) || context.downloadStatus.equals(DownloadStatus.CANCELLED) || context.downloadStatus.equals(DownloadStatus.COMPLETED)) {
			return;
		}

		if (file == null) {
			context.downloadStatus = DownloadStatus.FAILED;
			downloadManager.saveContext(context, true/*doClear*/);
			return;
		}
		context.downloadStatus = DownloadStatus.RUNNING;
		context.contextParams.put(TRY_MULTI_PART, "false");
		// The first context save comes once the downloaded status passes its starting value by
		// one; starting at 37, the milestone is 38, then 48, 58 and so on.
		mileStonePercentage = getDownloadedStatus() + 1;
		Console.log(this, "downlaod","startDownload",context.toString());
		// Reset to -1 because getNextPartiation increments before use, so the scan restarts at
		// index 0 and skips parts already marked done.
		partioner.setCurrentPartionIndex(-1);
		remotePeerDevice = LocalPeerManager.getInstance().getDevice(context.remoteUid, context.remoteDeviceId);
		SlotManager slotManager = SlotManager.getSlotManager();
		int sleepTime = DEFAULT_SLEEP_TIME;
		SBDevice prevContactAddr = remotePeerDevice;
		// shutdown is volatile, so a shutDown call from another thread ends the loop after the
		// current iteration.
		while ((partioner.hasMoreParts() || inProgressParts.size() > 0 || failedParts.size() > 0) && !shutdown) {
			Console.log(this, "downlaod","startDownload",context.toJson());
			doSleep(sleepTime);
			/* Releases the download slots for a failed request after timeout */
			releaseTimedOutSlots();
			// savePartition sets DONT_HAVE_FILE once too many blocks are refused; the context is
			// saved with clearing before returning.
			if (context.downloadStatus.equals(DownloadStatus.DONT_HAVE_FILE)) {
				closeResources();
				Console.log(this, "downlaod","startDownload","DONT_HAVE_FILE",context.toJson());
				downloadManager.saveContext(context, true/*doClear*/);
				return;
			}
			// For these statuses the loop closes resources and returns without saving the context.
			if (context.downloadStatus.equals(DownloadStatus.CANCELLED)
					|| context.downloadStatus.equals(DownloadStatus.ABORTED)
					|| context.downloadStatus.equals(DownloadStatus.DISCONNECTED)
					|| context.downloadStatus.equals(DownloadStatus.PAUSED)
					) {	
				closeResources();
				Console.log(this, "downlaod","startDownload","CANCELLED|ABORTED|DISCONNECTED|PAUSED",context.toJson());
				return;
			}
			remotePeerDevice = LocalPeerManager.getInstance().getDevice(context.remoteUid, context.remoteDeviceId);
			// Offline time grows by the sleep just taken. After a 500 ms sleep the first miss adds
			// 500 and switches to the 10000 ms pause. The second miss then reaches 10500, above
			// the 5000 cap, so the download becomes USER_OFFLINE after about 10.5 seconds.
			if (remotePeerDevice == null || remotePeerDevice.getStatus().equals(SBDevice.Status.OFFLINE)) {
				offlineDuration = offlineDuration + sleepTime;
				Console.log(this, "downlaod","startDownload","remotePeerContact=" + remotePeerDevice, "offlineDuration=" + offlineDuration);
				if (offlineDuration > CAP_DURATION) {
					context.downloadStatus = DownloadStatus.USER_OFFLINE;
					// With a known device the state is saved and the manager is asked to watch for
					// it coming online; with no device there is no peer id to watch, so the
					// download fails.
					if (remotePeerDevice != null) {
						saveTheDownloadState(true);
						downloadManager.registerToCheckOnline(remotePeerDevice.getPeerId(), context.remoteDeviceId);
					} else {
						Console.log("ERROR : contact should not be null  ");
						context.downloadStatus = DownloadStatus.FAILED;
						downloadManager.saveContext(this.context, true);
					}
					return;
				}
				sleepTime = PAUSED_SLEEP_TIME;
				continue;
			} else {
				offlineDuration = 0;
			}
			if (getDownloadedStatus() >= mileStonePercentage) {
				Console.log(this, "downlaod","startDownload","getDownloadedStatus()=" + getDownloadedStatus());
				downloadManager.saveContext(context, false /* doClear */);
				mileStonePercentage = mileStonePercentage + 10;
			}

			// A device that differs, by equals, from the previous iteration's device fails the
			// download instead of sending requests to the new one.
			if (prevContactAddr != null && !prevContactAddr.equals(remotePeerDevice)) {
				Console.log(this, "downlaod","startDownload","prevContactAddr=" + prevContactAddr, "remotePeerContact=" + remotePeerDevice);
				context.downloadStatus = DownloadStatus.FAILED;
				downloadManager.saveContext(this.context, true);
				return;
			}
			prevContactAddr = remotePeerDevice;

			// Without a free slot the status becomes NO_SLOT and the loop waits 5000 ms, then
			// tries again on the next iteration.
			boolean slotAvailable = slotManager.isDownloadSlotAvailable();

			if (!slotAvailable) {
				Console.log(this, "downlaod","startDownload","slotAvailable=" + slotAvailable);
				context.downloadStatus = changeStatus(DownloadStatus.NO_SLOT);
				sleepTime = NO_SLOT_SLEEP_TIME;
				continue;
			}
			// Failed parts are retried before new ones are taken. remove returns null if
			// savePartition took the same key between next and remove, and that case just loops
			// again.
			if (failedParts.size() > 0) {
				Iterator<Integer> failedKeys = failedParts.keySet().iterator();
				currentPartition = failedKeys.hasNext() ? failedParts.remove(failedKeys.next()) : null;
				if(currentPartition == null){
					continue;
				}
				inProgressParts.put(currentPartition.getSequenceNumber(), currentPartition);
			} else if (partioner.hasMoreParts()) {
				currentPartition = partioner.getNextPartiation();
				inProgressParts.put(currentPartition.getSequenceNumber(), currentPartition);
			} else {
				Console.log(this, "downlaod","startDownload","request for all parts has been sent");
				sleepTime = NO_SLOT_SLEEP_TIME;
				continue;
			}
			Console.log(this, "downlaod","startDownload", "currentPartition=" + currentPartition ,"inProgressParts=" + inProgressParts);
			// A part that is already written, such as one saved from a late reply after it was
			// requeued, is dropped without a new request.
			if(currentPartition.isDownloaded()){
				inProgressParts.remove(currentPartition.getSequenceNumber());
				continue;
			}
			// A request goes out only for a part that is new or timed out; a part still within its
			// wait stays in inProgressParts with no second request. More than 8 retries fails the
			// whole download.
			if (currentPartition.isFirstTryOrTimedOut()) {
				if(currentPartition.getRetryCount() > 8){
					context.downloadStatus = DownloadStatus.FAILED;
					saveTheDownloadState(true);
					return;
				}
				Console.log(this, "downlaod","startDownload","currentPartition="+currentPartition);
				// The slot is locked before sending; releaseTimedOutSlots or closeResources frees
				// it later.
				slotManager.lockDownloadSlot();
				currentPartition.setStartTime();
				Console.log(this, "downlaod","startDownload", "SENDING REQUEST FOR" ,"currentPartition=" + currentPartition);
				BlockRequestMessage brm = new BlockRequestMessage(currentPartition.getFilePath(),
						 currentPartition.getSequenceNumber(), context.remoteUid, currentPartition.getSize());
				downloadManager.getSbPeer().sendMessage(brm, remotePeerDevice, false,null);
				Console.log(this, "downlaod","startDownload","Download : Entering download msg send");
			}
			sleepTime = DEFAULT_SLEEP_TIME;
		}
		// A download that was shut down keeps its status and is not saved.
		if (shutdown) {
			return;
		}
		// Reached once no part is unsent, in progress or failed, so the final state is saved and
		// resources are closed.
		context.downloadStatus = DownloadStatus.COMPLETED;
		this.saveTheDownloadState(true);
		Console.log(this, "downlaod","startDownload","SlotManager=" + SlotManager.getSlotManager().toString());
	}


	@Override
	protected void closeResources() {
		// Releases one slot per in-progress entry and then empties both maps, so calling it again
		// releases nothing more for these parts.
		SlotManager slotManager = SlotManager.getSlotManager();
		slotManager.releaseNDownloadSlot(inProgressParts.size());
		inProgressParts.clear();
		failedParts.clear();
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				Console.log("IOException : " + e);
			}
		}
	}

	@Override
	public void stopDownload() {
		closeResources();
		super.stopDownload();
	}

	/**
	 * An interrupt is only logged; the loop goes on with its normal checks.
	 */
	private void doSleep(int sleepTime)  {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			Console.log(e,e.toString());
		}
	}

	/**
	 * With doClear true, the file is also closed and the slots released after the save.
	 */
	private void saveTheDownloadState(boolean doClear) {
		downloadManager.saveContext(this.context, doClear);
		if (doClear) {
			closeResources();
		}
	}

	/**
	 * Each in-progress part for which isFirstTryOrTimedOut is true gives back a slot and is copied
	 * into failedParts. The second pass removes from inProgressParts every key now in failedParts,
	 * including keys savePartition added, so no key stays in both maps.
	 */
	private void releaseTimedOutSlots() {
		Partition partition = null;
		for (Integer key : inProgressParts.keySet()) {
			partition = inProgressParts.get(key);

			if (partition.isFirstTryOrTimedOut()) {
				SlotManager.getSlotManager().releaseDownloadSlot();
				failedParts.put(partition.getSequenceNumber(), partition);
			}
		}

		for (Integer key : failedParts.keySet()) {
			inProgressParts.remove(key);
		}
	}

	/**
	 * Called for each block reply and synchronized, so replies are handled one at a time while the
	 * loop runs. The part is looked up first in inProgressParts and then in failedParts, because a
	 * reply can arrive after releaseTimedOutSlots requeued it. A GRANTED block is checked and
	 * written; DONT_HAVE, NO_SLOT and REJECTED put the part back into failedParts for another
	 * request.
	 */
	public synchronized void savePartition(BlockReplyMessage blockReplyMessage) {
		BlockReplyCode blockReplyCode = blockReplyMessage.getReplyCode();
		int sequenceNumber = blockReplyMessage.getBlockNumber();
		Console.log(this, "downlaod","savePartition","respnodedBlocks="+respnodedBlocks++, "sequenceNumber=" + sequenceNumber);
		Partition partition =inProgressParts.remove(sequenceNumber);
		if (partition == null) { 
			//may be the partition arrived after timeout
			partition = failedParts.remove(sequenceNumber);
			Console.log(this, "downlaod","savePartition","partition="+partition);
			if(partition == null){
				SlotManager.getSlotManager().lockDownloadSlot();
				return;
			}
		}
		Console.log(this, "downlaod", "savePartition", "SlotManager="+SlotManager.getSlotManager().toString());
		if (blockReplyCode.equals(BlockReplyCode.GRANTED)) {
			Console.log(this,"savePartition","GRANTED","respnodedBlocks="+respnodedBlocks++);
			// A block with the wrong length or offset is requeued instead of written, so no write
			// goes past context.size.
			if (!fitsInFile(blockReplyMessage.getPacketData(), partition.getSize(), sequenceNumber)) {
				Console.log(this,"savePartition","INVALID_BLOCK_LENGTH","sequenceNumber=" + sequenceNumber);
				failedParts.put(partition.getSequenceNumber(), partition);
				return;
			}
			partition.setPacketData(blockReplyMessage.getPacketData());
			savePartion(partition, sequenceNumber);
			// This part was already removed from inProgressParts, so once it is written, empty
			// maps and no unsent parts mean it is the last block.
			if(partition.isDownloaded() && !partioner.hasMoreParts() && inProgressParts.size() == 0 && failedParts.size() == 0){
				context.downloadStatus = DownloadStatus.COMPLETED;
			}
			if (context.downloadStatus.equals(DownloadStatus.COMPLETED) ) {
				saveTheDownloadState(true);
				downloadCompleted();
			}
		} else if (blockReplyCode.equals(BlockReplyCode.DONT_HAVE)) {
			dontHaveParts.add(sequenceNumber);
			Console.log(this,"savePartition","DONT_HAVE"+dontHaveParts.size());
			// The set holds distinct parts. With 40 parts, the eleventh different refusal (more
			// than 40/4 = 10) sets DONT_HAVE_FILE, which the loop acts on in its next iteration.
			if(dontHaveParts.size() > (context.partsStatus.length/4)){
				context.downloadStatus = DownloadStatus.DONT_HAVE_FILE;
			}
			/* Retry later after timeout for the same part*/
			failedParts.put(partition.getSequenceNumber(), partition);
		} else if (blockReplyCode.equals(BlockReplyCode.NO_SLOT)) {
			Console.log(this,"savePartition","NO_SLOT");
			failedParts.put(partition.getSequenceNumber(), partition);
		} else if (blockReplyCode.equals(BlockReplyCode.REJECTED)) {
			Console.log(this,"savePartition","REJECTED");
			failedParts.put(partition.getSequenceNumber(), partition);
		}
	}

	/**
	 * A block fits when it is no longer than the block size and ends within the file. For example,
	 * block size 65536, block 3 and 3392 bytes give offset 196608 and end 200000, which is
	 * accepted for a 200000-byte file. The long cast keeps offsets past 2 GiB from overflowing
	 * int.
	 */
	private boolean fitsInFile(PacketData data, int size, int blockNumber) {
		if (data == null || data.getData() == null || blockNumber < 0) {
			return false;
		}
		int length = data.getData().length;
		long filePos = (long) size * blockNumber;
		return length <= size && filePos + length <= context.size;
	}

	/**
	 * Writes the block at sequence number times block size, adds its bytes to downloadedBytes,
	 * drops the buffer and marks the part downloaded. A cancelled download writes nothing and
	 * leaves the part unmarked; a write error requeues the part in failedParts.
	 */
	private void savePartion(Partition partition, int blockNumber) {
		if(context.downloadStatus.equals(DownloadStatus.CANCELLED)){
			return;
		}
		try {
			int size = partition.getSize();
			long filePos = (long) size * blockNumber;
			file.seek(filePos);
			PacketData data = partition.getPacketData();
			file.write(data.getData());
			// clearing last read postion
			file.seek(0);
			context.downloadedBytes += data.getData().length;
			partition.setPacketData(null);
			partition.setIsDownloadedTrue();
		} catch (FileNotFoundException ex) {
			Console.log("FileNotFoundException : " + ex);
			failedParts.put(partition.getSequenceNumber(), partition);
		} catch (IOException ex) {
			Console.log("IOException : " + ex);
			failedParts.put(partition.getSequenceNumber(), partition);
		}
	}

	public boolean isCompleted() {
		return context.downloadStatus.equals(DownloadStatus.COMPLETED);
	}

	@Override
	public SBDevice getRemotePeerContact() {
		return remotePeerDevice;
	}

	@Override
	public void onNetworkChange() {
		if (remotePeerDevice != null) {
			remotePeerDevice.setLocalPeerVerified(false);
		}
		SBDevice sbDevice = LocalPeerManager.getInstance().getDeviceAfterLanCheck(context.remoteUid,
				context.remoteDeviceId);
		if (sbDevice != null && sbDevice.isLocalPeer()) {
			this.onDisconnected();
		}
	}

	@Override
	public void schedule() {
		String failureMessage = context.contextParams.get(FAILURE_MESSAGE);
		Console.log(this,failureMessage);
		Set<DownloadStatus> doNotDownloadStatus= new HashSet<DownloadStatus>();

		doNotDownloadStatus.add(DownloadStatus.STARTED);
		doNotDownloadStatus.add(DownloadStatus.COMPLETED);
		doNotDownloadStatus.add(DownloadStatus.PAUSED);
		doNotDownloadStatus.add(DownloadStatus.STOPED);
		doNotDownloadStatus.add(DownloadStatus.CANCELLED);
		doNotDownloadStatus.add(DownloadStatus.RESUMED);
		doNotDownloadStatus.add(DownloadStatus.ABORTED);
		doNotDownloadStatus.add(DownloadStatus.USER_OFFLINE);
		doNotDownloadStatus.add(DownloadStatus.DONT_HAVE_FILE);
		doNotDownloadStatus.add(DownloadStatus.RETRY_LIMIT_EXCEEDED);
		
		if(doNotDownloadStatus.contains(context.downloadStatus)){
			return;
		}
		if(context.downloadStatus.equals(DownloadStatus.DISCONNECTED)){
			if(InternetCheck.isAvailable()){
				downloadManager.recoverDownloads(context);
			}
		}else if(context.downloadStatus.equals(DownloadStatus.FAILED)){
			String retries = context.contextParams.get(RETRY_COUNT);
			int count = 0;
			if(retries != null){
				count = Integer.parseInt(retries);
			}
			// The counter grows on every FAILED pass, including the one that sets
			// RETRY_LIMIT_EXCEEDED; later passes return early because that status is in the set.
			if(count > MAX_RETRIES){
				context.downloadStatus = DownloadStatus.RETRY_LIMIT_EXCEEDED;
				downloadManager.saveContext(context, true/*doClear*/);
			}else{
				downloadManager.recoverDownloads(context);
			}
			context.contextParams.put(RETRY_COUNT, (count+1)+"");
		}else if (context.downloadStatus.equals(DownloadStatus.NO_SLOT)) {
			downloadManager.recoverDownloads(context);
		}else{
			Console.log(this, "UNHANDDLED CASE"+context.toString());
		}
	}

	@Override
	public void shutDown() {
		shutdown = true;
		closeResources();
	}
}
