/*
 * Builds a list of phone-book contacts who are not among the known online users, for accounts with
 * country code 91 or 1 only. Both entry points collect the online users' peer ids from
 * OnlineUsersData and pass them to LoadContacts on the thread pool. That task picks the 91 or US
 * parser by country code, derives each peer id from "code_number", skips ids already seen, sorts
 * by name, and stores the result in nonShareboardUser. fetchAndGetNonShareboardContacts waits for
 * that result; fetchNonShareboardContacts returns at once.
 */
package com.norvatec.fileshare.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.db.OnlineUsersData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.tomp2p.peers.Number160;

public class ContactsUtil {

    /**
     * Returns null for any country code other than 91 or 1, and for code 1 when the user's own
     * full number fails isUsaNumber. Otherwise it waits for the background load and returns the
     * list that the load stored.
     */
    public static ArrayList<ContactUriPair> fetchAndGetNonShareboardContacts() {
        if(!PreferenceUtil.getInstance().getCountryCode().equals("91") && !PreferenceUtil.getInstance().getCountryCode().equals("1")){
            return null;
        }else if(PreferenceUtil.getInstance().getCountryCode().equals("1") && !PlatformUtil.isUsaNumber(PreferenceUtil.getInstance().getCountryCode()+PreferenceUtil.getInstance().getPhoneNumber())){
            return null;
        }
        OnlineUsersData onlineusersdb = new OnlineUsersData(App.context);
        Map<String, SBContactInfo> onlinemap = onlineusersdb.getAllStatusDetail(null);

        // The cache starts with every online peer id, so those contacts are skipped. The parser
        // also adds each kept id, which removes phone-book rows with repeated numbers.
        ArrayList<SBContactInfo> contacts = new ArrayList<>(onlinemap.values());
        HashSet<String> contactCache = new HashSet<>();
        for(SBContactInfo contact:contacts){
            contactCache.add(contact.getPeerId());
        }


        try {
            // get() blocks the calling thread until doInBackground returns, and doInBackground
            // sets nonShareboardUser before it returns, so the static field read next is this
            // run's result.
            new LoadContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,contactCache).get();
            return nonShareboardUser;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same country gating and cache setup but starts the task without waiting. The result
     * is only available later through getNonShareboardUser.
     */
    public static void fetchNonShareboardContacts() {
        Console.log("Fetching Non shareboard contacts");
        if(!PreferenceUtil.getInstance().getCountryCode().equals("91") && !PreferenceUtil.getInstance().getCountryCode().equals("1")){
            return;
        }else if(PreferenceUtil.getInstance().getCountryCode().equals("1") && !PlatformUtil.isUsaNumber(PreferenceUtil.getInstance().getCountryCode()+PreferenceUtil.getInstance().getPhoneNumber())){
            return;
        }
        OnlineUsersData onlineusersdb = new OnlineUsersData(App.context);
        Map<String, SBContactInfo> onlinemap = onlineusersdb.getAllStatusDetail(null);

        ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>(onlinemap.values());
        HashSet<String> contactCache = new HashSet<String>();
        for(SBContactInfo contact:contacts){
            contactCache.add(contact.getPeerId());
        }
        new LoadContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,contactCache);
    }

