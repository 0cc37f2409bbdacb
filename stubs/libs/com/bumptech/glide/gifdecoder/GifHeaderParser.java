// A stand-in for GifHeaderParser of Glide's GIF decoder (com.bumptech.glide.gifdecoder), which no
// registry serves. It reads a GIF's bytes: the signature, the logical
// screen descriptor (width, height) and, walking the blocks up to the trailer, counts the image
// descriptors (frames), skipping colour tables, extensions and image data sub-blocks.
package com.bumptech.glide.gifdecoder;

public class GifHeaderParser {

    private static final int IMAGE_SEPARATOR = 0x2C;
    private static final int EXTENSION_INTRODUCER = 0x21;
    private static final int TRAILER = 0x3B;

    private byte[] data;
    private int pos;
    private GifHeader header;

    public GifHeaderParser setData(byte[] data) {
        this.data = data;
        this.pos = 0;
        this.header = new GifHeader();
        if (data == null) {
            header.status = GifHeader.STATUS_OPEN_ERROR;
        }
        return this;
    }

    public GifHeader parseHeader() {
        if (header == null) {
            throw new IllegalStateException("You must call setData() before parseHeader()");
        }
        if (data == null) {
            return header;
        }
        try {
            readSignature();
            if (header.status == GifHeader.STATUS_OK) {
                readLogicalScreenDescriptor();
            }
            if (header.status == GifHeader.STATUS_OK) {
                readBlocks();
            }
        } catch (ArrayIndexOutOfBoundsException truncated) {
            header.status = GifHeader.STATUS_FORMAT_ERROR;
        }
        return header;
    }

    private void readSignature() {
        // "GIF87a" or "GIF89a".
        String id = new String(new char[]{(char) read(), (char) read(), (char) read()});
        String version = new String(new char[]{(char) read(), (char) read(), (char) read()});
        if (!id.equals("GIF") || !(version.equals("87a") || version.equals("89a"))) {
            header.status = GifHeader.STATUS_FORMAT_ERROR;
        }
    }

    private void readLogicalScreenDescriptor() {
        header.width = readShort();
        header.height = readShort();
        int packed = read();
        read(); // background colour index
        read(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            skip(3 * (2 << (packed & 0x07))); // global colour table
        }
    }

    private void readBlocks() {
        while (true) {
            int code = read();
            if (code == IMAGE_SEPARATOR) {
                header.frameCount++;
                skip(8); // left, top, width, height
                int packed = read();
                if ((packed & 0x80) != 0) {
                    skip(3 * (2 << (packed & 0x07))); // local colour table
                }
                read(); // LZW minimum code size
                skipSubBlocks();
            } else if (code == EXTENSION_INTRODUCER) {
                read(); // label
                skipSubBlocks();
            } else if (code == TRAILER) {
                return;
            } else {
                header.status = GifHeader.STATUS_FORMAT_ERROR;
                return;
            }
        }
    }

    private void skipSubBlocks() {
        int size;
        while ((size = read()) > 0) {
            skip(size);
        }
    }

    private int read() {
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        return read() | (read() << 8);
    }

    private void skip(int count) {
        pos += count;
        if (pos > data.length) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
    }
}
