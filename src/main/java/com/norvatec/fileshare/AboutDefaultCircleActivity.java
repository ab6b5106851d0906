/*
 * Shows a read-only explanation screen for one of two built-in groups, chosen by the "circletype"
 * string extra of the launching intent. onCreate reads that extra, inflates the detail layout, and
 * fills the action-bar title, subtitle and two text views. The value "Public" selects the public
 * text, and any other value selects the Wi-Fi text. The home button becomes an up arrow that goes
 * back through onBackPressed.
 */
package com.norvatec.fileshare;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;

public class AboutDefaultCircleActivity extends Activity {

    private MaterialMenuIcon materialMenu;
    /**
     * Set once from the launching intent in onCreate. It is compared case-sensitively with
     * "Public", so "public" or any other string falls to the Wi-Fi branch.
     */
    private String circletype;

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_circle_detail);
        if( getIntent() != null ){
           circletype = getIntent().getStringExtra("circletype") ;
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Builds a white thin-stroke icon and fixes it in the arrow state, matching the up
        // navigation enabled just above.
        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

        TextView txt = (TextView) findViewById(R.id.circledetailtext1);
        TextView subtxt = (TextView) findViewById(R.id.circledetailtext2);
        if(circletype.equals( "Public" ))
        {
            actionBar.setTitle("Public Group");
            actionBar.setSubtitle("Public group is not editable");
            txt.setText("Public group broadcasts your share publicly with all Shareboard users who have your phone number and they can access your share too.");
            subtxt.setText("Please create new own group of friends to enjoy more private sharing.");
        }
        else{
            actionBar.setTitle("Wi-Fi Group");
            actionBar.setSubtitle("Wi-Fi group is not editable");
            txt.setText("Wi-Fi group broadcasts your share with all Shareboard users under same Wi-Fi network.");
            subtxt.setText("Please create new own group of friends to enjoy more private sharing.");
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                // Back navigation starts before false is returned, so the home item never reaches
                // the superclass handler.
                return false;
            default : return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void startActivity( Intent intent ){
        super.startActivity(intent);
    }




}
