// A stand-in for GifHeader of Glide's GIF decoder (com.bumptech.glide.gifdecoder), which no
// registry serves. Holds what GifHeaderParser read from a GIF.
package com.bumptech.glide.gifdecoder;

public class GifHeader {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    int status = STATUS_OK;
    int width;
    int height;
    int frameCount;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumFrames() {
        return frameCount;
    }

    public int getStatus() {
        return status;
    }
}
