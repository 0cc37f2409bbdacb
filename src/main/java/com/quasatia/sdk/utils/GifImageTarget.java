/*
 * Glide view target that shows each loaded resource in its ImageView. When the resource is an
 * animated GifDrawable, it first sets the loop count given to the constructor; other drawables are
 * shown unchanged.
 */
package com.quasatia.sdk.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Sets loop count and updates image view.
 */
public class GifImageTarget extends ImageViewTarget {

    private int loopCount = GifDrawable.LOOP_FOREVER;

    public GifImageTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    protected void applyDrawable(@Nullable Drawable drawable) {
    	if (drawable instanceof GifDrawable) {
    		((GifDrawable) drawable).setLoopCount(loopCount);
    	}
        ((ImageView) view).setImageDrawable(drawable);
    }

    @Override
    protected void setResource(@Nullable Object resource) {
        // Resources are taken to be Drawables, so any other type fails the cast.
        applyDrawable((Drawable) resource);
    }
}
