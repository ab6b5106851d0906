/*
 * Turns shared-file records into a directory tree under a made-up /shared root and serializes it
 * to JSON with Gson. Records come either from the database listener for one circle or directly
 * from the caller. Each file record takes its size from the local disk, and each folder record is
 * expanded by walking the file system recursively. The built tree is stored in mainNode, which
 * every getJsonNode variant replaces just before serializing it. For a contact, getLocalSharedData
 * builds one JSON tree per related circle and keys the list by this device's id.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.ui.listeners.DesktopDbListener;
import com.sb.platform.ui.listeners.FolderListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class BuildDirectoryTree implements FolderListener {

	/**
	 * Shared by all public builders on this instance; each call overwrites it before serializing,
	 * so its value is only the tree of the latest call.
	 */
	private DirectoryNode mainNode; //used to send to gui using the callDB
	
	
	/**
	 * To get Folder details from DB, to attach in tree
	 * 
	 * @param circleClientId
	 */
	private void callDB(int circleClientId) {
		// The listener registered under the database type must be a DesktopDbListener, or this
		// cast throws.
		DesktopDbListener db = (DesktopDbListener) SBPeer
				.getListener(SBPeer.ListenerType.DATABASE_LISTENER);

		List<FileDetailHolder> fileDetailList = db
				.getAllFilesOfCircle(circleClientId);

		Collections.reverse(fileDetailList);// to maintain the order of inserted
											// files
		List<DirectoryNode> directoryNodes = buildFromDb(fileDetailList);

		mainNode = buildMainNode(directoryNodes);
	}

	public String getJsonNode(int circleid) {
		callDB(circleid);
		Gson gson = new Gson();
		String json = gson.toJson(this.mainNode);
		return json;

	}

	public String getJsonNode(List<FileDetailHolder> fdh) {

		List<DirectoryNode> directoryNodes = buildFromDb(fdh);

		this.mainNode = buildMainNode(directoryNodes);

		Gson gson = new Gson();
		String json = gson.toJson(this.mainNode);
		return json;

	}

	public String getJsonNodeFromDirectory(List<DirectoryNode> dr) {

		this.mainNode = buildMainNode(dr);

		Gson gson = new Gson();
		String json = gson.toJson(this.mainNode);
		return json;

	}

	/**
	 * builds the root node directory sub tree
	 */
	private DirectoryNode buildMainNode(List<DirectoryNode> directoryNodes) {
		// The root is a directory stored with size 0, so its reported size is just the sum of the
		// top-level records beneath it.
		DirectoryNode node = new DirectoryNode("shared", false, 0, "/shared");

		for (DirectoryNode no : directoryNodes) {
			node.addElement(no);
		}
		return node;
	}

	/**
	 * 
	 * Building DB FileDetailHolder to DirectoryNode
	 */
	private List<DirectoryNode> buildFromDb(List<FileDetailHolder> fd) {

		DirectoryNode node;
		List<DirectoryNode> nodes = new ArrayList<DirectoryNode>();

		for (FileDetailHolder holder : fd) {

			// Only the exact text F marks a file; any other type, including lowercase f, is
			// treated as a folder and expanded from disk. A file path that no longer exists gets
			// size 0 from File.length.
			if (holder.getType().equals("F")) {
				File file = new File(holder.getPath());// to get the file size
				long size = file.length();

				node = new DirectoryNode(holder.getName(), true, size,
						holder.getPath());
			} else {
				node = new DirectoryNode(holder.getName(), false, 0,
						holder.getPath());
				node = buildChild(node, holder.getPath());
			}

			nodes.add(node);
		}

		return nodes;
	}

	/**
	 * put sub dir-files in the parent
	 */
	private DirectoryNode buildChild(DirectoryNode node, String path) {
		// File.listFiles returns null for a path that is not a readable directory, leaving the
		// node with no children. Children follow the file system's listing order, unsorted, and
		// every subdirectory is descended with no depth limit.
		File root = new File(path);
		File[] list = root.listFiles();
		if (null != list) {

			for (File f : list) {
				if (f.isDirectory()) {
					DirectoryNode nodechild = new DirectoryNode(f.getName(),
							false, 0, f.getAbsolutePath());
					buildChild(nodechild, f.getAbsolutePath());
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
		return null;
	}

	/**
	 * Returns the shared folder trees of the circles related to the contact, keyed by this device's id
	 */
	@Override
	public LinkedHashMap<Integer, ArrayList<String>> getLocalSharedData(SBDevice contact) {
		DesktopDbListener db = (DesktopDbListener) SBPeer
				.getListener(SBPeer.ListenerType.DATABASE_LISTENER);

		ArrayList<ShareCircle> scArray = db.checkAndGetCircleRelatedToContact(contact);

		ArrayList<String> share = new ArrayList<String>();
		// Each related circle re-queries the database and rebuilds mainNode, so the list holds one
		// JSON string per circle, in the order the database returned the circles.
		for (ShareCircle sc : scArray) {
			String sh = getJsonNode(sc.getClientId());
			if (null != sh) {
				share.add(sh);
			}
		}
		LinkedHashMap<Integer, ArrayList<String>> returnSh = new LinkedHashMap<Integer, ArrayList<String>>();
		// The map always holds exactly one entry, keyed by the id the database listener reports
		// for this device.
		returnSh.put(db.getDeviceId(), share);

		return returnSh;

	}

}
