/*
 * Queues preview image requests for files on peer devices, fetches them in small batches and
 * stores the returned thumbnails on disk. handleRequest admits a request only for an online
 * device. submitRequst pushes it onto the stack and starts a one-shot Timer thread if no loop is
 * running. That thread pops up to three new requests at a time, groups them by device id, marks
 * their paths in RunningRequests and hands them to the subclass's fetch. processResponse then
 * shows each image in its view, writes it through the writer pool and clears its path.
 */
package com.sb.platform.common.preview;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.FilePreviewReplyData;
import com.sb.platform.core.vicinage.LocalPeerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class PreviewImageRequestHandler {

	 /**
	  * Holds the paths that were handed to fetch and have no reply yet. Entries expire after 60000
	  * ms, so the loop can end even if a reply never comes.
	  */
	 private RunningRequests runningRequests;
	 protected String peerid;
	 /**
	  * Maps each dispatched path to the view that asked for it; the map is cleared when the
	  * processing loop ends.
	  */
	 private Map<String, PreviewContainer> mapping;
	 private String thubnailLocation;
	 private ExecutorService writers;
	 /**
	  * Read by the timer thread and written under the object lock or by stopProcessing, hence
	  * volatile.
	  */
	 private volatile boolean processing = false;
	 private byte defaultBatchSize=3;
	 protected FixedSizeStack stack; 
	 
	 public PreviewImageRequestHandler(String peerid, String thubnailLocation){
		 this.peerid = peerid;
		 this.thubnailLocation = thubnailLocation;
		 File tfolder = new File(thubnailLocation);
		 if(!tfolder.exists())
			 tfolder.mkdirs();
		 // With core size 0 and an unbounded queue, ThreadPoolExecutor queues every task and keeps
		 // one worker thread, which ends after 5 seconds idle.
		 writers = new ThreadPoolExecutor(0, 12, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		 runningRequests = new RunningRequests(60000);
		 mapping = new ConcurrentHashMap<String, PreviewContainer>();
		 stack = new FixedSizeStack();
	 } 
	 
	 /**
	  * Synchronized so the flag check and the loop start act as one step. processRequest must run
	  * while processing is still false, because it only schedules work when the flag is false; the
	  * flag is set right after.
	  */
	 public synchronized void submitRequst(Request request){
		 stack.add(request);
		 if(!processing){
			 processRequest();
			 processing = true;
		 }
	 }
	 
	 private void processRequest(){
		 if(!processing){
			 final Timer t = new Timer();
			 t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// The loop keeps going while processing is on and requests are queued, or
					// while any dispatched path is still unanswered and not yet expired. After
					// stopProcessing it takes no new work but still waits on running requests.
					// size() also purges expired entries.
					while((processing && !stack.isEmpty()) || runningRequests.size() >0){
						Request[] requests = getNextBatch();
						if(requests.length > 0){
							// For example, requests for devices 4, 7 and 4 give {4: [first,
							// third], 7: [second]}.
							HashMap<Integer, ArrayList<Request>> deviceIdToRequests = new HashMap<Integer, ArrayList<Request>>();
							for (Request request : requests) {
								if(deviceIdToRequests.containsKey(request.deviceId)){
									ArrayList<Request> deviceIdRequest = deviceIdToRequests.get(request.deviceId);
									deviceIdRequest.add(request);
								}else{
									ArrayList<Request> deviceIdRequest = new ArrayList<Request>();
									deviceIdRequest.add(request);
									deviceIdToRequests.put(request.deviceId, deviceIdRequest);
								}
								runningRequests.add(request.filePath);
								mapping.put(request.filePath, request.requester);
							}
							fetch(deviceIdToRequests, runningRequests);
						}
						// Drops the oldest queued requests after each pass, so at most maxSize
						// minus one, 11 by default, stay queued.
						stack.fixSize();
						doWait(200);
					}
					// Uses the same lock as submitRequst. A request added while the loop is ending
					// either finds processing still true and is picked up by the restart here, or
					// finds it false and starts a new loop itself.
					synchronized(PreviewImageRequestHandler.this){
						mapping.clear();
						boolean restart = processing && !stack.isEmpty();
						processing = false;
						if(restart){
							processRequest();
							processing = true;
						}
					}
					// Ends this Timer's thread; each loop uses a fresh Timer.
					t.cancel();
				}
			}, 5);
		 }
	 }
	 /**
	  * Receives up to three requests grouped by device id. Their paths stay in runningRequests
	  * until processResponse removes them or they time out.
	  */
	 protected abstract void fetch(HashMap<Integer, ArrayList<Request>> deviceIdToRequests, RunningRequests runningRequests);
	 
	 private void doWait(int millis){
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) { 	e.printStackTrace();}
	}
	 
	/**
	 * Images are matched to paths and views by index, so image i belongs to paths[i] and views[i].
	 * A null image still clears its path, and a null or empty reply clears every path.
	 */
	protected void processResponse(FilePreviewReplyData data, String[] paths, PreviewContainer[] views) {
		byte[][] thumbImageBytes = data.getPreviewImage();
		if(thumbImageBytes != null && thumbImageBytes.length > 0){
			for(int i=0; i<thumbImageBytes.length; i++) {
				if(thumbImageBytes[i] != null){
					PreviewContainer latestImageView = views[i];
					if(latestImageView != null){
						// The view is updated before the disk write, which runs later on the
						// writer pool so the caller's thread does not wait on file IO.
						latestImageView.loadImage(thumbImageBytes[i],paths[i]);
					}
					final FileIORequest ioRequest = new FileIORequest(paths[i],thumbImageBytes[i]);
					writers.execute(new Runnable(){
						@Override
						public void run() {
							savePreviewFile(ioRequest);
						}
					});
				}	
				runningRequests.remove(paths[i]);
			}
		} else {
			for (String path : paths) {
				runningRequests.remove(path);
			}
		}
		
	}

	  /**
	   * Pops from the top, so the newest requests are served first. A request whose path is
	   * already running, or whose file already exists, is popped and dropped without counting
	   * toward the batch of three.
	   */
	  private Request[] getNextBatch(){
		 ArrayList<Request> result = new ArrayList<Request>();
		 int batchSize = defaultBatchSize;
		 while(batchSize > 0 && !stack.isEmpty()){
			 Request request = stack.pop();
			 if(!runningRequests.contains(request.filePath)){
					File file = new File(request.filePath);
					if(!file.exists()){
						 result.add(request);
						 batchSize--;
					}
			 }
		 }
		 Console.log(this,"batch="+result.size());
		 return result.toArray(new Request[0]);
	 }

	public void handleRequest(int deviceId, PreviewContainer imageView, String filePath) {
		SBDevice contact = LocalPeerManager.getInstance().getDevice(peerid, deviceId);
		// Requests for a device that is unknown or not ONLINE are dropped without notice.
		if(contact!=null&&SBDevice.Status.ONLINE.equals(contact.getStatus())){
			submitRequst(new Request(deviceId, filePath, imageView));
		}
	}
	
	/**
	 * Maps a request to the cache file path under the thumbnail folder.
	 */
	protected abstract String getFilePath(FileIORequest ioRequest, String thubnailLocation);
	
	/**
	 * Returns the written file, or null when anything throws; in that case a partly written file
	 * is deleted.
	 */
	public File savePreviewFile(FileIORequest ioRequest){
		File file=null;
		try{
			String previewImageCachefilePath=getFilePath(ioRequest, thubnailLocation);
			file = new File(previewImageCachefilePath);
			if(file.exists()){//delete the file if exists
				file.delete();
			}
			// Creates any missing parent folders so createNewFile does not fail on a nested cache
			// path.
			if(file.getParentFile()!=null){
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
		    try{
		    	fo.write(ioRequest.bytes);
		    }finally{
		    	fo.close();
		    }
		}catch(Exception e){
			Console.log(this, e.toString());
			if(file!=null){
				file.delete();
			}
			file=null;
		}
		return file;
   }
	
	/**
	 * Only clears the flag. The running loop stops taking queued work but still waits for
	 * dispatched requests to finish or expire.
	 */
	public void stopProcessing(){
		processing = false;
	}

	public void setPeerId(String peerid) {
		this.peerid = peerid;
	}

}
