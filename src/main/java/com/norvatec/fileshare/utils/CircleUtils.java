/*
 * Stores share circles as Gson JSON strings in one string set under the "Circles" key in shared
 * preferences, and turns them back into ShareCircle objects on each read. Every finder and filter
 * starts from getALLCircleDetails, so each call reparses the whole set. The checkAndGet methods
 * return a stored circle or build a new one in NEW state without saving it; callers persist it
 * with addCircleDetails. Writes go through one static editor and commit synchronously, and
 * updateCircleDetails rewrites the whole set.
 */
package com.norvatec.fileshare.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.tomp2p.peers.Number160;

public class CircleUtils {

    /**
     * These three are fetched once, when the class loads, so every method here shares the same
     * preferences and editor.
     */
    private static PreferenceUtil pf = PreferenceUtil.getInstance();

    private static SharedPreferences sp = PreferenceUtil.getInstance().getSp();
    private static SharedPreferences.Editor editor = PreferenceUtil.getInstance().getEditor();

    /**
     * Returns true for "hotspot" in any letter case, or for any name containing "_LAN", which is
     * the suffix that checkAndGetLANContactCircle builds. A null name gives false.
     */
    public static boolean isLocalCircle(String circleName){
        if(circleName != null && (circleName.equalsIgnoreCase("hotspot") || circleName.contains("_LAN"))){
            return true;
        }
        return false;
    }

    /**
     * Scans the stored CONTACT circles for one whose peer set holds the contact's peer id. If
     * several match, set iteration order decides which one is returned. With no match, it builds
     * an unsaved circle named after the contact, owned by the local uid, with a client id from
     * PreferenceUtil and only this peer as a member.
     */
    public static ShareCircle checkAndGetContactCircle(SBContactInfo contact){
        String peerId = contact.getPeerId();
        ArrayList<ShareCircle> existingContactCircleLists = getContactCircleList();
        Console.log("existing circles are" + existingContactCircleLists);
        ShareCircle found = null;
        for (ShareCircle circle:existingContactCircleLists) {
            if(circle.getCirclePeers().contains(peerId)){
                found = circle;
                Console.log("found circle with peerid"+found.getCirclePeers());
                break;
            }
        }
        if(found == null){
            Number160 uid = pf.getUidNumber160();
            found = new ShareCircle();
            int clientId = pf.getClientCircleId();
            found.setClientId(clientId);
            found.setState(ShareCircle.State.NEW);
            found.setCircleName(contact.getName());
            found.setOwnerPeerId(uid.toString());
            found.setType(ShareCircle.Type.CONTACT);
            HashSet<String> circlePeers = new HashSet<>();
            circlePeers.add(peerId);
            found.setCirclePeers(circlePeers);
        }
        return found;
    }

    /**
     * Does the same lookup over LANCONTACT circles. A new circle is named name_uid_LAN, so a
     * device named Tab gives "Tab_<uid>_LAN"; isLocalCircle and
     * getCircleWithoutContactCirclesIgnoreHotSpot then treat it as local.
     */
    public static ShareCircle checkAndGetLANContactCircle(SBDevice contact){
        String peerId = contact.getPeerId();
        ArrayList<ShareCircle> existingContactCircleLists = getLANContactCircleList();
        Console.log("existing circles are" + existingContactCircleLists);
        ShareCircle found = null;
        for (ShareCircle circle:existingContactCircleLists) {
            if(circle.getCirclePeers().contains(peerId)){
                found = circle;
                Console.log("found circle with peerid"+found.getCirclePeers());
                break;
            }
        }
        if(found == null){
            Number160 uid = pf.getUidNumber160();
            found = new ShareCircle();
            int clientId = pf.getClientCircleId();
            found.setClientId(clientId);
            found.setState(ShareCircle.State.NEW);
            found.setCircleName(contact.getName()+"_"+uid.toString()+"_"+"LAN");
            found.setOwnerPeerId(uid.toString());
            found.setType(ShareCircle.Type.LANCONTACT);
            HashSet<String> circlePeers = new HashSet<>();
            circlePeers.add(peerId);
            found.setCirclePeers(circlePeers);
        }
        return found;
    }

