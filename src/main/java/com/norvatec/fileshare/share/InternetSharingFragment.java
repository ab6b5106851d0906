/*
 * Builds a selectable grid of share targets and turns the user's selection into a list of circles
 * for the hosting ShareCircleActivity. Each resume rebuilds cbpairs in a fixed order: circles
 * sorted with the preselected one first, then online contacts that Utils.isShareboardUser rejects,
 * then phone-book contacts that LoadContacts reads on a background thread when the user's own
 * country code qualifies. Selection state lives in the activity and is handed to the adapter,
 * while static weak references let the share button, the menu search and refreshSelected reach the
 * current adapters. Pressing share runs getSelectedContacts, which may ask before texting, and
 * then shareBox, which maps each contact to a circle, queues or sends invite messages and finishes
 * the activity.
 */
package com.norvatec.fileshare.share;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Utils;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.ContactSelectListAdapter;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.ContactUriPair;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tomp2p.peers.Number160;

public class InternetSharingFragment extends Fragment {
	/**
	 * Set in onActivityCreated. The comparators, adapters and share flow read its
	 * preSelectedContact, selectedContacts and selectedShareCircles, so they rely on
	 * onActivityCreated having run first.
	 */
	ShareCircleActivity activity;
	private GridView contactview;
	private GridView nonShareboardtview;
	private TextView nonShareboardtTextview;

	/**
	 * These are static, so one reference is shared by every instance. Each is replaced when a view
	 * or adapter is created, and readers must allow get() to return null once the referent is
	 * collected.
	 */
	private static WeakReference<Button> m_button;
	private static WeakReference<ContactSelectListAdapter> m_contactAdapter;
	private static WeakReference<CirclesSelectListAdapter> m_adapter;
	private static WeakReference<NonShareboardListAdapter> nonShareboardAdapter;

	/**
	 * Rows for the contact grid, in order: circles, online contacts, then device contacts that
	 * LoadContacts appends later. Each fetchContactList replaces it with a new list.
	 */
	private ArrayList<ContactUriPair> cbpairs = new ArrayList<ContactUriPair>();
	private ContentResolver contentResolver;
	private static final String indiaCode = "91";
	private static final String usaCode = "1";
	
	/**
	 * Returns null until onActivityCreated has attached the activity.
	 */
	public ShareCircle getPreSelectedContact() {
		return activity != null ? activity.preSelectedContact : null;
	}
	

