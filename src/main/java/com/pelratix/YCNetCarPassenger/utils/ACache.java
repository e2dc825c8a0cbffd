/*
 * Stores strings as files in an ACache folder under the app's cache directory, one file per key.
 * The get method creates the folder if it is missing, put overwrites the key's file, and
 * getAsString reads it back as UTF-8.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 磁盘缓存: 每个key一个文件, 放在缓存目录的ACache下
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        try {
            // The file name is the key's decimal hashCode; for example, the key "a" maps to the
            // file "97". A null key throws NullPointerException.
            Files.write(new File(dir, String.valueOf(key.hashCode())).toPath(), value.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed write is only printed, so the caller gets no sign that nothing was stored.
            e.printStackTrace();
        }
    }

    // 没有缓存时返回null
    public String getAsString(String key) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
