/*
 * Reacts to a contact seen on the local network by saving it into the online-users data and then
 * posting one SHARE_CHANGED notification tagged with the first of its devices. A contact with no
 * device map is ignored. An empty map stores the contact but posts nothing.
 */
package com.norvatec.notification;

import com.sb.platform.common.db.TableSchema;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.notification.NotificationType;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.ui.listeners.LanNotificationListner;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.db.ContactsCircleShareData;
import com.norvatec.fileshare.db.OnlineUsersData;

import java.util.Arrays;

public class AppLanNotificationListner implements LanNotificationListner {
	@Override
	public void noify(SBContactInfo siteUser) {
		if(siteUser!=null && siteUser.getSbdevices()!=null)
		{
			
			OnlineUsersData oluserdata = new OnlineUsersData(App.context);
			oluserdata.addOrUpdate(Arrays.asList(siteUser), new ContactsCircleShareData(App.context),
					TableSchema.ServerContact.server);

            // notify only for the first device of the contact
            for(SBDevice device: siteUser.getSbdevices().values()){
                SBNotification lannoti = new SBNotification(NotificationType.SHARE_CHANGED, siteUser.getPeerId(),false,device.getDeviceId());
                SBNotificationManager notificationManager = new SBNotificationManager(App.context);
                // isSharedContactDB is false, so addNotification posts nothing when it cannot find
                // a named contact for this peer id.
                notificationManager.addNotification(new SBNotification[]{lannoti},false);
                break;
            }
		}
		

	}

}
