/*
 * Models one file or directory as a tree node, built in memory and serialized with Gson. A
 * directory holds its children in a mutable list; the parent link is not set when a child is added
 * and is only filled in when the parent's listFiles is called. Equality and hashing depend on the
 * path alone, and a directory's size is computed from its children each time it is read.
 */
package com.sb.platform.common;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DirectoryNode {

	@Expose private transient int deviceId; //deviceId is transient, not to be send to gui
	private String m_name;
	private boolean m_isFile;
	private List<DirectoryNode> m_childs;
	long m_fileSize;
	private String m_path;
	private boolean isSelected;
	private boolean isRoot;

	/**
	 * Null until the parent's listFiles runs, because addElement and the constructor do not set
	 * it.
	 */
	private DirectoryNode parent;

	public DirectoryNode(String name, boolean isFile, long size, String path) {
		super();
		this.m_name = name;
		this.m_isFile = isFile;
		this.m_childs = new ArrayList<DirectoryNode>();
		this.m_fileSize = size;
		this.m_path = path;
	}

	/**
	 * Sets this node as parent on each child as a side effect, then returns an array copy of the
	 * list, so children added later do not appear in an array already returned.
	 */
	public DirectoryNode[] listFiles() {
		for (DirectoryNode d : m_childs) {
			d.setParent(this);
		}
		return m_childs.toArray(new DirectoryNode[m_childs.size()]);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getName() {
		return m_name;
	}

	public boolean isFile() {
		return m_isFile;
	}

	public void addElement(DirectoryNode node) {
		m_childs.add(node);
	}

	/**
	 * List removal uses equals, so this drops the first child whose path matches, even if it is a
	 * different object or name.
	 */
	public void removeElement(DirectoryNode node) {
		m_childs.remove(node);
	}

	/**
	 * A directory returns its own stored size plus the recursive size of every child; e.g. a
	 * directory stored as 0 holding files of 10 and 20 reports 30. Files, empty directories and
	 * copies with a null child list return only the stored size.
	 */
	public long getFileSize() {
		long size = m_fileSize;
		if (!isFile() && m_childs != null && m_childs.size() != 0) {
			for (DirectoryNode node : m_childs) {
				size += node.getFileSize();
			}
			return size;
		} else {
			return size;
		}
	}

	public void setFileSize(long m_fileSize) {
		this.m_fileSize = m_fileSize;
	}

	public boolean isDirectory() {
		return !m_isFile;
	}

	public String getPath() {
		return m_path;
	}

	public DirectoryNode getParent() {
		return parent;
	}

	public void setParent(DirectoryNode parent) {
		this.parent = parent;
	}

	@Override
	public int hashCode() {
		// Only the path feeds the hash, matching equals, so nodes with the same path but a
		// different name or type count as equal in sets and maps.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_path == null) ? 0 : m_path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DirectoryNode other = (DirectoryNode) obj;
		if (m_path == null) {
			if (other.m_path != null)
				return false;
		} else if (!m_path.equals(other.m_path))
			return false;
		return true;
	}

	public List<DirectoryNode> getChilds() {
		return m_childs;
	}

	public void setChilds(List<DirectoryNode> m_childs) {
		this.m_childs = m_childs;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public boolean isRoot() {
		return isRoot;
	}

	/**
	 * Only name, type, stored size and path carry over; the parent, selection, root flag and
	 * device id are left at their defaults.
	 */
	public DirectoryNode copy() {
		DirectoryNode copyNode = new DirectoryNode(this.m_name, this.m_isFile,
				this.m_fileSize, this.m_path);
		copyNode.setChilds(null); // Do not copy child bcoz/ child may have
									// children further.
		return copyNode;
	}

	
	@Override
	public String toString() {
		return "DirectoryNode [m_isFile=" + m_isFile + ", m_name=" + m_name
				+ ", m_fileSize=" + m_fileSize + ", m_path=" + m_path
				+ ", isSelected=" + isSelected + ", isRoot=" + isRoot
				+ ", deviceId=" + deviceId + "]";
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

}
