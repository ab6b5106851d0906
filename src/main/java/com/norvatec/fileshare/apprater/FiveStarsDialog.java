package com.norvatec.fileshare.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.MrFlurryEvents;

/**
 * Asks for a rating once the app has been opened a number of times (or at once in force mode).
 * Five stars open the app's store page; fewer are a negative review. Either way, or "Never", it
 * is not asked again unless forced.
 */
public class FiveStarsDialog {

	private static final String PREFS = "fivestars";
	private static final String LAUNCHES = "launches";
	private static final String DONE = "done";

	private final Context context;
	private final SharedPreferences prefs;
	private String title = "";
	private String rateText = "";
	private boolean forceMode;
	private ReviewListener reviewListener;
	private NegativeReviewListener negativeReviewListener;

	public FiveStarsDialog(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public FiveStarsDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public FiveStarsDialog setRateText(String rateText) {
		this.rateText = rateText;
		return this;
	}

	public FiveStarsDialog setForceMode(boolean forceMode) {
		this.forceMode = forceMode;
		return this;
	}

	public FiveStarsDialog setReviewListener(ReviewListener listener) {
		this.reviewListener = listener;
		return this;
	}

	public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
		this.negativeReviewListener = listener;
		return this;
	}

	/** Counts this launch; shows the dialog when launches reach the number, or now in force mode. */
	public void showAfter(int launches) {
		int count = prefs.getInt(LAUNCHES, 0) + 1;
		prefs.edit().putInt(LAUNCHES, count).commit();
		if (forceMode || (!prefs.getBoolean(DONE, false) && count >= launches)) {
			show();
		}
	}

	private void show() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(rateText);
		content.addView(text);
		final RatingBar stars = new RatingBar(context);
		stars.setNumStars(5);
		stars.setStepSize(1);
		content.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(context).setTitle(title).setView(content)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rated((int) stars.getRating());
					}
				}).setNeutralButton("Not now", null)
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONE, true).commit();
					}
				}).show();
	}

	void rated(int rating) {
		prefs.edit().putBoolean(DONE, true).commit();
		if (rating == 5) {
			MrFlurry.logEvent(MrFlurryEvents.Five_Star_Event);
			if (reviewListener != null) {
				reviewListener.onReview(rating);
			}
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				// no store on this device
			}
		} else {
			MrFlurry.logEvent(MrFlurryEvents.Negative_Five_Star_Event);
			if (negativeReviewListener != null) {
				negativeReviewListener.onNegativeReview(rating);
			}
		}
	}
}
