package com.qc.cmsc.cmmusic.init;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Keeps the hashed IMSI of a finished init for SIM slot which, zipped, in cmsc0.si / cmsc1.si in
 * the app's data directory (/data/data/&lt;package&gt; on the phone).
 */
public class XZip {
	private static final String ENTRY = "imsi";

	static File siFile(Context context, int which) {
		return new File(context.getApplicationInfo().dataDir, "cmsc" + which + ".si");
	}

	/** The stored value for slot which, or null when there is none or it cannot be read. */
	public static String fromZIP(Context context, int which) {
		File file = siFile(context, which);
		if (!file.exists()) {
			return null;
		}
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(file));
			ZipEntry entry = in.getNextEntry();
			if (entry == null || !ENTRY.equals(entry.getName())) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.w("SDK_LW_CMM", "cannot read " + file + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	public static void toZIP(Context context, String value, int which) {
		File file = siFile(context, which);
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(file));
			out.putNextEntry(new ZipEntry(ENTRY));
			out.write(value.getBytes("UTF-8"));
			out.closeEntry();
		} catch (Exception e) {
			Log.w("SDK_LW_CMM", "cannot write " + file + ": " + e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				Log.w("SDK_LW_CMM", "close: " + e);
			}
		}
	}
}