	/**
	 * Asks each adapter to refresh its selection marks. An adapter whose static reference is still
	 * null is skipped.
	 */
	public void refreshSelected() {
		if (nonShareboardAdapter != null)
			nonShareboardAdapter.get().refreshSelected();
		if (m_contactAdapter != null)
			m_contactAdapter.get().refreshSelected();
		if (m_adapter != null)
			m_adapter.get().refreshSelected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the search item is added.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.circle_contact_select, container, false);
		Button sharebutton = (Button) view.findViewById(R.id.sharetocircles);
		// Kept weakly so the search listeners can hide or show the button without holding the view
		// after it is destroyed.
		m_button = new WeakReference<Button>(sharebutton);
		sharebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSelectedContacts();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (ShareCircleActivity) getActivity();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the whole grid and starts a new device-contact load on every resume, so changes
		// to circles or online users show up on return.
		fetchContactList();
	}

	/**
	 * Builds cbpairs from scratch and binds a new ContactSelectListAdapter to the grid. The list
	 * is filled synchronously, except for device contacts, which arrive later through
	 * LoadContacts.
	 */
	public void fetchContactList() {
		ArrayList<ShareCircle> circles = getCirclesWithoutWifi();
		
		cbpairs = new ArrayList<ContactUriPair>();
		//Handling Circles
		Collections.sort(circles, new Comparator<ShareCircle>() {

			@Override
			public int compare(ShareCircle lhs, ShareCircle rhs) {
				String rhsCircleName = rhs
						.getCirclesModifiedName(rhs.getCircleName());
				String lhsCircleName = lhs
						.getCirclesModifiedName(lhs.getCircleName());
				// The circle whose client id equals the preselected circle's comes first. The rest
				// are ordered by lowercased modified name; for example, with no preselection
				// "beta" and "Alpha" sort as "Alpha", "beta".
				if (activity.preSelectedContact != null
						&& lhs.getClientId() == activity.preSelectedContact
								.getClientId()) {
					return -1;
				} else if (activity.preSelectedContact != null
						&& rhs.getClientId() == activity.preSelectedContact
								.getClientId()) {
					return 1;
				} else
					return lhsCircleName.toLowerCase().compareTo(
							rhsCircleName.toLowerCase());

			}
		});
		for (ShareCircle c : circles) {
			cbpairs.add(new ContactUriPair(c, ContactUriPair.ItemType.CIRCLE));
		}

		// Looked up through the activity rather than this fragment's own view, and cast to the
		// sticky-header grid.
		contactview = (StickyGridHeadersGridView) getActivity().findViewById(
				R.id.contactsListView);

		contactview.setVerticalScrollBarEnabled(true);

		

		OnlineUsersData dao = new OnlineUsersData(getActivity());
		// Online users are keyed by peer id; sorting a copy of the values gives a fixed display
		// order.
		Map<String, SBContactInfo> onlinemap = dao.getAllStatusDetail(null);
		ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>(
				onlinemap.values());
		Collections.sort(contacts, new Comparator<SBContactInfo>() {
			@Override
			public int compare(SBContactInfo lhs, SBContactInfo rhs) {
				// When the preselection is a single contact, its peers come first. Next comes the
				// user's own entry, whose peer id equals the stored uid, and then everyone else by
				// lowercased name.
				if (activity.preSelectedContact != null
						&& activity.preSelectedContact.getType() == ShareCircle.Type.CONTACT) {
					if (activity.preSelectedContact.getCirclePeers().contains(
							lhs.getPeerId())) {
						return -1;
					} else if (activity.preSelectedContact.getCirclePeers()
							.contains(rhs.getPeerId())) {
						return 1;
					}
				}
				if (lhs.getPeerId().equals(
						PreferenceUtil.getInstance().getUidNumber160()
								.toString()))
					return -1;
				else if (rhs.getPeerId().equals(
						PreferenceUtil.getInstance().getUidNumber160()
								.toString()))
					return 1;
				return lhs.getName().toLowerCase()
						.compareTo(rhs.getName().toLowerCase());
			}
		});
		// Collects the peer id of every online contact, including ones not shown here, so the
		// device-contact loader can drop phone-book entries that map to the same id.
		HashSet<String> contactCache = new HashSet<String>();
		for (SBContactInfo contact : contacts) {
			contactCache.add(contact.getPeerId());
			if (!Utils.isShareboardUser(contact)) {
				// Builds a content uri from the contact's photo id under ContactsContract.Data;
				// its string form is passed to the row.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
						contact.getPhotoId());
				String image_uri = null;
				if (uri != null)
					image_uri = uri.toString();
				cbpairs.add(new ContactUriPair(contact, image_uri,
						ContactUriPair.ItemType.CONTACT));
			}
		}
		
		// The adapter receives the activity's selection collections, so ticking a row changes the
		// same collections that getSelectedContacts and shareBox read.
		ContactSelectListAdapter contactAdapter = new ContactSelectListAdapter(getActivity(),
				cbpairs,activity.selectedContacts,activity.selectedShareCircles);
		m_contactAdapter = new WeakReference<ContactSelectListAdapter>(
				contactAdapter);
		contactview.setAdapter(contactAdapter);
		
		//Handling non on shareboard user.
		if(PreferenceUtil.getInstance().getCountryCode().equals(indiaCode) || (PreferenceUtil.getInstance().getCountryCode().equals(usaCode) && 
				PlatformUtil.isUsaNumber(PreferenceUtil.getInstance().getCountryCode() + PreferenceUtil.getInstance().getPhoneNumber()))){
			// Header entry for the non Shareboard contacts, replaced once they are loaded
			cbpairs.add(new ContactUriPair(circles.get(0), ContactUriPair.ItemType.NONSBCONTACT));
			// Shows the placeholder row at once. circles.get(0) serves as its item, so this path
			// needs at least one circle.
			contactAdapter.notifyDataSetChanged();
			// Stored in a field because the background loader queries it from another thread.
			contentResolver = getActivity().getApplicationContext().getContentResolver();
			// Runs on the thread pool, so it does not wait behind other AsyncTasks on the serial
			// executor. From here on, contactCache is handed over and only the task changes it.
			new LoadContacts().executeOnExecutor(
	                AsyncTask.THREAD_POOL_EXECUTOR,contactCache);
		}

	}
	
	/**
	 * Reads the phone book off the UI thread and replaces the placeholder row with the parsed
	 * contacts.
	 */
	class LoadContacts extends AsyncTask<HashSet<String>, Void, ArrayList<ContactUriPair>> {
		/**
		 * Captured at construction, so results go into the list the adapter was built with, even
		 * if fetchContactList has since made a new one.
		 */
		private final ArrayList<ContactUriPair> pairs = cbpairs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ContactUriPair> doInBackground(
				HashSet<String>... params) {
			HashSet<String> contactCache = params[0];
			ArrayList<ContactUriPair> cbpairsNonShareboared;

			// The parsing rule follows the user's own country code: indiaCode uses the ten-digit
			// rule, and any other code uses the US rule.
			if (PreferenceUtil.getInstance().getCountryCode().equals(indiaCode))
				cbpairsNonShareboared = getNonShareboardList(contactCache);
			else
				cbpairsNonShareboared = getNonShareboardListUsa(contactCache);
			
			return cbpairsNonShareboared;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactUriPair> cbpairsNonShareboared) {
			super.onPostExecute(cbpairsNonShareboared);
			// Removes the placeholder added in fetchContactList, which relies on it still being
			// the last element of pairs.
			pairs.remove(pairs.size() - 1);
			pairs.addAll(cbpairsNonShareboared);
			// Redraws the grid so the appended rows appear.
			if(m_contactAdapter != null)
				m_contactAdapter.get().notifyDataSetChanged();

		}

	}

	/**
	 * Turns phone-book numbers into contacts keyed as indiaCode plus ten digits. Any contact whose
	 * derived peer id is already in contactCache is dropped, and the rest are returned sorted by
	 * name as NONSBCONTACT rows.
	 */
	private ArrayList<ContactUriPair> getNonShareboardList(
			HashSet<String> contactCache) {
		ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI };
		ArrayList<ContactUriPair> cbpairsNonShareboared = new ArrayList<ContactUriPair>();
		// A query with no selection returns every phone row, so a contact with several numbers
		// yields several candidates.
		Cursor people = contentResolver.query(uri,
				projection, null, null, null);
		if (people != null) {

			int indexName = people
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			// Maps each peer id to a photo; a later row with a photo overwrites an earlier one for
			// the same id.
			HashMap<String, String> uriMap = new HashMap<String, String>();
			if (people != null && people.moveToFirst()) {
				do {
					String name = people.getString(indexName);
					String number = people.getString(indexNumber);
					String rawNumber = number;
					String uri_image = people
							.getString(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
					// For example, "+91 98765 43210" becomes "+919876543210" (13 characters) and
					// then its last ten digits, "9876543210", while "01234567890" becomes
					// "1234567890". An 11-digit number with any other prefix, or anything under
					// ten characters, is skipped.
					number = number.replaceAll("\\s+", "");
					if (name == null || number == null || number.length() < 10)
						continue;
					// Keep the last 10 digits of numbers with a +91 or 0 prefix
					if (number.startsWith("+91") || number.startsWith("0"))
						number = number.substring(number.length() - 10);
					else if (number.length() != 10)
						continue;

					SBContactInfo contact = new SBContactInfo();
					contact.setCountryCode(indiaCode);
					contact.setPhoneNumber(number);
					contact.setName(name);

					// The peer id is derived from "countryCode_number", e.g. indiaCode +
					// "_9876543210". Adding it to contactCache also drops later phone-book rows
					// with the same number.
					Number160 peerid = Number160.getNumberFromUid(contact
							.getCountryCode() + "_" + contact.getPhoneNumber());
					contact.setPeerId(peerid.toString());
					// Keeps the number as stored in the phone book, before stripping.
					contact.setFullNumber(rawNumber);
					if (!contactCache.contains(contact.getPeerId())) {
						contacts.add(contact);
						contactCache.add(peerid.toString());
					}
					if (uri_image != null) {
						uriMap.put(peerid.toString(), uri_image);
					}
				} while (people.moveToNext());
			}

			people.close();
			// Sorted by lowercased display name only; no preselection or own-user ordering applies
			// to these rows.
			Collections.sort(contacts, new Comparator<SBContactInfo>() {
				public int compare(SBContactInfo lhs, SBContactInfo rhs) {
					return lhs.getName().toLowerCase()
							.compareTo(rhs.getName().toLowerCase());
				}
			});

			for (SBContactInfo contact : contacts) {
				String image_uri = uriMap.get(contact.getPeerId());
				cbpairsNonShareboared.add(new ContactUriPair(contact, image_uri,
						ContactUriPair.ItemType.NONSBCONTACT));
			}
		}
		return cbpairsNonShareboared;
	}
	
	/**
	 * Follows the same flow as getNonShareboardList but with US parsing: every non-digit is
	 * stripped, and numbers are stored under usaCode without the leading 1.
	 */
	private ArrayList<ContactUriPair> getNonShareboardListUsa(
			HashSet<String> contactCache) {
		ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI };
		ArrayList<ContactUriPair> cbpairsNonShareboared = new ArrayList<ContactUriPair>();
		Cursor people = contentResolver.query(uri,
				projection, null, null, null);
		if (people != null) {

			int indexName = people
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			HashMap<String, String> uriMap = new HashMap<String, String>();
			if (people.moveToFirst()) {
				do {
					String name = people.getString(indexName);
					String number = people.getString(indexNumber);
					String rawNumber = number;
					String uri_image = people
							.getString(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
					// For example, "+1 (415) 555-0100" becomes "14155550100", and if
					// PlatformUtil.isUsaNumber accepts it, "4155550100" is stored. Otherwise the
					// number is kept unchanged only when isUsaNumber accepts "1" plus it, and
					// numbers under seven digits are skipped.
					number = number.replaceAll("\\s+", "")
							.replaceAll("\\D+", "");
					if (name == null || number == null || number.length() < 7)
						continue;
					// Strip the leading 1 of full US numbers, skip anything that is not a US number
					if(PlatformUtil.isUsaNumber(number)){
						number = number.substring(1);
					} else if(!PlatformUtil.isUsaNumber("1" + number)){
						continue;
					}
					SBContactInfo contact = new SBContactInfo();
					contact.setCountryCode(usaCode);
					contact.setPhoneNumber(number);
					contact.setName(name);

					Number160 peerid = Number160.getNumberFromUid(contact
							.getCountryCode() + "_" + contact.getPhoneNumber());
					contact.setPeerId(peerid.toString());
					contact.setFullNumber(rawNumber);
					// As in the India path, an id already in contactCache is not added again, but
					// its photo is still recorded.
					if (!contactCache.contains(contact.getPeerId())) {
						contacts.add(contact);
						contactCache.add(peerid.toString());
					}
					if (uri_image != null) {
						uriMap.put(peerid.toString(), uri_image);
					}
				} while (people.moveToNext());
			}

			people.close();
			Collections.sort(contacts, new Comparator<SBContactInfo>() {
				public int compare(SBContactInfo lhs, SBContactInfo rhs) {
					return lhs.getName().toLowerCase()
							.compareTo(rhs.getName().toLowerCase());
				}
			});

			for (SBContactInfo contact : contacts) {
				String image_uri = uriMap.get(contact.getPeerId());
				cbpairsNonShareboared.add(new ContactUriPair(contact, image_uri,
						ContactUriPair.ItemType.NONSBCONTACT));
			}
		}
		return cbpairsNonShareboared;
	}
	
	

	/**
	 * Starts from a copy of the selected circles, to which shareBox appends contact circles. set1
	 * is created here so that both dialog buttons share the same duplicate-tracking set.
	 */
	private void getSelectedContacts() {
		final ArrayList<ShareCircle> result = new ArrayList<ShareCircle>(
				activity.selectedShareCircles);
		final boolean dialogSet;
		boolean set = false;
		final HashSet<String> set1 = new HashSet<String>();
		
		// The prompt is needed when any selected contact has a country code and the user's own
		// country code is "1"; the contact's own code is not compared.
		for (SBContactInfo cinfo : activity.selectedContacts) {
				if (cinfo.getCountryCode() != null
					&& PreferenceUtil.getInstance().getCountryCode().equals("1")) {
				set = true;
				break;
			}
		}
		 dialogSet = set;
		// OK shares and sends texts. Cancel passes dialogueCancel, so nothing is shared and the
		// activity stays open.
		if (dialogSet) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("You are sharing with people who are not on Shareboard")
					.setMessage("This will send sms to your non Shareboard friends")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    shareBox(result,set1,true,false);
		                    dialog.dismiss();
		                }
		            })

		    	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int id) {
		    			shareBox(result,set1,false,true);
		                dialog.dismiss();
		            }
		        });
	
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			
			// With no prompt, shares without sending texts.
			shareBox(result,set1,false,false);
		}

	}
	
	/**
	 * Unless cancelled, maps each distinct selected contact to its contact circle, handles invites
	 * according to the user's country code and passes the full list to finishActivity.
	 */
	private void shareBox(ArrayList<ShareCircle> result , HashSet<String> set,boolean sendSms,boolean dialogueCancel){
		if (!dialogueCancel) {
			for (SBContactInfo cinfo : activity.selectedContacts) {
				// Contacts are de-duplicated by peer id; a contact with a null peer id is never
				// skipped.
				if (cinfo.getPeerId() != null) {
					if (set.contains(cinfo.getPeerId()))
						continue;
					else
						set.add(cinfo.getPeerId());
				}
				ShareCircle c = CircleUtils.checkAndGetContactCircle(cinfo);
				// The branch follows the user's own country code. A contact without a country code
				// gets no invite in either branch but is still shared.
				if (cinfo.getCountryCode() != null
						&& PreferenceUtil.getInstance().getCountryCode().equals(indiaCode)) {
					String name = PreferenceUtil.getInstance().getUserName();
					if (name == null) {
						name = "";
					}
					// Records an entry of the form countryCode+number_peerId_userName, with an
					// empty name when none is stored, and then calls PlatformUtil.sendSmsInstall.
					PreferenceUtil
							.getInstance()
							.addSendSmsInstall(
									cinfo.getCountryCode() + cinfo.getPhoneNumber()
											+ "_" + cinfo.getPeerId() + "_"
											+ name);
					PlatformUtil.sendSmsInstall();
				} else if (cinfo.getCountryCode() != null
						&& PreferenceUtil.getInstance().getCountryCode().equals(usaCode)) {
					if(sendSms){
						// Sent only after the user pressed OK in the prompt.
						sendSms(cinfo);
					}
				}
				// Added even when the invite fails, since sendSms reports errors only by toast.
				result.add(c);
			}

			// Called once after the loop, even when no contacts are selected, so the selected
			// circles alone are still shared.
			activity.finishActivity(result);
		}
		
	}

	// Sends through the hidden ISms service via reflection; on failure with the first SIM the second one is tried.
	public static boolean sendMultipartTextSMS(Context ctx, int simID,
			String toNum, String centerNum, ArrayList<String> smsTextlist,
			ArrayList<PendingIntent> sentIntentList,
			ArrayList<PendingIntent> deliveryIntentList) {
		// simID 0 and 1 pick the binder name. Any other value throws into the catch below and
		// returns false without a retry.
		try {
			String name;
			if (simID == 0) {
				name = "isms";
			} else if (simID == 1) {
				name = "isms2";
			} else {
				throw new Exception("can not get service which for sim '"
						+ simID + "', only 0,1 accepted as values");
			}
			Method method = Class.forName("android.os.ServiceManager")
					.getDeclaredMethod("getService", String.class);
			method.setAccessible(true);
			// Gets the raw binder from the hidden ServiceManager, then wraps it with
			// ISms.Stub.asInterface so its methods can be called by reflection.
			Object param = method.invoke(null, name);

			method = Class.forName("com.android.internal.telephony.ISms$Stub")
					.getDeclaredMethod("asInterface", IBinder.class);
			method.setAccessible(true);
			Object stubObj = method.invoke(null, param);
			// Before Jelly Bean MR2 the method takes no calling-package argument; from then on the
			// package name is passed first.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				method = stubObj.getClass().getMethod("sendMultipartText",
						String.class, String.class, List.class, List.class,
						List.class);
				method.invoke(stubObj, toNum, centerNum, smsTextlist,
						sentIntentList, deliveryIntentList);
			} else {
				Method method2 = stubObj.getClass().getMethod(
						"sendMultipartText", String.class, String.class,
						String.class, List.class, List.class, List.class);
				method2.invoke(stubObj, ctx.getPackageName(), toNum, centerNum,
						smsTextlist, sentIntentList, deliveryIntentList);
			}
			// true only means the call did not throw. Nothing here confirms delivery, and both
			// intent lists may be null.
			return true;
		} catch (Exception ex) {
			Log.e("apipas", "Exception:" + ex.getMessage());
		}
		// When SIM 0 fails, the result of the retry on SIM 1 is returned.
		if (simID == 0) {
			return sendMultipartTextSMS(ctx, 1, toNum, centerNum, smsTextlist,
					sentIntentList, deliveryIntentList);
		}
		return false;
	}

	// Sends through the hidden ISms service via reflection; on failure with the first SIM the second one is tried.
	public static boolean sendSMS(Context ctx, int simID, String toNum,
			String centerNum, String smsText, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {

		try {
			String name;
			if (simID == 0) {
				name = "isms";
			} else if (simID == 1) {
				name = "isms2";
			} else {
				throw new Exception("can not get service which for sim '"
						+ simID + "', only 0,1 accepted as values");
			}
			Method method = Class.forName("android.os.ServiceManager")
					.getDeclaredMethod("getService", String.class);
			method.setAccessible(true);
			Object param = method.invoke(null, name);

			method = Class.forName("com.android.internal.telephony.ISms$Stub")
					.getDeclaredMethod("asInterface", IBinder.class);
			method.setAccessible(true);
			Object stubObj = method.invoke(null, param);

			// A single-part variant of the same two signatures, calling sendText with one sent
			// intent and one delivery intent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				method = stubObj.getClass().getMethod("sendText", String.class,
						String.class, String.class, PendingIntent.class,
						PendingIntent.class);
				method.invoke(stubObj, toNum, centerNum, smsText, sentIntent,
						deliveryIntent);
			} else {
				Method method2 = stubObj.getClass().getMethod("sendText",
						String.class, String.class, String.class, String.class,
						PendingIntent.class, PendingIntent.class);
				method2.invoke(stubObj, ctx.getPackageName(), toNum, centerNum,
						smsText, sentIntent, deliveryIntent);
			}
			return true;
		} catch (Exception ex) {
			Log.e("apipas", "Exception:" + ex.getMessage());
		}
		// On failure, SIM 0 retries on SIM 1, and a failure there returns false.
		if (simID == 0) {
			return sendSMS(ctx, 1, toNum, centerNum, smsText, sentIntent,
					deliveryIntent);
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.options_menu, menu);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// The share button is shown again whenever the search item expands or collapses.
		// Collapsing also clears the query text without submitting it.
		menu.findItem(R.id.search).setOnActionExpandListener(
				new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						Button b = m_button.get();
						if (b != null)
							b.setVisibility(View.VISIBLE);
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						searchView.setQuery("", false);
						Button b = m_button.get();
						if (b != null)
							b.setVisibility(View.VISIBLE);
						return true;
					}
				});
		// The button is hidden only while the search field has focus.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Button b = m_button.get();
					if (b != null)
						b.setVisibility(View.GONE);
				} else {
					Button b = m_button.get();
					if (b != null)
						b.setVisibility(View.VISIBLE);
				}
			}
		});
		searchView.setOnQueryTextListener(new 
				SearchView.OnQueryTextListener() {
			// Submitting filters once more, then drops focus and restores the button.
			@Override
			public boolean onQueryTextSubmit(String query) {
				callSearch(query);
				searchView.clearFocus();
				Button b = m_button.get();
				if (b != null)
					b.setVisibility(View.VISIBLE);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke refilters, so the grid narrows as the user types.
				callSearch(newText);
				return true;
			}
			
			// Applies the same query to each adapter whose static reference has been set.
			public void callSearch(String query) {
				if (nonShareboardAdapter != null) {
					nonShareboardAdapter.get().getFilter().filter(query);
				}
				if (m_adapter != null) {
					m_adapter.get().getFilter().filter(query);
				}
				if (m_contactAdapter != null) {
					m_contactAdapter.get().getFilter().filter(query);
				}
			}
		});
	}
	
	/**
	 * Texts an invite to "+" plus the contact's country code and number, e.g. "+14155550100", and
	 * reports the outcome by toast.
	 */
	private void sendSms(SBContactInfo cinfo) {
	    String phoneNo = "+" + cinfo.getCountryCode() + cinfo.getPhoneNumber();
	    try {
	        String text = "Hey,\n I have shared files with you on Shareboard File Sharing App,\n Get it now from http://get.app.example";
	        
	        // divideMessage splits the text into parts that each fit one SMS; more than one part
	        // needs the multipart call.
	        ArrayList<String> messageList = SmsManager.getDefault().divideMessage(text);
			boolean sent;
			if (messageList.size() > 1) {
				// Both senders start at SIM 0 and fall back to SIM 1 on their own.
				sent = sendMultipartTextSMS(getActivity(), 0, phoneNo,
						 null, messageList, null,
						 null);
			}else{
		        sent = sendSMS(getActivity(), 0, phoneNo, null,
						 text, null, null);
			}
			// Turning false into an exception sends both kinds of failure to the same failure
			// toast.
			if (!sent)
				throw new Exception("SMS could not be sent");
	        
	        Toast.makeText(getActivity(), "SMS Sent!",
	        		Toast.LENGTH_LONG).show();
	    } catch (Exception e) {
	        Toast.makeText(getActivity(), 
	            "SMS faild, please try again later!",
	            Toast.LENGTH_LONG).show();
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Takes the circle list from CircleUtils and removes at most one circle named "lan", ignoring
	 * case, because the break stops after the first match.
	 */
	private ArrayList<ShareCircle> getCirclesWithoutWifi() {
		ArrayList<ShareCircle> sc = CircleUtils
				.getCircleWithoutContactCirclesIgnoreHotSpot();
		Iterator<ShareCircle> it = sc.iterator();
		while (it.hasNext()) {
			ShareCircle s = it.next();
			if (s.getCircleName().equalsIgnoreCase("lan")) {
				it.remove();
				break;
			}
		}
		return sc;
	}

}
