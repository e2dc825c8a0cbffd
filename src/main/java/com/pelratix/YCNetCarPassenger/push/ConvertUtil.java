/*
 * Converts numbers to big-endian byte arrays and to fixed-width hexadecimal text. The long
 * conversion is delegated to PushManager.
 */
package com.pelratix.YCNetCarPassenger.push;

import java.nio.ByteBuffer;

/**
 * 数字与字节、十六进制文本的转换
 */
public class ConvertUtil {

    // 4字节, 高位在前
    public static byte[] intToBytes(int num) {
        // For example, 258 gives the bytes {0, 0, 1, 2}.
        return ByteBuffer.allocate(4).putInt(num).array();
    }

    public static byte[] long2Bytes(long num, int byteNum) {
        return PushManager.long2Bytes(num, byteNum);
    }

    // 如 (short) 0x8990 -> "8990"
    public static String short2HexStr(short num) {
        // Masking with 0xFFFF keeps negative shorts to four digits: (short) -1 gives FFFF instead
        // of the sign-extended FFFFFFFF.
        return String.format("%04X", num & 0xFFFF);
    }
}
