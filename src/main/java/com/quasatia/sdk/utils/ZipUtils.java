/*
 * Writes the files of one directory into a zip stream and extracts a zip file into a target
 * directory. Extraction passes each entry name through resolveEntry, which refuses names that
 * resolve outside the target.
 */
package com.quasatia.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	public static void zipDirectory(File dir, OutputStream output) throws IOException {

		byte[] data = new byte[8192];
		int count;
		ZipOutputStream out = new ZipOutputStream(output);
		// Only direct children are added, under their bare names, and each is read as a file; the
		// output stream is closed at the end.
		for (File f : dir.listFiles()) {
			ZipEntry entry = new ZipEntry(f.getName());
			out.putNextEntry(entry);

			FileInputStream in = new FileInputStream(f);
			while ((count = in.read(data)) >= 0)
				out.write(data, 0, count);
			in.close();
		}
		out.close();
	}

	public static void unzip(File file, String todir) throws IOException {
		ZipFile zipFile = new ZipFile(file);
		Enumeration<?> e = zipFile.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();

			if (entry.isDirectory()) {
				resolveEntry(todir, entry.getName()).mkdirs();
				continue;
			}

			File outFile = resolveEntry(todir, entry.getName());
			if (!outFile.getParentFile().exists()) {
				outFile.getParentFile().mkdirs();
			}

			StreamUtils.copyStream(zipFile.getInputStream(entry), new FileOutputStream(outFile));
			Log.i("zip", outFile.getAbsolutePath());
		}
		zipFile.close();
	}

	private static File resolveEntry(String todir, String name) throws IOException {
		// Both paths are made canonical so that .. segments and links are resolved before
		// comparing. For target /data/pages, entry ../x gives /data/x and is rejected.
		String basePath = new File(todir + "/").getCanonicalPath();
		File outFile = new File(todir + "/" + name);
		String outPath = outFile.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/pages2 from passing the prefix
		// test.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!outPath.equals(basePath) && !outPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return outFile;
	}
}
