/* Stand-in for RoboDemo's LabeledPoint (not served by Maven Central), written from its callers. */
package com.octo.android.robodemo;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;

/** A point on the screen, in pixels, with the text to show there. */
public class LabeledPoint implements Parcelable {

	public final int x;
	public final int y;
	public final String text;

	/** The centre of a view. */
	public LabeledPoint(View view, String text) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		this.x = at[0] + view.getWidth() / 2;
		this.y = at[1] + view.getHeight() / 2;
		this.text = text;
	}

	/** A place given as fractions of the screen's width and height. */
	public LabeledPoint(Activity activity, float xRatio, float yRatio, String text) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		this.x = (int) (metrics.widthPixels * xRatio);
		this.y = (int) (metrics.heightPixels * yRatio);
		this.text = text;
	}

	private LabeledPoint(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		text = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(x);
		out.writeInt(y);
		out.writeString(text);
	}

	public static final Creator<LabeledPoint> CREATOR = new Creator<LabeledPoint>() {
		public LabeledPoint createFromParcel(Parcel in) {
			return new LabeledPoint(in);
		}

		public LabeledPoint[] newArray(int size) {
			return new LabeledPoint[size];
		}
	};
}
