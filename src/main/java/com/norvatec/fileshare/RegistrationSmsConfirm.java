/*
 * Runs the SMS confirmation step of registration by waiting for a text that carries the
 * confirmation code. A high-priority SMS receiver catches the code live; if the countdown ends
 * without one, the newest inbox messages are scanned instead. Once found, fillSms puts the code in
 * the entry box and clicks the submit button itself, so detected and hand-typed codes both go
 * through onClick and RegisterCodeTask. That task sends the code, stores the returned device id
 * and, on a match, marks the user registered, adds the default circles and opens profile entry.
 * The smsFilled flag, shared by the receiver and the timer, stops a code from being filled twice.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.platforminterface.SBClientCallback;
import com.norvatec.fileshare.googleAnalytics.ActivityTracker;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.tomp2p.peers.Number160;

public class RegistrationSmsConfirm extends Activity implements  View.OnClickListener{

	
	private ProgressButton progressButton;
	private String code;
	private TextView codeEdit ;
	private BroadcastReceiver receiver;
	private Button button;
	/**
	 * Set only in fillSms and read by both the live receiver and the timer fallback, so whichever
	 * path finds a code first wins and the other backs off.
	 */
	private volatile boolean smsFilled = false;
    private long startTime;
    private long endTime;
    static boolean ring = false;
    static boolean callReceived = false;

	private CountDownTimer timer; 
	private TextView timerView ;
	private TextView timerView2;
	private TextView timerView3;
	private TextView textView6;
	
	private ActivityTracker tracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_sms_confirm);
		// Cleared on every creation so a new instance starts out waiting for a code.
		smsFilled = false;
     	String phoneNumber = PreferenceUtil.getInstance().getPhoneNumber();
		String countryCode = PreferenceUtil.getInstance().getCountryCode() ;
		String uid = PreferenceUtil.getInstance().getCountryCode_PhoneNo() ;
		
		MrFlurry.logEventRegistrationType("RegistrationCodeStarted","SMS",true);
		// Baseline for the elapsed seconds that fillSms logs; the Registration_TotalTime event
		// started below is ended only when confirmation succeeds in RegisterCodeTask.
		startTime = System.currentTimeMillis();
		MrFlurry.logEventRegistrationType("Registration_TotalTime","SMS",true);
		
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 puts this receiver ahead of lower-priority receivers of the ordered SMS
        // broadcast, which is what lets abortBroadcast in PhoneStateReceiver keep the message from
        // them; onDestroy unregisters it.
        filter.setPriority(1000);
        receiver = new PhoneStateReceiver();
        this.registerReceiver(receiver, filter);
		
		progressButton = (ProgressButton) findViewById(R.id.btnCodeRegister);
		progressButton.setOnClickListener(this);
		// Stays disabled until the watcher below sees a non-empty code.
		progressButton.setEnabled(false);
		
		TextView codeText = (TextView) findViewById(R.id.textView1) ;
		String text = codeText.getText().toString();
		codeText.setText(text + countryCode + " " + phoneNumber);
		
		codeEdit = (EditText) findViewById(R.id.registerCode) ;
		codeEdit.setHint("SMS CODE");
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// enable the submit button once a code has been entered
				enableSubmitIfReady();
				
			}
		});
		
		button = (Button)findViewById(R.id.button1) ;
		button.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The uid here comes from preferences, while onClick builds its own from country
				// code and number. The re-register request runs in the background while this
				// screen returns to RegistrationConfirm, clearing activities above it; finish then
				// triggers onDestroy, which cancels the timer and unregisters the receiver.
				new RegisterTask().execute(countryCode,phoneNumber,uid);
				
				Intent intent = new Intent(RegistrationSmsConfirm.this, RegistrationConfirm.class);
				codeEdit.setText("");
				MrFlurry.logEventRegistrationType("Registration_ReRegister", "SMS");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent) ;
				finish();
			}
		});
		
		
		Typeface myTypeface = Typeface.createFromAsset(getAssets(),"DS-DIGI.TTF");
		timerView3 = (TextView)findViewById(R.id.textView3);
		timerView2 = (TextView)findViewById(R.id.textView2);
		textView6 = (TextView)findViewById(R.id.textView6);
		timerView = (TextView)findViewById(R.id.timerText) ;
		timerView.setTypeface(myTypeface);
		timerView.setTextColor(Color.RED);
		// Runs 26000 ms with ticks every 1300 ms; each tick shows millisUntilFinished/1300, so a
		// tick at 26000 shows 20 and one at 2600 shows 2.
		timer =  new CountDownTimer(26000, 1300) {

		     public void onTick(long millisUntilFinished) {
		     long inSec = millisUntilFinished/1300 ;
		     timerView.setText(Long.toString(inSec) );
		     
		     }

		     public void onFinish() {
		    	 // Shows the entry UI before the inbox scan, so the user can type the code even
		    	 // when the scan finds nothing.
		    	 onSMSCall() ;
		    	 
		    	 // fall back to scanning the latest inbox messages for the code
		    	 if(!smsFilled)
		    	 {
		    		 final String PHONES_INBOX_URI = "content://sms/inbox";
			    	 Uri uri = Uri.parse(PHONES_INBOX_URI);
			    	 Cursor cursor=null ;
			    	 try {	       
			 	        cursor = getContentResolver().query(uri, null, null, null, null);
			 	        // j counts non-matching bodies, and the loop stops once j reaches 4, so at
			 	        // most four messages are read; the first match fills the code and returns,
			 	        // and finally still closes the cursor.
			 	        int j = 0;
			 	        if (cursor == null) {
			 	            return;
			 	        }
			 	        
			 	        if (cursor.moveToFirst())
			 	        {           
			 	        	do {
			 	        		String msgData = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString();
			 	        		
				                 // The first marker means the longer layout (isUsa false) and the
				                 // second the shorter one; any exception, such as a missing body
				                 // column or a body too short to cut, is swallowed and leaves the
				                 // box for manual entry.
				                 if(msgData.contains("<Shareboard>"))
				                 {
				                 	fillSms(msgData,false);         
				                 	return;
				                 }
				                 else if(msgData.contains("for Shareboard"))
				                 {
				                	 fillSms(msgData,true);         
					                 	return;
				                 }
				                 else
				                 {
				                	 j++;
				                 }
				                 
				            } while (cursor.moveToNext() && j<=3);
			 	            
			 	        }
			        }
			 	    catch(Exception e)
			 	    {
			 	    	
			 	    }
			 	    finally
			 	    {
			 	    	if(cursor != null)
			 	    	{
			 	    		cursor.close();
			 	    	}
			 	    }
		    	 }
		     }
		  }.start();
		  tracker = new ActivityTracker(this);
		  getActionBar().setTitle("Verify Your Number");
		  PlatformUtil.registerListeners();
	}
	
	/**
	 * Cuts four characters: positions 12 to 15 when isUsa, otherwise 40 to 43, so a body shorter
	 * than 16 or 44 characters throws StringIndexOutOfBoundsException, which both callers catch.
	 * Elapsed time is whole seconds since onCreate, truncated, so 7400 ms logs 7.
	 */
	private void fillSms(String msgData,boolean isUsa) 
	{
		code = msgData;
		// the code sits at a fixed position in each message format
		if(isUsa)
		{
			code = code.substring(12,16);
		}
		else
		{
			code = code.substring(40,44);
		}
		// Setting the text fires the watcher, which enables progressButton before performClick
		// below submits through onClick.
		codeEdit.setText(code);
		smsFilled = true;
		endTime = System.currentTimeMillis();
		long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Type", "SMS");
		articleParams.put("Time", Long.toString(timeElapsed));
		MrFlurry.logEvent("RegistrationCode_AutoDetect", articleParams);
		MrFlurry.endTimedEvent("RegistrationCodeStarted");
		progressButton.performClick();
		// Hides re-register once the code has been filled and submitted.
		button.setVisibility(View.GONE);
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from running the inbox scan after the activity is gone.
        timer.cancel();
        unregisterReceiver(receiver);
    }

	public void enableSubmitIfReady() {
		// Any non-empty text counts as ready; length and digits are not checked.
		boolean isReady = codeEdit.getText().toString().length() > 0;
		if (isReady) {
			progressButton.setEnabled(true);
		} else {
			progressButton.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		String phoneNumber = PreferenceUtil.getInstance().getPhoneNumber();
		String countryCode = PreferenceUtil.getInstance().getCountryCode() ;
		ProgressButton progressButton = (ProgressButton)v ;
		progressButton.startLoadingAnimation();
		// Builds the uid as countryCode_phoneNumber, e.g. "44" and "7000" give "44_7000".
		String uid = countryCode + "_" + phoneNumber;
		new RegisterCodeTask().execute(uid);
	}



	private class PhoneStateReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
					Bundle bundle = intent.getExtras();           
					SmsMessage[] msgs = null;
					if (bundle != null){
					    try{
					        // Each PDU is checked on its own, so for a multipart message a marker
					        // is matched only if it lies whole within one part.
					        Object[] pdus = (Object[]) bundle.get("pdus");
					        msgs = new SmsMessage[pdus.length];
					            for(int i=0; i<msgs.length; i++)
					            {
					                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);       
					                String msgData = msgs[i].getMessageBody();//get the message
					                if(msgData.contains("<Shareboard>"))
					                {
					                	// If one body holds both markers, the first branch fills
					                	// the code and the second then returns on smsFilled.
					                	// abortBroadcast ends the ordered broadcast for
					                	// lower-priority receivers; exceptions such as null pdus
					                	// are swallowed.
					                	if(smsFilled)
					                		return;
					                	onSMSCall();
					                	fillSms(msgData,false);
					                	this.abortBroadcast();           
					                }
					                if(msgData.contains("for Shareboard"))
					                {
					                	if(smsFilled)
					                		return;
					                	onSMSCall();
					                	fillSms(msgData,true);
					                	this.abortBroadcast();           
					                }
					            }
					    }catch(Exception e){
					    }
					}
	            }
	        }
	    }
	
	/**
	 * Called by both detection paths; it only sets visibility and text, so calling it twice is
	 * harmless.
	 */
	private void onSMSCall()
	{
		timerView.setVisibility(View.GONE);
 		codeEdit.setVisibility(View.VISIBLE);
 		progressButton.setVisibility(View.VISIBLE);
 		button.setVisibility(View.VISIBLE);
 		textView6.setVisibility(View.GONE);
 		timerView3.setText("We gave a SMS to your number");
 		timerView2.setText("Your One-Time PIN (OTP) is");
	}
	

	/**
	 * The Boolean result is not acted on, since onPostExecute only calls super; the device's
	 * ANDROID_ID is sent as the device id.
	 */
	private class RegisterTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String countryCode = params[0];
			String phoneNumber = params[1];
			String uid = params[2];
			String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			Boolean ret = PlatformUtil.registerUser(countryCode, phoneNumber, uid,null,false,false,deviceid,"A","M");
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	
	private class RegisterCodeTask extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * Defaults to false and is set only inside the callback, so onPostExecute sees a match
		 * only if onSuccess ran before then.
		 */
		private Boolean check = false;
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			SBClientCallback callback = new SBClientCallback() {

				@Override
				public void onFailure(Throwable caught) {
					
				}

				@Override
				public <T> void onSuccess(T result) {
					// The result is cast to Integer; the device id and the sent flag are stored
					// even when it is -1, which marks a code that did not match.
					Integer deviceId = (Integer)result ;
					PreferenceUtil prefrenceUtil = PreferenceUtil.getInstance();
					prefrenceUtil.setDeviceid(deviceId);
					prefrenceUtil.setDeviceIdSent();

					if(deviceId.intValue() == -1){
						check = false;
					}
					else{
						check = true;
					}
				}
				
			};
			
			String uid = params[0];
			String sendCode = codeEdit.getText().toString();
			MrFlurry.logEventRegistrationType("RegistrationCodeSend", "SMS");
			Boolean ret = PlatformUtil.registerCodeConfirm(uid, sendCode,callback);
			return ret;
			
		}
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// A true result means the request went through, while check decides whether the code
			// matched. On a mismatch, clearing the box also disables submit through the watcher,
			// and the early return skips the success path. If the connection fails, the typed code
			// is kept for a retry.
			if(result){
				if(!check){
					Toast.makeText(getApplicationContext(), "Code did not match!  Please try again", Toast.LENGTH_LONG).show();
					codeEdit.setText("");
					codeEdit.setError("code is in the sms send");
					progressButton.stopLoadingAnimation();
					MrFlurry.logEventRegistrationType("RegistrationCode_DidNotMatch", "SMS");
					return ;
				}
				PreferenceUtil.getInstance().setRegister(true);
				
				addPublicCircle();
				addLanPublicCircle();
				
				MrFlurry.endTimedEvent("Registration_TotalTime");
				MrFlurry.logEventRegistrationType("Registration_Complete", "SMS");
				Intent intent = new Intent(RegistrationSmsConfirm.this, EnterProfileActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else {
				MrFlurry.logEventRegistrationType("RegistrationCode_ConnectionFailed", "SMS");
				Toast.makeText(getApplicationContext(), "Connection to server failed!  Please try again", Toast.LENGTH_LONG).show();
			}
			// Reached on success and on connection failure; the mismatch path has already stopped
			// the animation and returned.
			progressButton.stopLoadingAnimation();
		}

		/**
		 * Adds the circle only when none named "LAN" exists, so repeated confirmations do not
		 * duplicate it; it differs from the Public circle only in name, peer id and client id 1.
		 */
		private void addLanPublicCircle(){
			ShareCircle circle= new ShareCircle();
			PreferenceUtil pref = PreferenceUtil.getInstance();
			Number160 owner = pref.getUidNumber160();
			com.sb.platform.core.ShareCircle.State statusCode = ShareCircle.State.NEW;

			HashSet<String> peerIds =new HashSet<String>();
			peerIds.add("sabloglan");
			int status=1;
			circle.setCircleName("LAN");
			circle.setOwnerPeerId(owner.toString());
			circle.setCirclePeers(peerIds);
			circle.setState(statusCode);
			circle.setClientId(status);

			ShareCircle dbval = CircleUtils.getCircleByName("LAN");
			if(dbval==null)
				CircleUtils.addCircleDetails(circle);
		}
		
		/**
		 * Same pattern with name "Public", peer "sablog" and client id 0, owned by the stored
		 * Number160 uid.
		 */
		private void addPublicCircle() {
			ShareCircle circle= new ShareCircle();
			PreferenceUtil pref = PreferenceUtil.getInstance();
			Number160 owner = pref.getUidNumber160();
			com.sb.platform.core.ShareCircle.State statusCode = ShareCircle.State.NEW;
			
			HashSet<String> peerIds =new HashSet<String>();
			peerIds.add("sablog");
			int status=0;
			circle.setCircleName("Public");
			circle.setOwnerPeerId(owner.toString());
			circle.setCirclePeers(peerIds);
			circle.setState(statusCode);
			circle.setClientId(status);
			
			ShareCircle dbval = CircleUtils.getCircleByName("Public");
			if(dbval==null)
				CircleUtils.addCircleDetails(circle);
		}

	}
}
