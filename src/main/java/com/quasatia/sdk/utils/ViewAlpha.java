/*
 * Applies a fixed alpha to a view through a zero-length Animation that stays applied after it
 * ends, with one instance per view kept in a weak map. forView returns the stored instance only
 * while it is still the view's current animation. setAlpha restarts the animation with the new
 * value and detaches it once the value reaches 1.
 */
package com.quasatia.sdk.utils;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A helper class that supports alpha tranformations of the given view
 */
public class ViewAlpha extends Animation {

	public static final boolean isLegacy = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

	private static final WeakHashMap<View, ViewAlpha> instances = new WeakHashMap<View, ViewAlpha>();

	private float alpha = 1.0f;

	private final WeakReference<View> target;

	private ViewAlpha(View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		target = new WeakReference<View>(view);
	}

	public static ViewAlpha forView(View view) {
		ViewAlpha instance = instances.get(view);
		// If another animation has replaced this one on the view, a fresh instance is attached.
		if (instance == null || instance != view.getAnimation()) {
			instance = new ViewAlpha(view);
			instances.put(view, instance);
		}
		return instance;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			// reset restarts the zero-length animation so the next draw picks up the new value.
			// Setting the same value again does nothing.
			reset();
			this.alpha = alpha;
			View view = target.get();
			// At fully opaque the animation is removed, so the view returns
			// to drawing without the alpha transformation.
			if (view != null && this.alpha >= 1) {

				view.setAnimation(null);
				instances.remove(view);
			}

		}
	}

	@Override
	protected void applyTransformation(float i, Transformation t) {
		if (target.get() != null) {
			t.setAlpha(alpha);
		}
	}
}
