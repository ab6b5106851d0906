/* Stand-in for the ryanharter tooltips library (not served by Maven Central), written from its callers. */
package com.ryanharter.android.tooltips;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** A tip's content shown beside an anchor view, on a coloured background. */
public class ToolTip {

	final View anchor;
	final int gravity;
	final int color;
	final int pointerSize;
	final View contentView;
	final boolean dismissOnTouch;

	private ToolTip(Builder builder) {
		anchor = builder.anchor;
		gravity = builder.gravity;
		color = builder.color;
		pointerSize = builder.pointerSize;
		contentView = builder.contentView;
		dismissOnTouch = builder.dismissOnTouch;
	}

	public View getContentView() {
		return contentView;
	}

	public static class Builder {
		private final Context context;
		private View anchor;
		private int gravity = Gravity.TOP;
		private int color;
		private int pointerSize;
		private View contentView;
		private boolean dismissOnTouch = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder anchor(View anchor) {
			this.anchor = anchor;
			return this;
		}

		public Builder gravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public Builder pointerSize(int pointerSize) {
			this.pointerSize = pointerSize;
			return this;
		}

		public Builder contentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder dismissOnTouch(boolean dismissOnTouch) {
			this.dismissOnTouch = dismissOnTouch;
			return this;
		}

		public ToolTip build() {
			if (contentView == null) {
				throw new IllegalStateException("a tool tip needs a content view");
			}
			return new ToolTip(this);
		}
	}
}
