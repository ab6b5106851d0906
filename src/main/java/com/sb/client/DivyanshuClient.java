/*
 * Sets the configuration file system property, then starts a background thread that builds a uid
 * from a country code and a phone number.
 */
package com.sb.client;

import com.sb.platform.core.util.Console;

public class DivyanshuClient {

	public static void main(String[] args){
		Console.log("User2 Client.java");
		System.setProperty("CONFIGURATION_FILE_ANDROID","user2.sbconf.properties" );
		try{
			new Thread(new Runnable() {
		 @Override
		 public  void run() {
		 try{
			 String countrycode="91";
			 String phoneNumber="5550100002";
			 String UID=countrycode+phoneNumber;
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
