/*
 * Reads a GIF stream fully into memory and returns the width and height from the header parsed by
 * Glide's GifHeaderParser. It returns null if reading or parsing throws.
 */
package com.quasatia.sdk.utils;

import android.graphics.Point;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GifSizeReader {

    public static Point readGifSize(InputStream is) {
        try {
            // The whole stream is buffered because the parser works on a byte array; the 16 KB
            // sizes only set the copy chunk and the starting capacity.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 16);
            byte[] buffer = new byte[1024 * 16];
            int len = 0;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            is.close();
            byte[] gifBytes = bos.toByteArray();
            GifHeaderParser parser = new GifHeaderParser().setData(gifBytes);
            GifHeader hdr =  parser.parseHeader();
            return new Point(hdr.getWidth(), hdr.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
}
