/*
 * Holds one version of a share as a serializable bean: its version id and previous version id, the
 * share text, a user tag, a time, an added, updated or deleted state and a row id. Nothing here
 * checks or links the two version ids; they are stored as set.
 */
package com.sb.platform.core;

import java.io.Serializable;

public class ShareSnapshot implements Serializable {

	public enum State {
		ADDED, UPDATED, DELETED;
	}

	private int versionId;
	private int previousVersionId;
	private String versionShare;
	private String userTag;
	private long versionShareTime;
	private State state;
	/**
	 * Marked transient, so Java serialization skips it and a deserialized snapshot reads 0 until
	 * setRowid runs; toString still prints it.
	 */
	private transient long rowid;
	
	

	public State getState() {
		return state;
	}


	public void setState(State state) {
		this.state = state;
	}


	public int getVersionId() {
		return versionId;
	}


	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}


	public int getPreviousVersionId() {
		return previousVersionId;
	}


	public void setPreviousVersionId(int previousVersionId) {
		this.previousVersionId = previousVersionId;
	}


	public String getVersionShare() {
		return versionShare;
	}


	public void setVersionShare(String versionShare) {
		this.versionShare = versionShare;
	}


	public String getUserTag() {
		return userTag;
	}


	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}


	public long getVersionShareTime() {
		return versionShareTime;
	}


	public void setVersionShareTime(long versionShareTime) {
		this.versionShareTime = versionShareTime;
	}


	@Override
	public String toString() {
		return "ShareSnapshot [versionId=" + versionId + ", previousVersionId="
				+ previousVersionId + ", versionShare=" + versionShare
				+ ", userTag=" + userTag + ", versionShareTime="
				+ versionShareTime + ", state=" + state + ", rowid=" + rowid
				+ "]";
	}


	public long getRowid() {
		return rowid;
	}


	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

}
