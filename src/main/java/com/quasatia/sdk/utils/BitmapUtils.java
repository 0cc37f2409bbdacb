/*
 * Bitmap helpers reached through one lazily created instance. They decode bytes to a Bitmap,
 * encode a Bitmap as JPEG, turn a content Uri into a file path, and read an image's EXIF
 * orientation as degrees, which uses the path lookup for non-file Uris.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.MediaColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {

	private static BitmapUtils instance = null;

	private BitmapUtils() {

	}

	public static BitmapUtils getInstance() {
		if (instance == null)
			instance = new BitmapUtils();
		return instance;
	}

	public Bitmap decodeBitmap(byte[] data) {
		Bitmap originalImage = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;

			// Every Throwable is caught, including OutOfMemoryError or a null array, so a failed
			// decode returns null.
			originalImage = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return originalImage;
	}

	public String getImagePath(Context ctx, Uri uri) {
		String picturePath = null;
		Cursor cursor = null;
		try {
			String[] filePathColumn = {MediaColumns.DATA};
			// Query errors or an empty result reach the caller, and the finally block still closes
			// the cursor.
			cursor = ctx.getContentResolver().query(uri, filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			cursor.moveToFirst();
			picturePath = cursor.getString(columnIndex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return picturePath;
	}

	public void recycleBitmap(Bitmap bm) {
		if (bm == null)
			return;
		if (bm.isRecycled())
			return;

		// The bitmap is recycled explicitly only below API 14; later versions leave it to the
		// garbage collector.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			bm.recycle();
	}

	public byte[] compressToJpeg(Bitmap bm, int quality) {
		byte[] data = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Bitmap.compress takes a quality from 0 to 100, and any failure, such as a null
			// bitmap, returns null.
			bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			data = bos.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return data;
	}

	public int getExifRotation(Context context, Uri u) {
		int imageRotation = 0;
		try {
			context.getContentResolver().notifyChange(u, null);
			String filePath = "file".equals(u.getScheme()) ? u.getPath() : getImagePath(context, u);
			File imageFile = new File(filePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Only the three rotation tags map to degrees, so ROTATE_90 gives 90. Normal, flipped
			// or missing tags, and any exception above, give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					imageRotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					imageRotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					imageRotation = 270;
					break;
			}

		} catch (Exception x) {
			x.printStackTrace();
		}
		return imageRotation;
	}
}
