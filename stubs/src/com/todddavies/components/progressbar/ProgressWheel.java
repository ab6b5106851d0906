/* Stand-in for ProgressWheel (not served by Maven Central), written from its callers. */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled clockwise to the progress (in degrees, 0 to 360) with a text in its middle. */
public class ProgressWheel extends View {

	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private String label = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(4 * density);
		rim.setColor(Color.LTGRAY);
		bar.set(rim);
		bar.setColor(0xff32a948);
		text.setColor(Color.DKGRAY);
		text.setTextSize(12 * density);
		text.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setText(String text) {
		label = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = rim.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rim);
		canvas.drawArc(bounds, -90, progress, false, bar);
		canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (text.ascent() + text.descent()) / 2, text);
	}
}
