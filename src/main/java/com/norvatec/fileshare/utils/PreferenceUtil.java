/*
 * Keeps the app's settings and state in the default SharedPreferences through one eagerly created
 * instance that shares a single Editor. The constructor seeds defaults for missing keys, getters
 * read with fallback values, and setters commit right away. Collections are stored either as
 * string sets or as Gson JSON of a HashSet and are rewritten whole on each change. Share circles
 * from the server are merged into the stored list and written back under "Circles". It also
 * answers the platform's PreferenceListener queries such as master address, peer id and hotspot
 * details.
 */
package com.norvatec.fileshare.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Utils;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.db.MyShareCircleData;
import com.norvatec.fileshare.db.TimelineData;
import com.norvatec.fileshare.fragments.HomeScreenFragment;
import com.norvatec.fileshare.hotspot.HotspotUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tomp2p.peers.Number160;

public class PreferenceUtil implements PreferenceListener{
	
	/**
	 * Built when the class loads, so App.context must already be set before anything first touches
	 * PreferenceUtil.
	 */
	private static PreferenceUtil instance = new PreferenceUtil();
	private SharedPreferences sp;
	/**
	 * One editor shared by every setter; each setter stages its value and commits, so a caller
	 * holding getEditor() shares the same pending edits.
	 */
	private SharedPreferences.Editor editor;
	
	
	/**
	 * Seeds each key only when it is absent, so user changes survive restarts; the thumbnail block
	 * runs after the download block so its download-location check is already satisfied on first
	 * run.
	 */
	private PreferenceUtil(){
		sp = PreferenceManager.getDefaultSharedPreferences(App.context);
		editor = sp.edit();
		/**
		 * Setting Download location if not set
		 */
		if(getDownloadLocation() == null){
			// Both default folders hang off the external storage root, with thumbnails in a hidden
			// subfolder of the download folder.
			String downloadlocation = Environment.getExternalStorageDirectory()+"/shareboard/";
			editor.putString("downloadlocation", downloadlocation);
			editor.commit();
		}
		// Client circle ids start at 2 because addCircleSyncFromServer gives 0 to the "Public"
		// circle and 1 to the "lan" circle.
		if(!sp.contains("circleclientid")){
			editor.putInt("circleclientid", 2);
			editor.commit();
		}

		if(getDownloadLocation()!=null && getThumbnailLocation() == null){
			String thumbnaillocation = Environment.getExternalStorageDirectory()+"/shareboard/.thumbnail/";
			File thumbnailFolder = new File(thumbnaillocation);
			// The thumbnail folder is created on disk as well as recorded, so later writes there
			// find it present.
			if(!thumbnailFolder.exists()){
				thumbnailFolder.mkdirs();
			}
			editor.putString("thumbnailLocation", thumbnaillocation);
			editor.commit();
		}
		if(!sp.contains("circleActivityVisited")){
			editor.putBoolean("circleActivityVisited", false);
			editor.commit();
		}

		if(!sp.contains("contactFragmentVisited")){
			editor.putBoolean("contactFragmentVisited", false);
			editor.commit();
		}
		if(!sp.contains("contactFolderTabActivityVisited")){
			editor.putBoolean("contactFolderTabActivityVisited", false);
			editor.commit();
		}
		if(!sp.contains("downloadActivityCount")){
			editor.putInt("downloadActivityCount", 0);
			editor.commit();
		}
		if(!sp.contains("shareActivityCount")){
			editor.putInt("shareActivityCount", 0);
			editor.commit();
		}
		if(!sp.contains("browseActivityCount")){
			editor.putInt("browseActivityCount", 0);
			editor.commit();
		}
		if(!sp.contains("keyActivityCyleExpiryDate")){
			editor.putString("keyActivityCyleExpiryDate", null);
			editor.commit();
		}
		if(!sp.contains("thumbnailCleanedDate")){
			editor.putString("thumbnailCleanedDate", "2014 01 01");
			editor.commit();
		}
		// These last three entries are only staged; the single commit after them writes them
		// together.
		if(!sp.contains("gcmRegistrationId")){
			editor.putString("gcmRegistrationId", null);
		}
		if(!sp.contains("gcmRegisteredAppVersion")){
			editor.putInt("gcmRegisteredAppVersion", 0);
		}
		if(!sp.contains("systimestamp")){
			editor.putLong("systimestamp", System.currentTimeMillis());
		}
		editor.commit();

	}
	public boolean isToolTipShown(HelpTooltipEnum e){
		
		// A missing "toolTip" key gives an empty set, so every tooltip counts as not shown.
		Set<String> set = sp.getStringSet("toolTip", new HashSet<String>());
		return set.contains(e.toString());
	}

