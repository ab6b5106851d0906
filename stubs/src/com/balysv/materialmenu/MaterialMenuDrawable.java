/* Stand-in for material-menu's MaterialMenuDrawable (not served by Maven Central), written from its callers. */
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** The action bar's menu icon: three bars (BURGER) or a back arrow (ARROW). */
public class MaterialMenuDrawable extends Drawable {

	public enum IconState {
		BURGER, ARROW
	}

	public enum Stroke {
		REGULAR(3), THIN(2), EXTRA_THIN(1);

		final int dip;

		Stroke(int dip) {
			this.dip = dip;
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private IconState state = IconState.BURGER;

	public MaterialMenuDrawable(float density, int color, Stroke stroke) {
		paint.setColor(color);
		paint.setStrokeWidth(stroke.dip * density);
		paint.setStrokeCap(Paint.Cap.ROUND);
		size = (int) (24 * density);
	}

	public IconState getIconState() {
		return state;
	}

	public void setIconState(IconState state) {
		this.state = state;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		float w = getBounds().width(), h = getBounds().height();
		float left = w * 0.2f, right = w * 0.8f, middle = h / 2;
		if (state == IconState.ARROW) {
			canvas.drawLine(left, middle, right, middle, paint);
			canvas.drawLine(left, middle, w / 2, h * 0.25f, paint);
			canvas.drawLine(left, middle, w / 2, h * 0.75f, paint);
		} else {
			for (float y : new float[] { h * 0.3f, middle, h * 0.7f }) {
				canvas.drawLine(left, y, right, y, paint);
			}
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
