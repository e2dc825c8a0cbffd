/*
 * Format checks for phone numbers and email addresses, plus a helper that shows a masked phone
 * number in a TextView.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.widget.TextView;

/**
 * 字符串校验工具
 */
public class StringUtils {

    /** 11位手机号 */
    public static boolean isPhoneNumberValid(String phone) {
        // Exactly 11 digits: a 1, then 3-9, then nine more digits. 13812345678 passes and
        // 12812345678 fails.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean matchEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** 手机号中间四位显示为* */
    public static void missNumber(TextView textView, String phone) {
        // Only 11-character values are masked, so 13812345678 becomes 138****5678; other values
        // are set as they are.
        if (phone != null && phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        textView.setText(phone);
    }
}
