package com.sb.discovery;

import java.util.Map;

/**
 * Interface between Discovery service and Application for notification callback for service discovered and lost.
 *
 */
public interface ServiceHandler {

	/**
	 * override this to get informed every-time; a new service is discovered
	 * @param params meta data information 
	 */
	public void onServiceFound(Map<String, String> params);
	/**
	 * override this to get inform every-time the last known service is no longer running
	 * @param params meta data information 
	 */
	public void onServiceLost(Map<String, String> params);
	
}
