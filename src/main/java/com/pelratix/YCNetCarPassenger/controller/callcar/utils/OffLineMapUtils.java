/*
 * Builds the amap/offlineMap folder under the external storage root, creating each missing level,
 * and returns its path with a trailing slash, or an empty string when storage is not mounted.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {

	public static String getSdCacheDir(Context context) {
		String sdCacheDir = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fsdcard = Environment.getExternalStorageDirectory();
			File f = new File(fsdcard, "amap");
			if (!f.exists()) {
				f.mkdir();
			}
			File file = new File(f, "offlineMap");
			if (!file.exists()) {
				file.mkdir();
			}
			sdCacheDir= file.toString() + "/";
		}
		return sdCacheDir;
	}
}
