/*
 * Rebuilds one contact's flattened file index in the background. processDirectoryNodes queues
 * processFiles, which clears the contact's UserShareFiles rows and walks every circle share JSON
 * tree breadth-first, inserting one row per folder and file. A folder's generated row id becomes
 * the pid of its children. Because the class is a singleton, all rebuilds share one executor and
 * run one at a time in submission order.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.MimeTypes;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DirectoryNodeProcessor {

	private static volatile DirectoryNodeProcessor instance;
	private static Object lock = new Object();

	/**
	 * With core size 0, at most one thread and an unbounded queue, a single worker starts on
	 * demand, runs tasks strictly in sequence, and ends after 5 seconds idle.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(0, 1, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	private DirectoryNodeProcessor() {

	}

	public static DirectoryNodeProcessor getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DirectoryNodeProcessor();
				}
			}
		}
		return instance;
	}

	public void processDirectoryNodes(String uid, SBClientDB database) {
		// Returns at once; the Future from submit is dropped, so callers cannot wait on the
		// rebuild or see what it throws.
		executor.submit(new Runnable() {

			@Override

			public void run() {
				processFiles(uid, database);
			}
		});
	}
	private void processFiles(String uid, SBClientDB database) {
		DirectoryNodeTable fileTable = new DirectoryNodeTable(database);
		fileTable.deleteAllForUid(uid);
		Gson gson = new Gson();
		ContactsCircleShareTable circleShareTable = new ContactsCircleShareTable(database);
		Map<Integer, Set<String>> directoryNodes = circleShareTable.getAllCircleShareOfContact(uid);
		for (Map.Entry<Integer, Set<String>> entry : directoryNodes.entrySet()) {
			int deviceId = entry.getKey();
			for (String circleShare : entry.getValue()) {
				DirectoryNode root = gson.fromJson(circleShare, DirectoryNode.class);
				if (root != null) {

					Queue<Node> queue = new LinkedList<>();
					// The root gets no row of its own. Its direct children are queued with pid -1
					// for folders and -2 for files, which mark top-level entries.
					for (DirectoryNode child : root.getChilds()) {
						if (child.isDirectory()) {
							queue.add(new Node(child, -1));
						} else {
							queue.add(new Node(child, -2));
						}
					}
					while (!queue.isEmpty()) {
						Node node = queue.remove();
						if (node.dnode.isDirectory()) {
							node.dnode.setFileSize(node.dnode.getFileSize());
							// The returned row id becomes the pid of every child queued next.
							int pid = fileTable.insert(uid, MimeTypes.TYPE_FOLDER,
									gson.toJson(node.dnode.copy()), node.pid, deviceId);
							DirectoryNode[] files = node.dnode.listFiles();
							for (DirectoryNode dnode : files) {
								queue.add(new Node(dnode, pid));
							}
						} else {
							addFile(fileTable, node.dnode.getName(), gson.toJson(node.dnode.copy()), uid, node.pid, deviceId);
						}
					}
				}
			}
		}
	}

	/**
	 * Patterns are case-insensitive, need at least one character before the dot, and the first
	 * match wins. raw appears in both the audio and image lists, so a .raw file is stored as
	 * audio. Clip.MOV becomes video, while a bare .mp3 and any unmatched name become documents.
	 */
	private int addFile(DirectoryNodeTable fileTable,String name, String json, String uid, int pid, int deviceId) {
		if (name.matches("(?si).+\\.(mp[2-3]+|wav|aiff|au|m4a|ogg|raw|flac|mid|amr|aac|alac|atrac|awb|m4p|mmf|mpc|ra|rm|tta|vox|wma)")) {
			return fileTable.insert(uid, MimeTypes.TYPE_AUDIO, json, pid, deviceId);
		} else if (name.matches("(?si).+\\.(mp[4]+|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|rmv?|ogv|vob|avi|m1v|mts)")) {
			return fileTable.insert(uid, MimeTypes.TYPE_VEDIO, json, pid, deviceId);
		} else if (name.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {
			return fileTable.insert(uid, MimeTypes.TYPE_IMAGE, json, pid, deviceId);
		} else {
			return fileTable.insert(uid,MimeTypes.TYPE_DOCUMENT, json, pid, deviceId);
		}
	}

	class Node {
		DirectoryNode dnode;
		int pid;
		public Node(DirectoryNode dnode, int pid) {
			this.dnode = dnode;
			this.pid = pid;
		}
	}
}