    /**
     * Keeps only the LANCONTACT circles, including ones in DELETED state.
     */
    private static ArrayList<ShareCircle> getLANContactCircleList() {
        ArrayList<ShareCircle> allCircles = CircleUtils.getALLCircleDetails();
        ArrayList<ShareCircle> contactCircles = new ArrayList<>();
        for (ShareCircle circle:allCircles){
            if(ShareCircle.Type.LANCONTACT.equals(circle.getType())){
                contactCircles.add(circle);
            }
        }
        return contactCircles;
    }

    /**
     * Looks up the circle named "hotspot" without regard to case. If none is stored, it builds an
     * unsaved CIRCLE with circle id -5 and "sabloglan" as its only peer entry.
     */
    public static ShareCircle checkAndGetHotSpotCircle() {
        ShareCircle found = CircleUtils.getCircleByName("hotspot");
        Console.log("existing circles are" + found);
        if(found == null){
            Number160 uid = pf.getUidNumber160();
            found = new ShareCircle();
            int clientId = pf.getClientCircleId();
            found.setClientId(clientId);
            found.setCircleId(-5);
            found.setState(ShareCircle.State.NEW);
            found.setCircleName("hotspot");
            found.setOwnerPeerId(uid.toString());
            found.setType(ShareCircle.Type.CIRCLE);
            HashSet<String> circlePeers = new HashSet<>();
            circlePeers.add("sabloglan");
            found.setCirclePeers(circlePeers);
        }
        return found;
    }

    /**
     * Collects every stored circle that lists this device's peer id, plus any circle named
     * "Public" or "Lan" whatever its members.
     */
    public static ArrayList<ShareCircle> checkAndGetCircleRelatedToContact(SBDevice contact){
        String peerId = contact.getPeerId();
        ArrayList<ShareCircle> allCircleLists = getALLCircleDetails();
        ArrayList<ShareCircle> temp = new ArrayList<>();
        for (ShareCircle circle:allCircleLists) {
            if ((circle.getCirclePeers().contains(peerId) || circle.getCircleName().equalsIgnoreCase("Public") || circle.getCircleName().equalsIgnoreCase("Lan"))) {
                temp.add(circle);
            }
        }
        return temp;
    }

    /**
     * Returns CONTACT circles only, and deleted ones are not filtered out.
     */
    public static ArrayList<ShareCircle> getContactCircleList() {
        ArrayList<ShareCircle> allCircles = CircleUtils.getALLCircleDetails();
        ArrayList<ShareCircle> contactCircles = new ArrayList<>();
        for (ShareCircle circle:allCircles){
            if(ShareCircle.Type.CONTACT.equals(circle.getType())){
                contactCircles.add(circle);
            }
        }
        return contactCircles;
    }

    /**
     * Excludes both contact types and any DELETED circle, so the hotspot circle and circles with
     * "_LAN" in their name still pass.
     */
    public static ArrayList<ShareCircle> getCircleWithoutContactCircles() {
        ArrayList<ShareCircle> allCircles = CircleUtils.getALLCircleDetails();
        ArrayList<ShareCircle> circles = new ArrayList<>();
        for (ShareCircle circle:allCircles){
            if(!ShareCircle.Type.CONTACT.equals(circle.getType()) && !ShareCircle.Type.LANCONTACT.equals(circle.getType()) && !ShareCircle.State.DELETED.equals(circle.getState())){
                circles.add(circle);
            }
        }
        return circles;
    }

    /**
     * Works like getCircleWithoutContactCircles but also drops the hotspot circle and any name
     * containing "_LAN", which are the names isLocalCircle reports as local.
     */
    public static ArrayList<ShareCircle> getCircleWithoutContactCirclesIgnoreHotSpot() {
        ArrayList<ShareCircle> allCircles = CircleUtils.getALLCircleDetails();
        ArrayList<ShareCircle> circles = new ArrayList<>();
        for (ShareCircle circle:allCircles){
            if(!ShareCircle.Type.CONTACT.equals(circle.getType()) && !ShareCircle.Type.LANCONTACT.equals(circle.getType()) && !ShareCircle.State.DELETED.equals(circle.getState()) && !circle.getCircleName().equalsIgnoreCase("hotspot") && !circle.getCircleName().contains("_LAN")){
                circles.add(circle);
            }
        }
        return circles;
    }

