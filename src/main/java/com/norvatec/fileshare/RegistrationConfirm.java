/*
 * Runs the second step of phone registration, where the code is the last four digits of the number
 * that places a missed call to the user. A countdown runs while two call-state sources are
 * watched: a broadcast receiver and a PhoneStateListener. When a ringing call returns to idle,
 * either path takes the caller's last four digits, fills the code field and shows the entry
 * controls, and the shared `codeset` flag lets only the first path do so. Submitting sends
 * "countryCode_phoneNumber" and the code from a background task. A match marks the user
 * registered, adds the "Public" and "LAN" circles and opens the profile screen.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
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

public class RegistrationConfirm extends Activity implements View.OnClickListener {

    private BroadcastReceiver receiver;
    private ProgressButton progressButton;
    private Button button;
    private String code;
    private TextView codeEdit;
    private TextView timerView;
    private TextView timerView2;
    private TextView timerView3;
	private TextView textView6;
    private CountDownTimer timer;
    private TeleListener teleListener;
    /**
     * Set by whichever call-state path fills the code first, and checked by both paths so the code
     * is filled only once; it is volatile because listener callbacks and the task may touch it
     * from different threads.
     */
    private volatile boolean codeset = false;
    
    /**
     * Static, so it keeps its value across instances of this activity; the listener's idle branch
     * fills the code only after it has seen this set by a ringing state.
     */
    static boolean ring = false;
    static boolean callReceived = false;
    private ActivityTracker tracker;

    /**
     * Taken when the screen is created; the auto-detect event reports the seconds from here to the
     * moment the code was filled.
     */
    private long startTime;
    private long endTime;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_confirm);
        codeset = false;

		String phoneNumber = PreferenceUtil.getInstance().getPhoneNumber();
		String countryCode = PreferenceUtil.getInstance().getCountryCode();

        // Both events are started as timed events; "RegistrationCodeStarted" ends when the code is
        // auto-detected, and "Registration_TotalTime" ends only on a successful match.
        MrFlurry.logEventRegistrationType("RegistrationCodeStarted", "CALL", true);
        MrFlurry.logEventRegistrationType("Registration_TotalTime", "CALL", true);
        startTime = System.currentTimeMillis();
        
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addCategory("com.example.myapp");
        
        try {

        	receiver = new PhoneStateReceiver();
        	// The receiver gets these broadcasts only from senders holding READ_PHONE_STATE; if
        	// registering or listening throws, the screen still works, but the code must then be
        	// typed by hand after the timer runs out.
        	registerReceiver(receiver, filter, "android.permission.READ_PHONE_STATE", null);
        	
        	
        	TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        	teleListener = new TeleListener();
        	TelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
        	Console.log("Exception : Cannot read calls");
        }
        

      progressButton = (ProgressButton)findViewById(R.id.btnCodeRegister);
        progressButton.setOnClickListener(this);
        // Starts disabled and is enabled by enableSubmitIfReady once the code field holds at least
        // one character.
        progressButton.setEnabled(false);
        TextView codeText = (TextView) findViewById(R.id.textView1);
        String text = codeText.getText().toString();
        // The layout's text is kept as a prefix, and the stored country code and number are
        // appended to it.
        codeText.setText(text + countryCode + " " + phoneNumber);

        codeEdit = (EditText) findViewById(R.id.registerCode);
        codeEdit.setHint("OTP CODE");
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSubmitIfReady();
            }
        });
        
        
        button = (Button) findViewById(R.id.button1);
       button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             	
                Intent intent = new Intent(RegistrationConfirm.this, RegisterActivity.class);
                codeEdit.setText("");
                // Clearing the flag before going back lets a later pass through this screen fill
                // the code again.
                codeset = false;
                MrFlurry.logEventRegistrationType("Registration_ReRegister", "CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        
        Typeface myTypeface=Typeface.createFromAsset(getAssets(),"DS-DIGI.TTF");
        timerView3 = (TextView)findViewById(R.id.textView3);
        timerView2 = (TextView)findViewById(R.id.textView2);
        textView6 = (TextView)findViewById(R.id.textView6);
        timerView = (TextView)findViewById(R.id.timerText);
        timerView.setTypeface(myTypeface);
        timerView.setTextColor(Color.RED);
    
        
        // Ticks every 1.3 s over 26 s, so the displayed count is millisUntilFinished / 1300, which
        // runs from about 20 down to 0. On finish the entry controls are shown even if no call was
        // seen, so the user can type the code.
        timer = new CountDownTimer(26000, 1300) {
           
            public void onTick(long millisUntilFinished) {
            	long inSec = millisUntilFinished / 1300;
                timerView.setText(Long.toString(inSec));
            	
            }

            public void onFinish() {
            	onMissedCall();
            }
        };
		timer.start();

		tracker = new ActivityTracker(this);

		getActionBar().setTitle("Verify Your Number");


		PlatformUtil.registerListeners();


    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (timer != null) {
    		timer.cancel();
    	}
    	if (teleListener != null) {
    		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
    	}
    	// The receiver is always unregistered here, so this relies on registration in onCreate
    	// having succeeded.
    	unregisterReceiver(receiver);  
    }

  /**
   * Only checks that the field is not empty; the length and digits of the code are checked by the
   * server, not here.
   */
  public void enableSubmitIfReady() {
        boolean isReady = codeEdit.getText().toString().length()>0;
        if (isReady) {
        	
        	progressButton.setEnabled(true);
        } else {
        	
        	progressButton.setEnabled(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        String phoneNumber = PreferenceUtil.getInstance().getPhoneNumber();
        String countryCode = PreferenceUtil.getInstance().getCountryCode();
        ((ProgressButton)v).startLoadingAnimation();
        // The uid sent with the code is built as country code, underscore, phone number, for
        // example "44_12345678".
        String uid = countryCode + "_" + phoneNumber;
        new RegisterCodeTask().execute(uid);
    }

    private class RegisterCodeTask extends AsyncTask<String, Void, Boolean> {
    	/**
    	 * Written by the callback's onSuccess and read in onPostExecute; it stays false if the
    	 * callback reports failure or never runs.
    	 */
    	private Boolean check = false;
        @Override
        protected Boolean doInBackground(String... params) {
        	SBClientCallback callback = new SBClientCallback() {
        		@Override
        		public<T> void onSuccess(T result) {
        			// The result is cast to Integer, and -1 means the code did not match. Any
        			// other value is stored as the device id and counts as a match, but the id is
        			// stored in both cases.
        			Integer id = (Integer)result;
        			PreferenceUtil p = PreferenceUtil.getInstance();
        			p.setDeviceid(id);
        			p.setDeviceIdSent();
        			if(id.intValue() == -1){
        				check = false;
        			}else{
        				check = true;
        			}
        		}

        		@Override
        		public void onFailure(Throwable caught) {

        		}
        	};
        	String uid = params[0];
        	String sendCode = codeEdit.getText().toString();
        	MrFlurry.logEventRegistrationType("RegistrationCodeSend", "CALL");
        	// The Boolean returned here tells whether the server was reached, while `check` tells
        	// whether the code matched; onPostExecute combines the two.
        	return PlatformUtil.registerCodeConfirm(uid, sendCode, callback);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Three outcomes: if unreachable, a connection toast; if reached but not matched, the
            // field is cleared and an error hint is set; if matched, registration completes and
            // the screen finishes.
            if(result){
            	if(!check){
            		Toast.makeText(getApplicationContext(), "Code did not match!  Please try again", Toast.LENGTH_LONG).show();
            		codeEdit.setText("");
            		codeEdit.setError("code is last 4 digits of caller's phone number");
            		progressButton.stopLoadingAnimation();
            		MrFlurry.logEventRegistrationType("RegistrationCode_DidNotMatch", "CALL");
            		return;

            	}else{
            		// The registered flag is set before the circles are added and the profile
            		// screen opens; FLAG_ACTIVITY_CLEAR_TOP with finish() leaves this screen off
            		// the back stack.
            		PreferenceUtil.getInstance().setRegister(true);
            		addPublicCircle();
            		addLanPublicCircle();

            		MrFlurry.endTimedEvent("Registration_TotalTime");
            		MrFlurry.logEventRegistrationType("Registration_Complete", "CALL");
            		Intent intent = new Intent(RegistrationConfirm.this, EnterProfileActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		finish();
            	}
            }else{
            	MrFlurry.logEventRegistrationType("RegistrationCode_ConnectionFailed", "CALL");
                Toast.makeText(getApplicationContext(), "Connection to server failed!  Please try again", Toast.LENGTH_LONG).show();
            }
            progressButton.stopLoadingAnimation();
        }
        
        private void addLanPublicCircle() {
    		ShareCircle lanPublicCircle = new ShareCircle();
    		PreferenceUtil p = PreferenceUtil.getInstance();
			Number160 ownerUid = p.getUidNumber160();
    		ShareCircle.State state = ShareCircle.State.NEW;
    		HashSet<String> circlePeers = new HashSet<String>();
    		circlePeers.add("sabloglan");
    		int clientId = 1;
    		 
    		lanPublicCircle.setCircleName("LAN");
    		lanPublicCircle.setOwnerPeerId(ownerUid.toString());
    		lanPublicCircle.setCirclePeers(circlePeers);
    		lanPublicCircle.setState(state);
    		lanPublicCircle.setClientId(clientId);
    		// The circle is added only when none named "LAN" exists yet, so repeated registration
    		// does not create duplicates. The same pattern with client id 0 is used for "Public".
    		ShareCircle foundCircle = CircleUtils.getCircleByName("LAN");
    		if(foundCircle == null){
    			CircleUtils.addCircleDetails(lanPublicCircle);
    		}
    	}
        

        private void addPublicCircle() {
    		ShareCircle publicCircle = new ShareCircle();
    		PreferenceUtil p = PreferenceUtil.getInstance();
			Number160 ownerUid = p.getUidNumber160();
    		ShareCircle.State state = ShareCircle.State.NEW;
    		HashSet<String> circlePeers = new HashSet<String>();
    		circlePeers.add("sablog");
    		int clientId = 0;
    		 
    		publicCircle.setCircleName("Public");
    		publicCircle.setOwnerPeerId(ownerUid.toString());
    		publicCircle.setCirclePeers(circlePeers);
    		publicCircle.setState(state);
    		publicCircle.setClientId(clientId);
    		ShareCircle foundCircle = CircleUtils.getCircleByName("Public");
    		if(foundCircle == null){
    			CircleUtils.addCircleDetails(publicCircle);
    		}
    		
    	}
    }
   
    /**
     * Duplicates the listener's detection from broadcasts; its ringing state and number live per
     * receiver instance, and are remembered until the next idle state.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {
    	private final String TAG = PhoneStateReceiver.class
				.getSimpleName();

    	private String incoming_number=null;
    	private boolean incomingFlag=false;
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
				String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.d(TAG, "call OUT:"+phoneNumber);
			}else{
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
				// The state comes from TelephonyManager at receive time, not from the intent, and
				// the number comes from the "incoming_number" extra.
				switch (tm.getCallState()){
				case TelephonyManager.CALL_STATE_RINGING:
					incomingFlag=true;// incoming call
					incoming_number = intent.getStringExtra("incoming_number");
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if(incomingFlag){
						// the code is the last four digits of the calling number
						if(!codeset && incoming_number != null && incoming_number.length() >= 4){
							timer.cancel();
		                	onMissedCall();
                            code = incoming_number.replace("+", "");
                            // For example, "+4412345678" becomes "4412345678" once the plus sign
                            // is removed, and its last four characters, "5678", become the code.
                            code = code.substring(code.length()-4);
                            codeEdit.setText(code);
                            MrFlurry.endTimedEvent("RegistrationCodeStarted");
                            endTime = System.currentTimeMillis();
                            long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
                			Map<String, String> articleParams = new HashMap<String, String>();
                			articleParams.put("Type", "CALL");
                			articleParams.put("Time", Long.toString(timeElapsed));
                			MrFlurry.logEvent("RegistrationCode_AutoDetect", articleParams);
                            codeset = true;
                            
						}
						
						
					}
					
				// The idle case has no break and falls into default, which only breaks.
				default:
					break;
				}
			}
			
		}
    }
    
    /**
     * Switches the screen from the countdown view to code entry: it hides the timer and hint text,
     * shows the field and both buttons, and changes the labels.
     */
    private void onMissedCall(){
    	
    	timerView.setVisibility(View.GONE);
    	codeEdit.setVisibility(View.VISIBLE);
        progressButton.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        textView6.setVisibility(View.GONE);
        timerView3.setText("We gave a missed call to your number");
    	timerView2.setText("Your One-Time PIN (OTP) is");
    }
    
    private class TeleListener extends PhoneStateListener {
    	public void onCallStateChanged(int state,String incomingNumber){
		    
    		super.onCallStateChanged(state, incomingNumber);
    		
    		// Calls reported without a number are skipped entirely, including their ringing and
    		// off-hook states.
    		if(incomingNumber!=null){
    			switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                	// Fills the code only if a ringing state was seen first, so an outgoing call
                	// ending in idle does not trigger it; extraction matches the receiver, e.g.
                	// "+4412345678" gives "5678".
                	if(ring && !codeset && incomingNumber.length() >= 4){
                	timer.cancel();
                	onMissedCall();
                    code = incomingNumber.replace("+", "");
                    code = code.substring(code.length()-4);
                    codeEdit.setText(code);
                    MrFlurry.endTimedEvent("RegistrationCodeStarted");
                    endTime = System.currentTimeMillis();
                    long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
        			Map<String, String> articleParams = new HashMap<String, String>();
        			articleParams.put("Type", "CALL");
        			articleParams.put("Time", Long.toString(timeElapsed));
        			MrFlurry.logEvent("RegistrationCode_AutoDetect", articleParams);
                	codeset = true;
                	}
                	break;
                
			case TelephonyManager.CALL_STATE_RINGING:
				ring =true;
				Toast.makeText(getApplicationContext(), "No need to pickup the confirmation call", Toast.LENGTH_LONG).show();
				break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                // Recorded when the call is answered, but nothing shown here reads it.
                callReceived = true;
				
				break;

    			}
    			
    		}
    		
    	}

    }
    
    
}
