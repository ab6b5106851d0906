/*
 * Turns a share circle's stored file entries into a tree of DirectoryNode objects and serializes
 * it to JSON for the FolderListener callbacks. Entries come from FileDataSource or from a list
 * passed in, and each becomes a top-level node under one root named "shared". Files become leaves
 * sized from disk, and folders are walked recursively on disk so their current contents are
 * included. The last built tree is held in mainNode, which each getJsonNode call overwrites before
 * serializing.
 */
package com.norvatec.fileshare.file;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.ui.listeners.FolderListener;
import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Build the directory tree 
 */


public class BuildDirectoryTree implements FolderListener {

	private Context m_context;

	private DirectoryNode mainNode;

	private void callDB(final int circleid) {

		FileDataSource fileDataSource = new FileDataSource(m_context);

		List<FileDetailHolder> fileDetailList = fileDataSource
				.getAllFilesOfCircle(circleid);
		// Reversing the list sets the order of the root's children, which is also their order in
		// the JSON.
		Collections.reverse(fileDetailList);

		List<DirectoryNode> directoryNodes = buildFromDb(fileDetailList);

		mainNode = buildMainNode(directoryNodes);

	}

	public BuildDirectoryTree(Context context) {

		m_context = context;
	}

	private DirectoryNode buildMainNode(List<DirectoryNode> directoryNodes) {
		// The root has a fixed name and path, and its size is zero like every directory node built
		// here.
		DirectoryNode node = new DirectoryNode("shared", false, 0l, "/shared");
		for (DirectoryNode no : directoryNodes) {
			node.addElement(no);
		}
		return node;
	}

	public String getJsonNode(final int circleid) {

		callDB(circleid);
		Gson gson = new Gson();
		String json = gson.toJson(mainNode);
		return json;
	}

	public String getJsonNode(final List<FileDetailHolder> fdh) {

		List<DirectoryNode> directoryNodes = buildFromDb(fdh);
		mainNode = buildMainNode(directoryNodes);
		Gson gson = new Gson();
		String json = gson.toJson(mainNode);
		return json;

	}

	private List<DirectoryNode> buildFromDb(
			List<FileDetailHolder> fileDetailList) {

		ArrayList<DirectoryNode> nodes = new ArrayList<DirectoryNode>();

		for (FileDetailHolder holder : fileDetailList) {
			DirectoryNode node;
			// Only type "F" is a file; any other type is treated as a folder and expanded from
			// disk.
			if (holder.getType().equals("F")) {

				File file = new File(holder.getPath());
				// File.length returns 0 for a path that no longer exists, so a missing file shows
				// with size zero.
				long size = file.length();

				node = new DirectoryNode(holder.getName(), true, size,
						holder.getPath());

			} else {

				node = new DirectoryNode(holder.getName(), false, 0l,
						holder.getPath());
				node = buildChild(node, holder.getPath());

			}
			nodes.add(node);

		}
		return nodes;
	}

	private DirectoryNode buildChild(DirectoryNode node, String path) {

		File root = new File(path);
		// listFiles returns null when the path is not a readable directory, which leaves the node
		// with no children.
		File[] list = root.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {

					DirectoryNode nodechild = new DirectoryNode(f.getName(),
							false, 0l, f.getAbsolutePath());
					nodechild = buildChild(nodechild, f.getAbsolutePath());

					node.addElement(nodechild);

				} else {
					long size = f.length();
					DirectoryNode nodechild = new DirectoryNode(f.getName(),
							true, size, f.getAbsolutePath());
					node.addElement(nodechild);

				}

			}

		}

		return node;
	}

	@Override
	public String getMyShareFolderStructure() {
		// The tree is built twice, once for the log and once for the return value, and each build
		// reads the database again.
		Log.d("folderstructure", getJsonNode(-1));
		return getJsonNode(-1);
	}

	@Override
	public LinkedHashMap<Integer, ArrayList<String>> getLocalSharedData(SBDevice contact) {
		// One JSON string is added per circle related to the contact, in the order the circles are
		// returned, all under this device's id as the single map key.
		ArrayList<ShareCircle> scArray = CircleUtils.checkAndGetCircleRelatedToContact(contact);
		ArrayList<String> share = new ArrayList<String>();
		String sh;
		for(ShareCircle sc : scArray){
			sh = getJsonNode(sc.getClientId());
			if(sh!=null)
				share.add(sh);
		}
		
		LinkedHashMap<Integer, ArrayList<String>> returnSh = new LinkedHashMap<Integer, ArrayList<String>>();
		returnSh.put(PreferenceUtil.getInstance().getDeviceId(), share);
		return returnSh;
	}

}
