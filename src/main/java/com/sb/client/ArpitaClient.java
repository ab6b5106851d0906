/*
 * Starts one platform peer: it names the configuration file in a system property, registers a
 * properties-backed preference listener, then initializes the platform with a uid on a background
 * thread.
 */
package com.sb.client;

import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;

public class ArpitaClient {
	 public static void main(String[] args){
		 Console.log("Client.java");
							System.setProperty("CONFIGURATION_FILE_ANDROID","user1.sbconf.properties" );
							SBPeer.registerPreferenceListener(new PropertiesPreferenceListener());
							
							try{
								new Thread(new Runnable() {
									
									@Override
									public void run() {
								try{
									String phonenumber="5550100001";
									String countrycode="91";
						  		    // The uid is the country code followed directly by the phone
						  		    // number, with no separator between them.
						  		    String uid=countrycode+phonenumber;
						  			SBPlatformImpl.getInstance().initialize(uid,0);
								}catch(Exception ex){
									ex.printStackTrace(); 
								}
							}
						  }).start();
							}catch (Exception e){
								e.printStackTrace();
							}
	 }
}
