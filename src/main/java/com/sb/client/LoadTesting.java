/*
 * Command-line load test: parses the peer count, start phone number and base port, connects that
 * many test peers, then runs the pass named by the fourth argument.
 */
package com.sb.client;

import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;

import java.io.File;

public abstract class LoadTesting {
	
	public static void main(String []args){

		// Fewer than four arguments prints the usage and exits with status 1; a non-numeric number
		// makes parseInt throw.
		if (args.length < 4){
			Console.log("Usage <peer count> <phoneNumber> <port> <register|download>");
			System.exit(1);
		}
	    int peerCount = Integer.parseInt(args[0]);
      	int phoneNumber = Integer.parseInt(args[1]);
      	int port = Integer.parseInt(args[2]);
      	SBPeer.registerPreferenceListener(new PropertiesPreferenceListener());
      	// Peers are created and connected here, before the option is checked, so an unknown option
      	// still starts them.
      	InitializePeers peers = new InitializePeers(peerCount, phoneNumber,port);
      	String option  = args[3];
      	if (option.equals("register")){
      		peers.registerPeeers();
      	}else if (option.equals("download")){
      		deleteOldFiles();
      		peers.simulateDownload();
      	}else{
      		Console.log("wrong option : "+option+" != <register|download>");      		
      	}
	}
	
	private static void deleteOldFiles(){
		File f = new File(InitializePeers.downloadedFilesLocation);
			File list[] = f.listFiles();
			// the downloads directory may not exist yet
			if (list == null){
				return;
			}
			for (File file :list){
				if (file.isFile()){
					file.delete();
				}
			}
	}
}
