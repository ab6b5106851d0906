/* Stand-in for the app's fork of CircularImageView (in no Maven Central artifact), written from its callers. */
package com.pkmmte.circularimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle, with a border; a view that can be selected (canselect) toggles its
 * selection on processClicks() and shows it with the selector colour over the image.
 */
public class CircularImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path();
	private boolean hasBorder;
	private boolean canSelect;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, 0, 0);
		hasBorder = a.getBoolean(R.styleable.CircularImageView_border, false);
		borderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircularImageView_border_width, 2));
		selectorPaint.setColor(a.getColor(R.styleable.CircularImageView_selector_color, 0x8832a948));
		canSelect = a.getBoolean(R.styleable.CircularImageView_canselect, true);
		a.recycle();
	}

	/** A click on a selectable image selects it, or clears its selection. */
	public void processClicks() {
		if (canSelect) {
			setSelected(!isSelected());
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		if (isSelected()) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, selectorPaint);
		}
		canvas.restore();
		if (hasBorder) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
		}
	}
}
