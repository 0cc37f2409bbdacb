/*
 * Stream copy helpers that move data in 8 KB chunks and close the streams they are given, so
 * callers must not use those streams afterwards.
 */
package com.quasatia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {

		byte[] data = new byte[8192];
		int count;
		while ((count = inputStream.read(data)) >= 0)
			outputStream.write(data, 0, count);
		outputStream.flush();
		inputStream.close();
		outputStream.close();
	}

	public static void writeBytes(OutputStream os, byte[] bytes) throws IOException {
		os.write(bytes);
		os.close();
	}

	public static byte[] readAllBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copyStream(is, bos);
		is.close();
		// ByteArrayOutputStream still returns its bytes after close, and closing is a second time
		// after copyStream has no effect.
		bos.close();
		return bos.toByteArray();
	}
}
