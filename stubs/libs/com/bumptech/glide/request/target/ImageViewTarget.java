// A stand-in for Glide's ImageViewTarget (com.bumptech.glide.request.target), which no registry
// serves. A target that puts a loaded resource into an ImageView.
package com.bumptech.glide.request.target;

import android.widget.ImageView;

public abstract class ImageViewTarget<Z> {

    protected final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    protected abstract void setResource(Z resource);
}
