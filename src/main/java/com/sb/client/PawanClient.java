/*
 * Initializes the platform peer on the main thread, times how long that takes, and logs the
 * resulting peer address.
 */
package com.sb.client;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;

public class PawanClient {

	static SBDevice contact ;
	public static void main(String[] args) {
		SBPeer.registerPreferenceListener(new PropertiesPreferenceListener());
		try{	
			String phonenumber="5550100004";
	  		String countrycode="91";
	  		String uid=countrycode+phonenumber;
				
			long starttime = System.currentTimeMillis();
			SBPlatformImpl.getInstance().initialize(uid,0);
			
			long endtime = System.currentTimeMillis();
			// Integer division reports whole seconds, so 2500 ms prints as 2.
			System.err.println("Time take to connect >>> "+((endtime-starttime)/1000)+" <<<<");
			Console.log("=============================================================");
			Console.log("my peer address is " + SBPlatformImpl.getInstance().getSBPeer().getPeerAddress() );
			// Keeps the process running one more second after the address is logged.
			Thread.sleep(1000);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
