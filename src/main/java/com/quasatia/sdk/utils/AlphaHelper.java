/*
 * Sets a view's opacity, through View.setAlpha normally or, when ViewAlpha.isLegacy is true,
 * through a zero-length animation attached to the view that applies a fixed alpha on each draw.
 */
package com.quasatia.sdk.utils;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AlphaHelper {

	public static void setViewAlpha(View v, float alpha) {
		if (ViewAlpha.isLegacy) {
			Animation current = v.getAnimation();
			// Any other kind of animation already on the view is replaced rather than updated.
			FixedAlphaAnimation animation = current instanceof FixedAlphaAnimation ? (FixedAlphaAnimation) current : null;
			if (animation == null) {
				final FixedAlphaAnimation newAnimation = new FixedAlphaAnimation(
						alpha);
				v.setAnimation(newAnimation);
			} else {
				animation.setAlpha(alpha);
			}
			v.invalidate();
		} else {
			AlphaCompat.writeAlpha(v, alpha);
		}
	}

	private final static class AlphaCompat {

		@SuppressLint("NewApi")
		static float readAlpha(View view) {
			return view.getAlpha();
		}

		@SuppressLint("NewApi")
		static void writeAlpha(View view, float alpha) {
			view.setAlpha(alpha);
		}
	}

	private static class FixedAlphaAnimation extends Animation {
		private float alpha = 0.0F;

		public FixedAlphaAnimation(final float alpha) {
			this.alpha = alpha;
			// Zero duration with fillAfter keeps the final transformation applied, so the alpha
			// persists after the animation ends.
			setDuration(0L);
			setFillAfter(true);
		}

		public float getAlpha() {
			return this.alpha;
		}

		public void setAlpha(final float alpha) {
			if (this.alpha != alpha) {
				// reset restarts the animation so the new alpha gets applied; an unchanged value
				// skips the restart.
				reset();
				this.alpha = alpha;
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			transformation.setAlpha(this.alpha);
		}

	}

}
