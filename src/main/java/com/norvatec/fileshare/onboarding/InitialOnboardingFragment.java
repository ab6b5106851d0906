/*
 * Shows one onboarding page, an image and two lines of text, all taken from the fragment's
 * arguments. newInstance packs a '$'-separated message and a drawable resource id into those
 * arguments. onCreateView splits the message and fills the layout's views.
 */
package com.norvatec.fileshare.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.fileshare.R;

public class InitialOnboardingFragment extends Fragment implements View.OnClickListener {
	
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String SCREEN_IMAGE = "SCREEN_IMAGE";

	  /**
	   * Data goes through the arguments Bundle because arguments are restored when the fragment is
	   * re-created. The capacity of 1 is only a hint, and the Bundle still holds both entries.
	   */
	  public static final InitialOnboardingFragment newInstance(String message,int drawableimage)
	    {
	        InitialOnboardingFragment f = new InitialOnboardingFragment();
	        Bundle bdl = new Bundle(1);
	        bdl.putString(EXTRA_MESSAGE, message);
	        bdl.putInt(SCREEN_IMAGE, drawableimage);
	        f.setArguments(bdl);
	        return f;
	    }
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		  
		  // Message format: "problem $ solution $ extra"
		  String[] messageArray =getArguments().getString(EXTRA_MESSAGE).split("\\$");
		  // split keeps surrounding spaces: "Hotspot Transfer $ Share files ... $ 0" gives
		  // "Hotspot Transfer ", " Share files ... " and " 0". The message needs at least two '$'
		  // separators, or reading index 2 throws ArrayIndexOutOfBoundsException.
		  String problem = messageArray[0];
		  String solution = messageArray[1];
		  String extra = messageArray[2];

	    View viewFragment = inflater.inflate(
	        R.layout.fragment_initial_onboardingscreen, container, false);
	   
	    ImageView screenImage = (ImageView)viewFragment.findViewById(R.id.screen_image);
	    // SCREEN_IMAGE must hold a drawable resource id, as set by newInstance.
	    screenImage.setImageResource(getArguments().getInt(SCREEN_IMAGE));
	    TextView problemTextView = (TextView)viewFragment.findViewById(R.id.onboarding_problem);
	    problemTextView.setText(problem);
	    TextView solutionTextView = (TextView)viewFragment.findViewById(R.id.onboarding_solution);
	    solutionTextView.setText(solution);
	    
	    return viewFragment;
	  }

	@Override
	public void onClick(View v) {
	}
	
}
