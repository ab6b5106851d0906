/*
 * Holds one share circle as a serializable bean: ids, a name, the owner's peer id, a set of member
 * peer ids, a list of share snapshots, a change state, a kind and the version id saved on the
 * server. Only getCirclesModifiedName computes anything, and it works on its argument rather than
 * on the circle's fields.
 */
package com.sb.platform.core;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class ShareCircle implements Serializable {

	private static final long serialVersionUID = 8619993903297573404L;
	
	public static void main(String[] args) {
		
	}

	/**
	 * Java serialization writes enum constants by name, so renaming one breaks reading circles
	 * serialized earlier, while reordering does not.
	 */
	public enum State {
		NEW, UNMODIFIED, MODIFIED,SHARE_MODIFIED, DELETED;
	}

	public enum Type {
		CIRCLE, CONTACT, LANCONTACT;
	}

	private int circleId;
	private int clientId;
	private String circleName;
	private String ownerPeerId;
	private HashSet<String> circlePeers;
	@Expose
	private ArrayList<ShareSnapshot> shareSnapshots;
	private State state;
	private Type type;
	private int versionIdSavedOnServer;

	public ArrayList<ShareSnapshot> getShareSnapshots() {
		return shareSnapshots;
	}

	public void setShareSnapshots(ArrayList<ShareSnapshot> shareSnapshot) {
		this.shareSnapshots = shareSnapshot;
	}

	public int getVersionIdSavedOnServer() {
		return versionIdSavedOnServer;
	}

	public void setVersionIdSavedOnServer(int versionIdSavedOnServer) {
		this.versionIdSavedOnServer = versionIdSavedOnServer;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public int getCircleId() {
		return circleId;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getOwnerPeerId() {
		return ownerPeerId;
	}

	public void setOwnerPeerId(String ownerPeerId) {
		this.ownerPeerId = ownerPeerId;
	}

	public HashSet<String> getCirclePeers() {
		return circlePeers;
	}

	public void setCirclePeers(HashSet<String> circlePeers) {
		this.circlePeers = circlePeers;
	}

	@Override
	public String toString() {
		return "ShareCircle [circleId=" + circleId + ", clientId=" + clientId
				+ ", circleName=" + circleName + ", ownerPeerId=" + ownerPeerId
				+ ", circlePeers=" + circlePeers + ", shareSnapshots="
				+ shareSnapshots + ", state=" + state + ", type=" + type
				+ ", versionIdSavedOnServer=" + versionIdSavedOnServer + "]";
	}
	
	/**
	 * Compares exactly and case-sensitively: "LAN" becomes "Wi-Fi", while "lan" or "Home" come
	 * back unchanged. A null argument throws NullPointerException.
	 */
	public String getCirclesModifiedName(String sharedCircleName)
	{ 
		if(sharedCircleName.equals("LAN"))
			return "Wi-Fi";
		else
			return sharedCircleName;
	}

}