	public void setTooltipShown(HelpTooltipEnum e){
		Set<String> set;
		// A fresh copy is changed and stored instead of the set returned by getStringSet, because
		// that returned set must not be altered.
		if(sp.getStringSet("toolTip", null) == null){
			set = new HashSet<String>();
		}else{set = new HashSet<String>(sp.getStringSet("toolTip", null));}
		set.add(e.toString());
		editor.putStringSet("toolTip", set);
		editor.commit();
	}
	public static PreferenceUtil getInstance(){
		return instance;
	}
	@Override
	public String getDownloadLocation(){
		String downloadlocation = sp.getString("downloadlocation", null);
		return downloadlocation;
	}
	/**
	 * Hands out the stored counter and stores the next one, under the instance lock so two callers
	 * never get the same id; e.g. stored 5 returns 5 and leaves 6.
	 */
	public synchronized int getClientCircleId(){
		int clientid = sp.getInt("circleclientid", 2);
		editor.putInt("circleclientid", clientid+1);
		editor.commit();
		return clientid;
	}
	public boolean getWifiMode(){
		boolean wifiMode;
		// Devices below Ice Cream Sandwich read the checkbox key and newer ones the switch key, so
		// each UI writes to its own key.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			wifiMode =  sp.getBoolean("checkWifiMode", false);
		}else{
			wifiMode = sp.getBoolean("switchWifiMode", false);
		}
		return wifiMode;
	}
	@Override
	public String getThumbnailLocation(){
		String downloadlocation = sp.getString("thumbnailLocation", null);
		return downloadlocation;
	}
	public Boolean isRegistered(){
		Boolean isRegistered = sp.getBoolean("isRegistered", false);
		return isRegistered;
	}
	public void setRegister(boolean value){
		editor.putBoolean("isRegistered", value);
		editor.commit();
	}
	@Override
	public Integer getDeviceId(){
		Integer deviceId = sp.getInt("deviceId", -1);
		return deviceId;
	}
	public void setDeviceid(int value){
		editor.putInt("deviceId", value);
		editor.commit();
	}
	public String getCountryCode_PhoneNo(){
		// Returns the combined uid written by addMyDetail, or null before that or after
		// deleteMyDetail.
		String uid= sp.getString("uid", null);
		return uid;
	}
	public Number160 getUidNumber160(){
		String uid = sp.getString("uid", null);
		return Number160.getNumberFromUid(uid);
	}
	public String getDeviceName(){
		String manufacturer=Build.MANUFACTURER;   
		String model = Build.MODEL;
		// When the model already starts with the manufacturer only the model is used:
		// "samsung"/"SM-G900" gives "Samsung SM-G900", while "LGE"/"LGE Nexus" gives "LGE Nexus".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	/**
	 * Returns "" for null or empty input and upper-cases only the first character, leaving the
	 * rest as given.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}   
	} 
	public String getPhoneNumber(){
	
		String phonenumber= sp.getString("phonenumber", null);
		return phonenumber;
	}
	public String getCountryCode(){
		
		String countrycode = sp.getString("countrycode", null);
		return countrycode;
	}
	public void setUserName(String username){
		editor.putString("username", username);
		editor.commit();
	}
	public String getUserName(){
		
		String username = sp.getString("username", null);
		return username;
	}
	/**
	 * Read-modify-write of a JSON array; a missing key defaults to the JSON of an empty set, and a
	 * uid already present leaves the set unchanged but still rewrites it.
	 */
	public void addBlockList(String uid){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("blocklist", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		set.add(uid);
        String json = gson.toJson(set);
		editor.putString("blocklist", json);
		editor.commit();
	}
	public HashSet<String> getBlockList(){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("blocklist", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		return set;
	}
	/**
	 * Removing a uid that is not listed rewrites the same set.
	 */
	public void removeBlockList(String uid){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("blocklist", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		set.remove(uid);
        String json = gson.toJson(set);
		editor.putString("blocklist", json);
		editor.commit();
	}
	/**
	 * Same JSON-set pattern as the block list, kept under the "smsInstall" key for phone numbers.
	 */
	public void addSendSmsInstall(String phonenumber){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("smsInstall", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		set.add(phonenumber);
        String json = gson.toJson(set);
		editor.putString("smsInstall", json);
		editor.commit();
	}
	public HashSet<String> getSendSmsInstall(){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("smsInstall", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		return set;
	}
	public void removeSendSmsInstall(String phonenumber){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("smsInstall", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		set.remove(phonenumber);
        String json = gson.toJson(set);
		editor.putString("smsInstall", json);
		editor.commit();
	}
	/**
	 * Separate JSON set under "blocklistClient"; only adding and reading are offered for it.
	 */
	public void addBlockListClient(String uid){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("blocklistClient", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		set.add(uid);
        String json = gson.toJson(set);
		editor.putString("blocklistClient", json);
		editor.commit();
	}
	public HashSet<String> getBlockListClient(){
		Gson gson = new Gson();
		Type genericType = new TypeToken<HashSet<String>>() {}.getType();
		String blocklist = sp.getString("blocklistClient", gson.toJson(new HashSet<String>()));
		HashSet<String> set = gson.fromJson(blocklist, genericType);
		return set;
	}
	private void setUid(String uid){
		editor.putString("uid", uid);
		editor.commit();
	}
	private void setPhoneNumber(String phonenumber){
		editor.putString("phonenumber", phonenumber);
		editor.commit();
	}
	private void setCountryCode(String code){
		editor.putString("countrycode", code);
		editor.commit();
	}
	/**
	 * Country code and number are stored separately and joined into the uid, e.g. "91" and "98765"
	 * give "91_98765"; when Utils.isShareboardUser accepts that uid it is replaced by "testuser".
	 */
	public void addMyDetail(String countryCodeDefaultValue,String phoneNumberEdit) {
		setCountryCode(countryCodeDefaultValue);
		setPhoneNumber(phoneNumberEdit);
		String uid = countryCodeDefaultValue+"_"+phoneNumberEdit;	
		if(Utils.isShareboardUser(uid)){
			uid = "testuser";
		}
		setUid(uid);
	}

	/**
	 * Only the uid is removed; the stored phone number and country code stay.
	 */
	public void deleteMyDetail() {
		editor.remove("uid");
		editor.commit();
	}
	
	@Override
	public synchronized void updateCirclesReplyFromServer(ArrayList<ShareCircle> sc){
		Set<String> set = new HashSet<String>();
		ArrayList<ShareCircle> prefCircles = CircleUtils.getALLCircleDetails();
		for(ShareCircle rcir:sc){
			// The explicit iterator lets it.remove() drop a circle mid-loop; only the update
			// branch breaks, so after a removal the scan goes on over the remaining circles.
			for(Iterator<ShareCircle> it = prefCircles.iterator();it.hasNext();){
				ShareCircle pc =  it.next();
				if(rcir.getClientId() == pc.getClientId() && !rcir.getState().equals(ShareCircle.State.DELETED)){
					pc.setCircleId(rcir.getCircleId());
					pc.setState(rcir.getState());
					pc.setCirclePeers(rcir.getCirclePeers());
					pc.setVersionIdSavedOnServer(rcir.getVersionIdSavedOnServer());
					break;
				}else if(rcir.getClientId() == pc.getClientId() && rcir.getState().equals(ShareCircle.State.DELETED)){
					it.remove();
				}
			}
		}
		for(ShareCircle c:prefCircles){
			CircleUtils.addCircleToSet(set, c);
		}
		// The key is overwritten with the rebuilt set, so any circle not in prefCircles is gone
		// from storage.
		editor.putStringSet("Circles", set);
		editor.commit();
		new MyShareCircleData(App.context).updatePreviousVersionIdToNull();
		new TimelineData(App.context).changeAllStatusToSingleTick();
		//send broadcast of home screen refresh
		Intent intent = new Intent(HomeScreenFragment.HOME_SCREEN_REFRESH);
		LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
	}
	public void setIncomingNotificationCount(int notificationCount){
		editor.putInt("incomingNotification", notificationCount);
		editor.commit();
	}
	public int getIncomingNotificationCount(){
		int notificationCount = sp.getInt("incomingNotification", 0);
		return notificationCount;
	}
	public void setCircleActivityVisited(){
		editor.putBoolean("circleActivityVisited", true);
		editor.commit();
	}
	public Boolean iscircleActivityVisited(){
		
		return sp.getBoolean("circleActivityVisited", false);
	}
	public void setContactFragmentVisited(){
		editor.putBoolean("contactFragmentVisited", true);
		editor.commit();
	}
	public Boolean isContactFragmentVisited(){
		return sp.getBoolean("contactFragmentVisited", false);
	}
	public void setContactFolderTabActivityVisited(){
		editor.putBoolean("contactFolderTabActivityVisited", true);
		editor.commit();
	}
	
	public Boolean isDeviceIdSent(){
		
		return sp.getBoolean("deviceIdSent", false);
	}
	
	public void setDeviceIdSent(){
		editor.putBoolean("deviceIdSent", true);
		editor.commit();
	}
	
	public Boolean isContactFolderTabActivityVisited(){
		return sp.getBoolean("contactFolderTabActivityVisited", false);
	}

	public void setSmsSendOnce(){
		// Counts calls rather than storing a flag; isSendSms reads the same counter.
		int b = sp.getInt("smsSendOnce", 0);
		b+=1;
		editor.putInt("smsSendOnce", b);
		editor.commit();
	}

	public Boolean isSendSms(){
		int b = sp.getInt("smsSendOnce", 0);
		// True while the count is at most 1: 0 and 1 give true, 2 or more give false, so sending
		// is allowed before and after the first call only.
		return b<=1?true:false;
	}

	/**
	 * The caller's name is used directly as the key, so it shares the namespace with keys like
	 * "downloadActivityCount" that the constructor seeds with 0.
	 */
	public void setKeyActivityCount(String activityName,int count){
		
		editor.putInt(activityName, count);
		editor.commit();
		
	}
	public int getKeyActivityCount(String activityName){
		return sp.getInt(activityName, 0);
	}
	
	public void setKeyActivityCycleExpiry(Date date){

		// Stored with the weekday in front; getKeyActivityCycleExpiry parses with this same
		// pattern, so the two must change together.
		DateFormat df = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
		String dt = df.format(date);
		editor.putString("keyActivityCyleExpiryDate", dt);
		editor.commit();
	}
	public Date getKeyActivityCycleExpiry(){
		
		// Absent or seeded null gives null, and a string that fails to parse also ends as null
		// after the stack trace is printed.
		String date = sp.getString("keyActivityCyleExpiryDate", null);
		if(date != null){
			DateFormat df = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
			Date returndate = null;
			try {
				returndate = df.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return returndate;
		}else{
			return null;
		}
	}

	public void setThumbnailCleanedDate(Date date){
		
		// Day-precision text; the getter parses with the identical "yyyy MM dd" pattern.
		DateFormat df = new SimpleDateFormat("yyyy MM dd");
		String dt = df.format(date);
		editor.putString("thumbnailCleanedDate", dt);
		editor.commit();
	}
	
	public Date getThumbnailCleanedDate(){
		
		// A missing key falls back to the same fixed default the constructor seeds, and a parse
		// failure gives null.
		String date = sp.getString("thumbnailCleanedDate", "2014 01 01");
		if(date != null){
			DateFormat df = new SimpleDateFormat("yyyy MM dd");
			Date returndate = null;
			try {
				returndate = df.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return returndate;
		}else{
			return null;
		}
	}
	
	public void setDumpFolderDeleted(){
		
		editor.putBoolean("dumpFolderDeleted", true);
		editor.commit();
	}
	public Boolean isDumpFolderDeleted(){
		
		return sp.getBoolean("dumpFolderDeleted", false);
	}
	public void setGcmRegistrationId(String gcmRegistrationId){
		
		editor.putString("gcmRegistrationId", gcmRegistrationId);
		editor.commit();
	}
	public String getGcmRegistrationId(){
		
		// Returns "" rather than null when nothing is stored.
		return sp.getString("gcmRegistrationId", "");
	}
	public void setgcmRegisteredAppVersion(int gcmRegisteredAppVersion){
		
		editor.putInt("gcmRegisteredAppVersion", gcmRegisteredAppVersion);
		editor.commit();
	}
	public int getgcmRegisteredAppVersion(){
		
		return sp.getInt("gcmRegisteredAppVersion", 0);
	}

	/**
	 * Raw access for callers needing keys not wrapped here; writes through getEditor() go into
	 * this class's shared editor.
	 */
	public SharedPreferences getSp() {
		return sp;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}
	
	public void setSystemTimestamp(Long currentTime){
		
		editor.putLong("systimestamp", currentTime);
		editor.commit();
	}
	public Long getSystemTimestamp(){
		
		return sp.getLong("systimestamp", 0);
	}
	public void setCamImageCount(long imageCount){
		
		editor.putLong("camimagecount", imageCount);
		editor.commit();
	}
	public Long getCamImageCount(){
		
		return sp.getLong("camimagecount", 0);
	}
	public void setCameraRecieverIntent(String path){
		
		editor.putString("camrecieverintentdata", path);
		editor.commit();
	}
	public String getCameraRecieverIntent(){
		
		return sp.getString("camrecieverintentdata", "");
	}
	public void setSwipeNotificationCount(long swipenotificationcount){
		
		editor.putLong("swipenotificationcount", swipenotificationcount);
		editor.commit();
	}

	public Long getSwipeNotificationCount(){
		
		// Defaults to 1, not 0, when nothing is stored.
		return sp.getLong("swipenotificationcount", 1);
	}
	public String getMyName() {
		return "You";
	}
	@Override
	public synchronized void addCircleSyncFromServer(ArrayList<ShareCircle> sc) {
		Set<String> set = new HashSet<String>();
		ArrayList<ShareCircle> prefCircles = CircleUtils.getALLCircleDetails();
		for(ShareCircle rcir:sc){
			rcir.getCircleName();
			boolean check = false;
			for(ShareCircle pc:prefCircles){
				if(isCircleEqual(rcir, pc)){
					pc.setCircleId(rcir.getCircleId());
					pc.setState(rcir.getState());
					pc.setCirclePeers(rcir.getCirclePeers());
					pc.setVersionIdSavedOnServer(rcir.getVersionIdSavedOnServer());
					check = true;
					break;
				}
			}
			if(!check){
				if("Public".equalsIgnoreCase(rcir.getCircleName())){
					rcir.setClientId(0);
				}else if("lan".equalsIgnoreCase(rcir.getCircleName())){
					rcir.setClientId(1);
				}else{
					// getClientCircleId locks the same instance this method already holds, which
					// Java allows since its locks are reentrant.
					rcir.setClientId(getClientCircleId());
				}
				prefCircles.add(rcir);
			}
		}

		for(ShareCircle c:prefCircles){
			CircleUtils.addCircleToSet(set, c);
		}

		editor.putStringSet("Circles", set);
		editor.commit();
		new MyShareCircleData(App.context).updatePreviousVersionIdToNull();
	}
	private boolean isCircleEqual(ShareCircle rcir,ShareCircle pc) {
		// The name match here is case-sensitive, unlike the "Public"/"lan" checks above.
		return rcir.getCircleName().equals(pc.getCircleName())&&isIdenticalHashSet(rcir.getCirclePeers(),pc.getCirclePeers());
	}
	
	/**
	 * Equal size plus every h1 element being found and removed from a copy of h2 means the sets
	 * are equal: {a,b} vs {b,a} gives true, {a,b} vs {a,c} stops at b with false.
	 */
	public boolean isIdenticalHashSet(HashSet<String> h1, HashSet<String> h2) {
		boolean result=false;
		if(h1.size()==h2.size()) {
			HashSet<String> clone = new HashSet<String>(h2);
			for(String element:h1){
				if(clone.contains(element)){
					clone.remove(element);
				}else{return result;}
			}
        	return true;
		}
        else {
        	return result;
        }
	}
	@Override
	public String getDatabaseLocation() {
		// The platform database lives in the download folder.
		return getDownloadLocation();
	}
	@Override
	public String getPeerId() {
		// Built from the stored uid through Number160, so it depends on addMyDetail having run.
		return getUidNumber160().toString();
	}
	@Override
	public String getMasterIp() {
		// The configured master applies until setMasterIp or setMasterPort stores a value.
		String ip = sp.getString("masterip", configuredMaster()[0]);
		return ip;
	}
	@Override
	public int getMasterPort() {
		// The default is computed on every call, even when a port is stored, so the configured
		// master entry must always parse.
		Integer port = sp.getInt("masterport", Integer.parseInt(configuredMaster()[1]));
		return port;
	}

	private static String[] configuredMaster() {
		String master = SBPlatformImpl.getInstance().getConfiguration().getMaster().get(0);
		return new String[] { master.substring(0, master.lastIndexOf(':')), master.substring(master.lastIndexOf(':') + 1) };
	}
	@Override
	public void setMasterIp(String ip) {
		editor.putString("masterip", ip);
		editor.commit();
	}
	@Override
	public void setMasterPort(int port) {
		editor.putInt("masterport", port);
		editor.commit();
	}
	@Override
	public String getHotspotDetail() {
		//reset Localip with Wifi
		NetworkUtil.resetLocalIpWithWifi();
		SBDevice myContact = PlatformUtil.getMyDevice();
		String hotspotDetail;
		// With no own device known the detail is an empty string rather than JSON.
		if(myContact == null){
			hotspotDetail = new String();
		}else{
			SBPeer peer = SBPlatformImpl.getInstance().getSBPeer();
			// -20 marks a missing peer; the same port goes into both TCP and UDP fields, and
			// HOST_ADDRESS is null without a peer.
			int port = -20;
			if(peer!=null){
				port = peer.getPort();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("PEER_ID", ""+myContact.getPeerId());
			params.put("TCP_PORT", ""+port);
			params.put("UDP_PORT",""+port);
			params.put("TYPE", "HOTSPOT");
			params.put("DEVICEID", ""+myContact.getDeviceId());
			params.put("MODEL_NO", Build.MODEL);
			params.put("OS_TYPE", myContact.getOsType().toString());
			params.put("DEVICE_TYPE", myContact.getDeviceType().toString());
			params.put("HOST_ADDRESS", peer != null ? peer.getLocalIp() : null);
			Gson gson = new Gson();
			hotspotDetail = gson.toJson(params);
		}
		return hotspotDetail;
	}
	@Override
	public void updateHotspotPeers(String json) {
		// The JSON is passed on unchanged to HotspotUtil.
		HotspotUtil.updateConnectedPeers(json);
	}
	@Override
	public String getLocalIp() {
		// Returns whatever NetworkUtil.resetLocalIpWithWifi yields, so each read also runs that
		// reset.
		return NetworkUtil.resetLocalIpWithWifi();
	}
	
	
	
}
