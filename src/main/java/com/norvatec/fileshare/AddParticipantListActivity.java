/*
 * Lets the user pick contacts to add to an existing share circle and hands their peer ids back to
 * the caller as an activity result. onCreate takes the ShareCircle from the "circle" serializable
 * extra. onResume rebuilds the list every time the screen returns to the foreground: it reads all
 * contacts from OnlineUsersData, sorts them by name, keeps those not already in the circle and
 * attaches each one's photo. The selection lives in CircleContactsAdapter, and the add menu item
 * sends it back under the "MESSAGE" extra before finishing. Analytics tracking follows onStart and
 * onStop.
 */
package com.norvatec.fileshare;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Utils;
import com.norvatec.fileshare.adapters.CircleContactsAdapter;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.googleAnalytics.ActivityTracker;
import com.norvatec.fileshare.utils.ContactBitmapPair;
import com.norvatec.fileshare.utils.SortByContactName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class AddParticipantListActivity extends Activity  {

    /**
     * Replaced with a new instance on each onResume, so selections made before the activity was
     * paused are not carried over. onOptionsItemSelected reads the selection from whichever
     * instance is current.
     */
    public CircleContactsAdapter adapter;
    /**
     * Filled only when the add item is pressed, from the adapter's current selection.
     */
    HashSet<String> newparticipants;
    /**
     * The circle being edited. Its peer list is used in onResume to hide contacts that already
     * belong to it.
     */
    private ShareCircle sc;
    private MaterialMenuIcon materialMenu;
    private ActivityTracker tracker;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_participants);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Add Participants");


        if(getIntent() != null){
            sc = (ShareCircle) getIntent().getSerializableExtra("circle") ;

        }
        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

        tracker = new ActivityTracker(this);
    }

    @Override
    public void onStart(){
        super.onStart();
        tracker.startTracking();
    }
    @Override
    public void onStop(){
        super.onStop();
        tracker.stopTracking();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

            super.onPostCreate(savedInstanceState);
            materialMenu.syncState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
            super.onSaveInstanceState(outState);
            materialMenu.onSaveInstanceState(outState);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add the menu items to the ActionBar.
        getMenuInflater().inflate(R.menu.addparticipantsmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads a contact photo by reading the PHOTO blob of the ContactsContract.Data row whose id is
     * thumbnailId and decoding it with BitmapFactory. Returns null when no row matches or the row
     * holds no blob. The cursor is closed in finally even if decoding throws.
     */
    final Bitmap fetchThumbnail( int thumbnailId) {
        Bitmap thumbnail = null;
        final String[] PHOTO_BITMAP_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Photo.PHOTO
        };

        final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,  thumbnailId);
        Cursor cursor = getContentResolver().query(uri,PHOTO_BITMAP_PROJECTION, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final byte[] thumbnailBytes = cursor.getBlob(0);
                if (thumbnailBytes != null) {
                    thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                }
            }
        }
        finally {
            cursor.close();
        }
        return thumbnail;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() )
        {
            case android.R.id.home :
                super.onBackPressed();
                break;
            case R.id.addparticipantsmenu :
                // An empty selection still produces RESULT_OK; only the toast is skipped.
                newparticipants = adapter.getCirclePeerIds();
                Intent intentMessage = new Intent();
                intentMessage.putExtra("MESSAGE", newparticipants);
                setResult(RESULT_OK, intentMessage);
                if(newparticipants.size()!=0){
                    Toast.makeText(getApplicationContext(),
                            "Participants added in group", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Every contact known to OnlineUsersData is loaded and then sorted by name, so the list
        // order does not depend on the map's order.
        OnlineUsersData onlineData = new OnlineUsersData(this);
        Map<String,SBContactInfo> onlinemap = onlineData.getAllStatusDetail( null);

        ArrayList<ContactBitmapPair> cbpairs = new ArrayList<ContactBitmapPair>();
        ArrayList<SBContactInfo> contacts = new ArrayList(onlinemap.values());
        Collections.sort(contacts,new SortByContactName());

        TextView sbcontacttxt=(TextView)findViewById(R.id.sbcontacttxt);
        TextView noparticipanttxt = (TextView) findViewById(R.id.noparitcipanttxt);

        for( SBContactInfo contact : contacts ) {

            if( !Utils.isShareboardUser( contact )) {
                // Only contacts for which Utils.isShareboardUser returns false are considered, and
                // each of them gets a photo lookup by its photo id.
                Bitmap thumbnail = fetchThumbnail( contact.getPhotoId() );

                    // Contacts whose peer id is already in the circle are left out, so the list
                    // offers only new participants.
                    if( !sc.getCirclePeers().contains(contact.getPeerId()))
                    {
                        cbpairs.add(new ContactBitmapPair(contact, thumbnail));
                    }
            }
        }

        // An empty candidate list swaps the contacts heading for the no-participants message. The
        // adapter is still set below, so the list view simply shows no rows.
        if(cbpairs.size()==0)
        {
            sbcontacttxt.setVisibility(View.GONE);
            noparticipanttxt.setVisibility(View.VISIBLE);
        }
        else{
            sbcontacttxt.setVisibility(View.VISIBLE);
            noparticipanttxt.setVisibility(View.GONE);
        }
                ListView listview = (ListView) findViewById(R.id.circleparticipantList);
                adapter = new CircleContactsAdapter(this, cbpairs);
                listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        }

}
