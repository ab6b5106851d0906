/*
 * Tracks in-flight preview paths with the time each one was added. A concurrent map is used
 * because the timer thread and the reply handlers touch it at the same time. Entries leave through
 * remove, or through size once they are older than the timeout. contains expires nothing, so a
 * stale path stays blocked until size runs again.
 */
package com.sb.platform.common.preview;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RunningRequests{
	
		int timeout = 60000;
	    Map<String, Long> runningRequests;
	    
		public RunningRequests(int timeout) {
			this.timeout = timeout;
			runningRequests = new ConcurrentHashMap<String, Long>(); 
		}
		
		/**
		 * Adding a path that is already present resets its timestamp.
		 */
		public void add(String path){
			runningRequests.put(path, System.currentTimeMillis());
		}
		
		public int size(){
			//Clean up entries older than the timeout since they were added.
			Iterator<Map.Entry<String, Long>> iter = runningRequests.entrySet().iterator();
			while(iter.hasNext()){
			    Map.Entry<String, Long> entry = iter.next();
			    // For example, an entry added at 1000 with the 60000 timeout is removed once the
			    // clock passes 61000.
			    Long expiryTime = entry.getValue() + timeout;//Calculate expiry time
			    if(System.currentTimeMillis() > expiryTime){
			        iter.remove();
			    }
			}
			return runningRequests.size();
		}
		
		public void remove(String path){
			runningRequests.remove(path);
		}

		public boolean contains(String filePath) {
			return runningRequests.containsKey(filePath);
		}
}