    /**
     * Reads every phone row, strips whitespace, and keeps rows with a name and at least 10
     * characters. A number starting with "+91" or "0" keeps its last 10 characters, so "+91 98765
     * 43210" becomes "9876543210". Any other number must be exactly 10 characters, so
     * "98765-43210", which is 11 characters, is skipped. A null cursor yields an empty list.
     */
    private static ArrayList<ContactUriPair> getNonShareboardList(HashSet<String> contactCache) {
        ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        ArrayList<ContactUriPair> cbpairsNonShareboared = new ArrayList<>();
        Cursor people = App.context.getContentResolver().query(uri, projection, null, null, null);

        if(people!=null){
            int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            HashMap<String, String> uriMap = new HashMap<>();
            String name, number, rawNumber, image_uri;
            if (people.moveToFirst()) {
                do {
                    name   = people.getString(indexName);
                    number = people.getString(indexNumber);
                    rawNumber = number;
                    image_uri = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    number = number == null ? null : number.replaceAll("\\s+", "");
                    if(name!=null && number!=null && number.length()>=10 ){
                        if(number.startsWith("+91") || number.startsWith("0")){
                            number = number.substring(number.length() - 10);
                        }else if(number.length()!=10){
                            continue; //it might be a us or special phone number
                        }
                        SBContactInfo contact = new SBContactInfo();
                        contact.setCountryCode("91");
                        contact.setPhoneNumber(number);
                        contact.setName(name);
                        // The peer id is built from "91_" plus the 10-character number, matching
                        // the form used for the online users in the cache.
                        Number160 peerid = Number160.getNumberFromUid(contact.getCountryCode() + "_" + contact.getPhoneNumber());
                        contact.setPeerId(peerid.toString());
                        contact.setFullNumber(rawNumber);
                        // A number already in the cache, whether an online user or an earlier row,
                        // is skipped, so each peer id appears once and the first row's name is the
                        // one kept.
                        if(!contactCache.contains(contact.getPeerId())){
                            contacts.add(contact);
                            contactCache.add(peerid.toString());
                        }
                        // Photos are recorded even for skipped rows, so a later row with the same
                        // number overwrites the photo of the contact that was kept.
                        if(image_uri!=null){
                            uriMap.put(peerid.toString(), image_uri);
                        }
                    }
                } while (people.moveToNext());
            }
            people.close();

            // Sorts by lower-cased name. No name is null here, because rows without a name were
            // filtered out.
            Collections.sort(contacts, new Comparator<SBContactInfo>() {
                @Override
                public int compare(SBContactInfo lhs, SBContactInfo rhs) {
                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
            });
            // Pairs each contact with its photo URI, or null when none was recorded.
            for(SBContactInfo contact:contacts){
                image_uri = uriMap.get(contact.getPeerId());
                cbpairsNonShareboared.add(new ContactUriPair(contact, image_uri));
            }
        }
        return  cbpairsNonShareboared;
    }

    /**
     * US parser: numbers of at least 7 characters after whitespace removal are kept when
     * isUsaNumber accepts them, or accepts "1" plus them; every other number is skipped. The
     * duplicate rule, peer id form with "1_", sorting and photo handling match the 91 parser.
     */
    private static ArrayList<ContactUriPair> getNonShareboardListUsa(HashSet<String> contactCache) {
        ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        ArrayList<ContactUriPair> cbpairsNonShareboared = new ArrayList<>();
        Cursor people = App.context.getContentResolver().query(uri, projection, null, null, null);

        if(people!=null){
            int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            HashMap<String, String> uriMap = new HashMap<>();
            String name, number, rawNumber, image_uri;
            if (people.moveToFirst()) {
                do {
                    name   = people.getString(indexName);
                    number = people.getString(indexNumber);
                    rawNumber = number;
                    image_uri = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    number = number == null ? null : number.replaceAll("\\s+", "");
                    if(name!=null && number!=null && number.length()>=7 ){
                        //checking if length is greater than 6 as some us number might not contain country code, so we need to add it for them
                        if(PlatformUtil.isUsaNumber(number)){
                            // Drops the first character. For example, if isUsaNumber accepts
                            // "15551234567", the stored number and peer id use "5551234567", the
                            // same form as a number that only passes with "1" prepended.
                            number = number.substring(1);
                        }else if(PlatformUtil.isUsaNumber("1"+number)){
                            //do nothing
                        }
                        else{
                            continue;
                        }
                        SBContactInfo contact = new SBContactInfo();
                        contact.setCountryCode("1");
                        contact.setPhoneNumber(number);
                        contact.setName(name);
                        Number160 peerid = Number160.getNumberFromUid(contact.getCountryCode() + "_" + contact.getPhoneNumber());
                        contact.setPeerId(peerid.toString());
                        contact.setFullNumber(rawNumber);
                        if(!contactCache.contains(contact.getPeerId())){
                            contacts.add(contact);
                            contactCache.add(peerid.toString());
                        }
                        if(image_uri!=null){
                            uriMap.put(peerid.toString(), image_uri);
                        }
                    }
                } while (people.moveToNext());
            }
            people.close();

            Collections.sort(contacts, new Comparator<SBContactInfo>() {
                @Override
                public int compare(SBContactInfo lhs, SBContactInfo rhs) {
                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
            });
            for(SBContactInfo contact:contacts){
                image_uri = uriMap.get(contact.getPeerId());
                cbpairsNonShareboared.add(new ContactUriPair(contact, image_uri));
            }
        }
        return  cbpairsNonShareboared;
    }

    /**
     * Runs the parser off the main thread and stores the result in the static field before
     * returning it; both entry points rely on that. Any country code other than 91 takes the US
     * parser.
     */
    static class  LoadContacts extends AsyncTask<HashSet<String>,Void,ArrayList<ContactUriPair>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ArrayList<ContactUriPair> doInBackground(HashSet<String>... hashSets) {
            // The parser adds to this set in place, so the caller's set grows during the run.
            HashSet<String> contactCache = hashSets[0];
            ArrayList<ContactUriPair> cbpairsNonShareboared;
            if(PreferenceUtil.getInstance().getCountryCode().equals("91")){
                cbpairsNonShareboared = getNonShareboardList(contactCache);
            }else{
                cbpairsNonShareboared = getNonShareboardListUsa(contactCache);
            }
            setNonShareboardUser(cbpairsNonShareboared);
            return cbpairsNonShareboared;
        }
        /**
         * onPreExecute and onPostExecute only call super, so no result is pushed anywhere from
         * here.
         */
        @Override
        protected void onPostExecute(ArrayList<ContactUriPair> cbpairsNonShareboared) {
            super.onPostExecute(cbpairsNonShareboared);
        }
    }

    /**
     * Holds the last list built by LoadContacts. It is null until a load completes and is replaced
     * whole by each later load.
     */
    private static ArrayList<ContactUriPair> nonShareboardUser;

    public static ArrayList<ContactUriPair> getNonShareboardUser() {
        return nonShareboardUser;
    }

    public static void setNonShareboardUser(ArrayList<ContactUriPair> nonShareboardUser) {
        ContactsUtil.nonShareboardUser = nonShareboardUser;
    }
}
