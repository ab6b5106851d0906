/*
 * Handles the reply to an online-contacts request. On success it filters the contacts through
 * SBFileService.processResult, refreshes LocalPeerManager and stores them in the database. It then
 * shows any pending notifications and splits the user's own entry from the list. Both lists are
 * broadcast locally under COPA_RESULT and COPA_RESULT_SELF. On failure it broadcasts the contacts
 * stored in the database instead. Both paths release the wake lock first.
 */
package com.norvatec.fileshare.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sb.platform.common.db.TableSchema;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.platforminterface.SBClientCallback;
import com.norvatec.fileshare.db.ContactsCircleShareData;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.notification.SBNotificationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class SBContactCallBack implements SBClientCallback{
	
	public static final String COPA_RESULT = "contactupdate";
	public static final String COPA_RESULT_SELF = "contactupdateself";
	public static final String COPA_MESSAGE = "contactsGotUpdated";	
	
	private SBNotificationManager notificationManager;
	private  SBContactInfo contactSelf;
	
	private ArrayList<SBContactInfo> contactStatus;

	LocalBroadcastManager broadcaster;
	
	final SBWakeLock contactStatusLock;
	private SBFileService mContext;
	/**
	 * This set belongs to the service and is shared with it; it is emptied only after a successful
	 * fetch.
	 */
	Set<SBNotification> pendingNotification;
	
	public SBContactCallBack(SBWakeLock contactStatusLock, Context ctx,Set<SBNotification> pendingNotification) {
		this.contactStatusLock = contactStatusLock;
		this.notificationManager = new SBNotificationManager(ctx);
		broadcaster = LocalBroadcastManager.getInstance(ctx);
		// The cast means ctx must be an SBFileService; any other Context throws ClassCastException
		// here.
		this.mContext = (SBFileService) ctx;
		this.pendingNotification = pendingNotification;
	}
	
	public void notifyContactListeners(ArrayList<SBContactInfo> contacts) {
		Intent intent = new Intent(COPA_RESULT);
		intent.putExtra(COPA_MESSAGE, contacts);
		broadcaster.sendBroadcast(intent);
	}
	
	public void notifySelfContactListeners(SBContactInfo contact) {
		Intent intent = new Intent(COPA_RESULT_SELF);
		intent.putExtra(COPA_MESSAGE, contact);
		broadcaster.sendBroadcast(intent);
	}
	
	@Override
	public <T> void onSuccess(T result1) {
		// The lock is released before any processing, so an exception later in this method still
		// leaves it released.
		contactStatusLock.release();
		contactStatus = mContext.processResult((SBContactInfo[]) result1);
		if(contactStatus != null){
			String peerid = PreferenceUtil.getInstance().getUidNumber160().toString();
			FileUtils.populateHmFileSharedSize(mContext);
			LocalPeerManager.getInstance().refresh(contactStatus);	
			OnlineUsersData oluserdata = new OnlineUsersData(this.mContext);
			oluserdata.addOrUpdate(contactStatus, new ContactsCircleShareData(this.mContext), TableSchema.ServerContact.server);
			// Pending notifications are shown only after the contacts have been stored, and then
			// cleared so they are not shown twice.
			if (pendingNotification.size() > 0) {
				notificationManager.addNotification(pendingNotification.toArray(new SBNotification[0]), false);
				pendingNotification.clear();
			}
			
			// This removes the user's own entry from the broadcast list. If no entry matches,
			// contactSelf keeps the value from an earlier call, or null.
			Iterator<SBContactInfo> i = contactStatus.iterator();
			  while (i.hasNext()) {
				SBContactInfo s = i.next(); // must be called before you can call i.remove()
			    if(s.getPeerId().equals(peerid)){
			    	contactSelf = s;
			    	i.remove();
			    }
			    
			}
			  
			
			notifyContactListeners(contactStatus);
			notifySelfContactListeners(contactSelf);
			
			// The flag is set only when processResult returned a list. platformConnected checks it
			// to skip a second fetch.
			PlatformUtil.isContactFetched.set(true);
		}
		Log.d("Contacts flow:","Online contact successful: " + contactStatus.size());
	}


	@Override
	public void onFailure(Throwable caught) {
		contactStatusLock.release();
		Log.d("Online","Online contact Got Failure exception: " + caught.getMessage());
		contactStatus = null;
		// fall back to the contacts stored in the db
		OnlineUsersData oluserdata = new OnlineUsersData(this.mContext);
		// This is the database fallback. The user's own entry is removed from the list and read
		// separately with its devices, so listeners get the same two broadcasts as on success.
		ArrayList<SBContactInfo> contacts = oluserdata.getContacts();
		String peerid = PreferenceUtil.getInstance().getUidNumber160().toString();

		SBContactInfo contact = oluserdata.getContactWithDevices(peerid);

		  Iterator<SBContactInfo> i = contacts.iterator();
		  while (i.hasNext()) {
			SBContactInfo s = i.next(); // must be called before you can call i.remove()
		    if(s.getPeerId().equals(peerid)){
		    	i.remove();
		    }
		    
		}
		  
		
		notifyContactListeners(contacts);
		notifySelfContactListeners(contact);
		
		PlatformUtil.setLastmyShare("");		
		
	}
	
}
