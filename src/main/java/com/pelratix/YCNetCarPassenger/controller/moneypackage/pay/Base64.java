/*
 * Decodes Base64 text to bytes using Android's Base64 in DEFAULT mode, for the signing code.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.pay;

/**
 * Base64 解码
 */
public final class Base64 {

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
