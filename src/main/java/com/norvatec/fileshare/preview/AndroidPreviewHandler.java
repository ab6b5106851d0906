/*
 * Fetches preview images of a peer's files and delivers them to the waiting PreviewContainer
 * views, and builds the local cache path for a requested preview. fetch sends one batched request
 * per device of the peer. Each batch carries its paths and views as two arrays in matching order.
 * A failed batch drops its paths from runningRequests. A successful reply is handed to
 * processResponse on the activity's UI thread.
 */
package com.norvatec.fileshare.preview;

import android.app.Activity;

import com.sb.platform.common.preview.FileIORequest;
import com.sb.platform.common.preview.PreviewContainer;
import com.sb.platform.common.preview.PreviewImageRequestHandler;
import com.sb.platform.common.preview.Request;
import com.sb.platform.common.preview.RunningRequests;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.FilePreviewReplyData;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBClientCallback;
import com.norvatec.fileshare.utils.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AndroidPreviewHandler extends PreviewImageRequestHandler {

	Activity activity;
	
	public AndroidPreviewHandler(Activity activity, String peerid, String thubnailLocation) {
		super(peerid, thubnailLocation);
		this.activity = activity;
	}

	@Override
	protected void fetch(HashMap<Integer, ArrayList<Request>> deviceIdToRequests,RunningRequests runningRequests) {
		for (Map.Entry<Integer, ArrayList<Request>> entry : deviceIdToRequests.entrySet()) {
			ArrayList<Request> requests = entry.getValue();
			int deviceId = entry.getKey().intValue();
			// paths and views are filled in the same loop, so index i of each array refers to the
			// same Request.
			final String[] paths = new String[requests.size()];
			final PreviewContainer[] views = new PreviewContainer[requests.size()];
			int i = 0;
			for (Request r : requests) {
				paths[i] = r.filePath;
				views[i] = r.requester;
				i++;
			}
			final FilePreviewRequestData requestData = new FilePreviewRequestData();
			requestData.setRequestData(paths);
			// peerid is the one given to the superclass constructor; the map key picks which of
			// that peer's devices receives this batch.
			SBDevice device = LocalPeerManager.getInstance().getDevice(peerid, deviceId);
			PlatformUtil.getFilePreview(device, requestData,new SBClientCallback() {				
				@Override
				public void onFailure(Throwable caught) {
					Console.log("preview Image asyn request fail");
					Console.log(caught.getMessage());					
					// Only this device's paths are cleared from runningRequests; batches for other
					// devices are unaffected.
					for (int i = 0; i < paths.length; i++) {
						runningRequests.remove(paths[i]);
					}
				}				
				@Override
				public <T> void onSuccess(T result) {
					final FilePreviewReplyData data = (FilePreviewReplyData) result;
					// The reply arrives on the callback's thread, so processResponse, which
					// receives the views, is posted to the activity's UI thread.
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							processResponse(data, paths, views);									
						}							
					});
				}					
			});
		}	
	}

	@Override
	protected String getFilePath(FileIORequest ioRequest,String thubnailLocation) {
		SBContactInfo contact = LocalPeerManager.getInstance().getContactInfo(peerid);
		String fileName = ioRequest.filePath.substring(ioRequest.filePath.lastIndexOf("/") + 1);
		// The path is thubnailLocation, then the contact name, then the hash of the bare file
		// name, with no separator between the parts. Both "/sd/x/a.png" and "C:\docs\a.png" reduce
		// to "a.png" and so share one cache name.
		String previewImageCachefilePath = thubnailLocation + contact.getName()
				+ fileName.substring(fileName.lastIndexOf("\\") + 1).hashCode();
		return previewImageCachefilePath;
	}
}
