/*
 * Starts a platform peer on a background thread, after naming its configuration file in a system
 * property and registering a properties-backed preference listener.
 */
package com.sb.client;

import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;

import java.io.File;

public class FileClient {
	 public static void main(String[] args){
	      Console.log("Client.java");
			// The property and the listener are both set on the main thread before the worker
			// thread starts, so they are in place before initialize is called.
			System.setProperty("CONFIGURATION_FILE_ANDROID","sbconf.properties" );
			SBPeer.registerPreferenceListener(new PropertiesPreferenceListener());
			
			try{
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{									
									String phonenumber="5550100003";
							  		    String countrycode="91";
							  		   String uid=countrycode+phonenumber;
							  SBPlatformImpl.getInstance().initialize(uid,0);
							  File file= new File("D:/shareboard/remotefile/photo.jpg");
								}catch(Exception ex){
									ex.printStackTrace(); 
								}
							}
							  }).start();
							}catch(Exception e){
									e.printStackTrace();
								}

		
}
	
	
}
