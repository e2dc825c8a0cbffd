/*
 * Turns a bitmap into text for upload by compressing it to JPEG at quality 80 in memory and
 * Base64-encoding the bytes without line breaks.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转为上传用的字符串 (JPEG 的 Base64)
 */
public class TranserImageUtils {

    public static String getString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
