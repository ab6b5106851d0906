/*
 * Counts how often the user dismisses the "notification_cancelled" broadcast, keeping the count
 * and a timestamp in preferences. Each dismissal resets the cam image count to 1 and stores the
 * current time. The dismissal that finds a count of 2 instead resets the count to 1 and moves the
 * stored timestamp to the one read on entry plus one day.
 */
package com.norvatec.fileshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.utils.PreferenceUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
		String action = intent.getAction();
		// Read before any write below, so the one-day push is measured from the earlier timestamp,
		// not from the time about to be stored.
		Long oldTime = preferenceUtil.getSystemTimestamp();

		Console.log("notif old time in notif broadcaster" + oldTime+"");

		if (action.equals("notification_cancelled")) {
			Long swipeNotificationCount = preferenceUtil
					.getSwipeNotificationCount();

			// reset Camimagecount to 1
			preferenceUtil.setCamImageCount(1L);

			// storing current timestamp
			preferenceUtil.setSystemTimestamp(System.currentTimeMillis());

			// after two Notif Swipe disable
			if (swipeNotificationCount == 2) {
				// when two notification are swiped after 24hr notifications
				// should start showing again
				System.out.println("notif i ll show alert 1 day after");
				preferenceUtil.setSwipeNotificationCount(1L);

				// This overwrites the current time stored above, so the saved value becomes the
				// entry timestamp plus 86,400,000 ms; for example, 1,000 becomes 86,401,000.
				preferenceUtil.setSystemTimestamp((oldTime + 86400000));
				// 86400000 milisec==
				// 86400 sec== 1 day

				Console.log("notif time after 2 swipe notif broadcaster"
						+ preferenceUtil.getSystemTimestamp());

				Console.log("Actions equal");

			} else {
				Console.log("swipeNotificationCount before ++"
						+ swipeNotificationCount);
				// A count of 1 becomes 2 here, so the next cancel takes the two-swipe branch above
				// and restarts the cycle at 1.
				preferenceUtil
						.setSwipeNotificationCount(swipeNotificationCount + 1);
			}

			Console.log("notif count"
					+ preferenceUtil.getSwipeNotificationCount());

		} else {
			Console.log("Actions not equal");
		}

	}

}
