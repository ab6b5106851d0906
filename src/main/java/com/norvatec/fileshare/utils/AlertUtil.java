package com.norvatec.fileshare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvatec.fileshare.fragments.DownloadFragment;
import com.sb.platform.core.SBDevice;
import com.sb.platform.platforminterface.SBPlatformImpl;

/** The app's confirmations and notices. */
public class AlertUtil {

	private static void confirm(Activity activity, String title, String message, DialogInterface.OnClickListener yes) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("Yes", yes)
				.setNegativeButton("No", null).show();
	}

	private static void inform(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	/** Yes cancels the download and takes it off the list. */
	public static void downloadCancelAlert(Activity activity, String title, String message, final String uid,
			final String remoteFilePath, final DownloadFragment fragment, SBDevice remoteContact, boolean isLan,
			int percentage) {
		confirm(activity, title, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SBPlatformImpl.getInstance().cancelDownload(PreferenceUtil.getInstance().getDownloadLocation(), uid,
						remoteFilePath);
				fragment.refresh();
			}
		});
	}

	/** Yes takes the finished downloads off the list; their files stay. */
	public static void removeAllCompletedDownloadsAlert(Activity activity, String title, String message) {
		confirm(activity, title, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SBPlatformImpl.getInstance().removeAllCompletedDownloads(PreferenceUtil.getInstance().getDownloadLocation());
			}
		});
	}

	public static void showFirstTimeDownloadScreenDialog(Activity activity) {
		inform(activity, "Downloads", "Your downloads show here. Tap a finished one to open it; pause, resume or cancel the others.");
	}

	public static void showGetDesktopAppDialog(Activity activity) {
		inform(activity, "My devices", "Install the desktop app on your computer and sign in with this number to share between your devices.");
	}

	public static void showNoApplicationDialog(Activity activity) {
		inform(activity, "Open file", "No application on this device can open this file.");
	}
}