    /**
     * Adds a circle without checking its client id. Because the set compares JSON text, a circle
     * that is already stored only collapses into its old entry if it serializes identically; use
     * updateCircleDetails for a circle that is already stored.
     */
    public static void addCircleDetails(ShareCircle circleData){
        setCircleDetails(circleData);
    }

    private static void setCircleDetails(ShareCircle circle) {
        Set<String> set;
        // Copies the stored set before adding, since the set handed out by SharedPreferences is
        // not meant to be edited in place.
        if(sp.getStringSet("Circles", null)==null){
            set = new HashSet<>();
        }else {
            set = new HashSet<>(sp.getStringSet("Circles", null));
        }
        addCircleToSet(set, circle);
        editor.putStringSet("Circles", set);
        editor.commit();
    }

    /**
     * Parses each stored JSON string and replaces every entry whose client id equals sc's with sc;
     * all other entries are re-serialized as they are. If nothing is stored yet, an empty set is
     * written and sc is not added.
     */
    public static void updateCircleDetails(ShareCircle sc, boolean shareModified) {
        HashSet<String> circles = (HashSet<String>) sp.getStringSet("Circles", null);
        Gson gson = new Gson();
        Set<String> newset = new HashSet<>();
        if(circles!=null){
			for (String circleJson : circles) {
				ShareCircle circle = gson.fromJson(circleJson,ShareCircle.class);
				if(circle.getClientId() == sc.getClientId()){
					// NEW and DELETED states are kept. Any other state on sc itself becomes
					// SHARE_MODIFIED when shareModified is true, otherwise MODIFIED.
					if(!(sc.getState()==ShareCircle.State.NEW || sc.getState()==ShareCircle.State.DELETED)){
						if(shareModified) {
							sc.setState(ShareCircle.State.SHARE_MODIFIED);
						}else {
							sc.setState(ShareCircle.State.MODIFIED);
						}
					}
                    // If several stored entries share the client id, each becomes the same JSON,
                    // so the set keeps just one.
                    addCircleToSet(newset, sc);
				}else {
					addCircleToSet(newset, circle);
				}
			}
		}
        editor.putStringSet("Circles", newset);
        editor.commit();
    }

    /**
     * This is used for updating non-share circle properties
     */
    public static void updateCircleDetails(ShareCircle sc) { updateCircleDetails(sc, false);}

    /**
     * Serializes the circle with Gson, adds it, and returns the same set passed in.
     */
    public static Set<String> addCircleToSet(Set<String> set, ShareCircle circle){
        Gson gson = new Gson();
        String circlestring = gson.toJson(circle);
        set.add(circlestring);
        return set;
    }

    /**
     * Builds a fresh ShareCircle from every stored string. The list follows set iteration order,
     * which is not stable, and it is empty when nothing is stored.
     */
    public static ArrayList<ShareCircle> getALLCircleDetails(){
        HashSet<String> circles = (HashSet<String>) sp.getStringSet("Circles", null);
        Gson gson = new Gson();
        ArrayList<ShareCircle> result = new ArrayList<ShareCircle>();
        if(circles!=null){
			for (String circleJson : circles) {
				ShareCircle circle = gson.fromJson(circleJson,ShareCircle.class);
				result.add(circle);
			}
		}
        return result;
    }

    /**
     * True only when the "Circles" key was never written; a stored empty set gives false.
     */
    public static boolean circlesCheckNull(){
        HashSet<String> circles = (HashSet<String>) sp.getStringSet("Circles", null);
        return circles==null?true:false;
    }

    /**
     * Returns the first circle whose client id matches, or null when none does.
     */
    public static ShareCircle getCircleWithClientId(int circleclientid) {
        ShareCircle foundCircle = null;
        ArrayList<ShareCircle> circles = getALLCircleDetails();
        for (ShareCircle circle : circles) {
            if (circleclientid == circle.getClientId()) {
                foundCircle = circle;
                break;
            }
        }
        return foundCircle;
    }

    /**
     * Matches names without regard to case and skips circles that have no name; returns null when
     * nothing matches.
     */
    public static ShareCircle getCircleByName(String circleName) {
        ShareCircle foundCircle = null;
        ArrayList<ShareCircle> circles = getALLCircleDetails();
        for (ShareCircle circle : circles) {
            if (circle.getCircleName() != null && circle.getCircleName().equalsIgnoreCase(circleName)) {
                foundCircle = circle;
                break;
            }
        }
        return foundCircle;
    }
}
