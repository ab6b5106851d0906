/*
 * Creates and connects many test platform peers in one process for load testing, then runs
 * register or download passes over them. The constructor runs initialize to completion. Each peer
 * gets a phone-number uid counting up from the start number and a port counting up from the base
 * port. Only peers that connect are kept in the shared platforms map. processedCount records how
 * many peers were tried, and doWait polls it before the later passes start.
 */
package com.sb.client;

import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class InitializePeers {

	private  int numberOfPeersToInitialize ;
	private String namePrefix="FakePeer";
	private int phoneNumber = 1111111111;
	/**
	 * Counts peers that did not reach CONNECTED or threw while connecting.
	 */
	private AtomicInteger failedCount;
	private AtomicInteger failedToGetContact;
	private AtomicInteger processedCount;
	private int port=5000;
	/**
	 * Keyed by the peer's phone-number string, and holds only peers whose connect returned
	 * CONNECTED.
	 */
	private Map<String, SBPlatformImpl> platforms = new ConcurrentHashMap<String, SBPlatformImpl>();
	public static String remoteFileAtLocal ="/home/ubuntu/testing/remoteFile";
	public static String remoteFilePath="/home/ubuntu/testing/remoteFile";
	public static String downloadedFilesLocation="/home/ubuntu/testing/downloads/";
	public static String peerIdsFilePath = "/home/ubuntu/testing/peerids.txt";

	public InitializePeers(int peerCount, int startPhoneNumber, int port){
		numberOfPeersToInitialize= peerCount;
		failedCount = new AtomicInteger(0);
		failedToGetContact = new AtomicInteger(0);
		processedCount = new AtomicInteger(0);
		phoneNumber = startPhoneNumber;
		this.port= port;
        
		initialize();
	}
	
	public void registerPeeers(){
		doWait(5000);

		for (int i=0;i<numberOfPeersToInitialize;i++){
			// Spaces the peers two seconds apart.
			doSleep(2000);
			// Integer addition happens before the string conversion, so start 1000 and i 2 give
			// "1002".
			String phoneNumberStr=phoneNumber+i+"";
			SBPlatformImpl impl = platforms.get(phoneNumberStr);

			String userName = namePrefix+"-"+i;
			Console.log("registring user " + userName+ " phone " +phoneNumberStr);
		}
	}

	/**
	 * One platform a peer, each on its own port from port on, connected to the master; a peer that
	 * cannot bind or connect counts as failed.
	 */
	public void initialize(){
		for (int i=0;i<numberOfPeersToInitialize;i++){
			String phoneNumberStr=phoneNumber+i+"";
			SBPlatformImpl platform = SBPlatformImpl.getTestInstance();
			// Peer i uses port + i, so base 5000 with three peers uses ports 5000 to 5002.
			platform.initializeSBPeerTest(phoneNumberStr, 0, port+i);
			try {
				if (platform.getSBPeer().connect() == SBPeer.ConnectionState.CONNECTED){
					platforms.put(phoneNumberStr, platform);
				}else{
					failedCount.incrementAndGet();
				}
			} catch (Exception e) {
				failedCount.incrementAndGet();
			}
			// Counted whether or not the peer connected, so doWait can finish even when some peers
			// fail.
			processedCount.incrementAndGet();
		}
	}
	
	private void doSleep(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// An interrupt only cuts this sleep short; it is printed and the caller carries on.
			e.printStackTrace();
		}		

	}
	/*
	 * Blocks until every peer has been processed, polling at the given interval.
	 */
	private void doWait(int time){
		while(processedCount.get()<numberOfPeersToInitialize){
			doSleep(time);
		}
		
	}
	
	
	public void simulateDownload(){
		
		ArrayList<String> peerUids = getPeersIds();
		doWait(1000);

		for (String uid : platforms.keySet()){
			SBPlatformImpl platform = platforms.get(uid);
			
			if (platform.isConnected()){

				File dest =new File(remoteFileAtLocal);
				Console.log("downloading file from "+uid);
				int i = (int)(Math.random()*peerUids.size());
			}
		}
		
	}
	
	public ArrayList<String> getPeersIds(){
		ArrayList<String> peerIdsList = new ArrayList<String>();
		File peerIdFile = new File(peerIdsFilePath);
		try{
			BufferedReader br = new BufferedReader(new FileReader(peerIdFile));
			String peerIds = null;
			// Reads one peer id per line. If the file is missing or unreadable, the error is
			// printed and the ids read so far, possibly none, are returned.
			while ((peerIds = br.readLine()) != null ){
				peerIdsList.add(peerIds);
			}
			br.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return peerIdsList;
	}
	
	public void simulateDownloadBetweenPeers(){
		
		doWait(1000);
		for (String uid : platforms.keySet()){
			SBPlatformImpl platform = platforms.get(uid);
			
			if (platform.isConnected()){
			SBPeer remotePeer = getRandowmPeer(uid);
			final File dest =new File(remoteFilePath);
			String remoteUid= remotePeer.getPeerDevice().getPeerId();
			
			Console.log("peer "+uid+" is downloading file from "+remoteUid);
			}
		}
	}
			
	private SBPeer getRandowmPeer(String senderUid){
		String[] uids = platforms.keySet().toArray(new String[]{});
		int randomIndex =(int)(Math.random() * uids.length) ;
		String recieverUid  =  uids[randomIndex];
		// With three uids and the sender at random index 2, the receiver becomes index (2+1)%3 =
		// 0.
		if (senderUid.equals(recieverUid)){
			recieverUid  = uids[(randomIndex+1)% uids.length];
		}
		SBPlatformImpl platform = platforms.get(recieverUid);
		return platform.getSBPeer();
	}
}
