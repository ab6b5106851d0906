/*
 * Shows the audio files of one album and shares a chosen subset of them. onCreate reads the
 * AlbumName extra, collects the matching file paths from MediaStore and lists them with a
 * FileAdapter that is given toShare. The share menu item turns the paths in toShare into File
 * objects and opens a circle-selection screen with request code 777. A RESULT_OK reply for that
 * code finishes this screen with RESULT_OK, which passes the result on to the activity that
 * started it.
 */
package com.norvatec.fileshare.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.FileAdapter;
import com.norvatec.fileshare.hotspot.HotspotCircleSelectActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;

import java.io.File;
import java.util.ArrayList;

public class AudioShareActivity extends Activity {

    public static final String EXTRA_FILE_PATH = "file_path";
    private ListView listView;
    private MaterialMenuIcon materialMenu;
    /**
     * Paths chosen for sharing. The same list object is handed to FileAdapter and later read by
     * openContactSelectActivity.
     */
    private ArrayList<String> toShare = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshare);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Stays null when there is no intent or no AlbumName extra, and the value goes unchanged
        // into the album query.
        String albumName = null;
        if(getIntent()!=null){
            albumName = getIntent().getStringExtra("AlbumName");
        }
        getActionBar().setTitle("Share Music");

        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

        ArrayList<String> audioPaths = initAudios(albumName);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new FileAdapter(this, audioPaths, false, toShare));
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        materialMenu.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        materialMenu.onSaveInstanceState(outState);
    }

    /**
     * Returns the DATA column, which is the file path, of every external audio row whose album
     * equals albumName, ordered by title. Example: an album with two tracks gives a list of their
     * two paths, and no match gives an empty list.
     */
    private ArrayList<String> initAudios(String albumName) {
        ArrayList<String> retAudios = new ArrayList<>();

        String[] proj = { MediaStore.Audio.Media.DATA};
        String selection = MediaStore.Audio.Media.ALBUM + "=?";
        String[] selectionArgs = {albumName};
        String sortOrder = MediaStore.Audio.Media.TITLE;

        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj,
                selection,
                selectionArgs,
                sortOrder);
        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if(cursor.moveToFirst()){
            do {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                retAudios.add(filePath);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retAudios;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the home item; the share item and all other items return the superclass
        // result.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.shareselected:
                openContactSelectActivity();
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void openContactSelectActivity(){
        final ArrayList<File> temp = new ArrayList<>();
        // Only the paths collected in toShare are sent. An empty list shows a toast and opens
        // nothing.
        for(String audioPath : toShare){
            temp.add(new File(audioPath));
        }
        if(temp.size() == 0){
            Toast.makeText(this, "Please select music!", Toast.LENGTH_SHORT).show();
        }else {
            final int circleclientid = getIntent().getIntExtra("circle", -1);
            String origin = getIntent().getStringExtra("origin");
            // An origin of "hotspot" picks the hotspot circle screen, and null or any other value
            // picks ShareCircleActivity. Both screens get the same extras and request code.
            if (origin != null && origin.equals("hotspot")) {
                Intent intent = new Intent(this, HotspotCircleSelectActivity.class);
                intent.putExtra("AlreadySharedFiles", temp);
                intent.putExtra("circle", circleclientid);
                startActivityForResult(intent, 777);
            } else {
                Intent intent = new Intent(this, ShareCircleActivity.class);
                intent.putExtra("AlreadySharedFiles", temp);
                intent.putExtra("circle", circleclientid);
                startActivityForResult(intent, 777);
            }
        }
    }

    // Finish with success once the selected files were shared
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK for request code 777 finishes this screen. A cancel or any other code
        // keeps it open for another selection.
        if(resultCode == RESULT_OK){
            if(requestCode == 777) {
                Console.log(this, "Shareflow", "onActivityResult Got Called");
                Intent k = new Intent();
                setResult(Activity.RESULT_OK, k);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addsharemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
