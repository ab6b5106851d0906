package com.norvatec.fileshare;

import java.util.ArrayList;
import java.util.HashSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.norvatec.fileshare.adapters.CircleParticipantsAdapter;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.ContactBitmapPair;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;

/**
 * A new circle: its name and its participants, picked in AddParticipantListActivity; Save keeps
 * it and sends it to the server.
 */
public class AddCircleActivity extends Activity {

	private static final int PICK_PARTICIPANTS = 1;
	protected ShareCircle circle;
	protected EditText name;
	private final ArrayList<ContactBitmapPair> participants = new ArrayList<ContactBitmapPair>();
	private CircleParticipantsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_edit);
		circle = loadCircle();
		name = (EditText) findViewById(R.id.circle_name);
		name.setText(circle.getCircleName());
		getActionBar().setTitle(circle.getCircleName() == null ? "New circle" : circle.getCircleName());
		OnlineUsersData contacts = new OnlineUsersData(this);
		for (String peerId : circle.getCirclePeers()) {
			ContactBitmapPair participant = participant(contacts, peerId);
			if (participant != null) {
				participants.add(participant);
			}
		}
		adapter = new CircleParticipantsAdapter(this, participants, circle);
		((ListView) findViewById(R.id.participants)).setAdapter(adapter);
		findViewById(R.id.add_participants).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(AddCircleActivity.this, AddParticipantListActivity.class)
						.putExtra("circle", circle), PICK_PARTICIPANTS);
			}
		});
		findViewById(R.id.save_circle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String circleName = name.getText().toString().trim();
				if (circleName.isEmpty() || circle.getCirclePeers().isEmpty()) {
					Toast.makeText(AddCircleActivity.this, "Give the circle a name and participants", Toast.LENGTH_SHORT).show();
				} else {
					circle.setCircleName(circleName);
					save();
					PlatformUtil.saveCircles();
					finish();
				}
			}
		});
	}

	/** A known contact with their picture, or null for a peer id this phone does not know. */
	private ContactBitmapPair participant(OnlineUsersData contacts, String peerId) {
		SBContactInfo contact = contacts.getContact(peerId);
		return contact == null ? null : new ContactBitmapPair(contact, CommonUtil.fetchThumbnail(contact.getPhotoId(), this));
	}

	/** A new, empty circle of this user. */
	protected ShareCircle loadCircle() {
		ShareCircle created = new ShareCircle();
		created.setClientId(PreferenceUtil.getInstance().getClientCircleId());
		created.setState(ShareCircle.State.NEW);
		created.setOwnerPeerId(PreferenceUtil.getInstance().getUidNumber160().toString());
		created.setType(ShareCircle.Type.CIRCLE);
		created.setCirclePeers(new HashSet<String>());
		return created;
	}

	protected void save() {
		CircleUtils.addCircleDetails(circle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PARTICIPANTS && resultCode == RESULT_OK && data != null) {
			@SuppressWarnings("unchecked")
			HashSet<String> added = (HashSet<String>) data.getSerializableExtra("MESSAGE");
			OnlineUsersData contacts = new OnlineUsersData(this);
			for (String peerId : added) {
				ContactBitmapPair participant = participant(contacts, peerId);
				if (participant != null && circle.getCirclePeers().add(peerId)) {
					participants.add(participant);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
