/*
 * Countdown button for email codes. It points getTime and setTime at its own static count, so it
 * counts apart from phone-code buttons, and it re-enables only for input that matches the email
 * pattern.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 获取邮箱验证码的倒计时按钮
 */
public class TimeEmailButton extends TimeButton {

    public static int time;

    public TimeEmailButton(Context context) {
        super(context);
    }

    public TimeEmailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getTime() {
        return time;
    }

    @Override
    protected void setTime(int t) {
        time = t;
    }

    @Override
    protected boolean isValid(String s) {
        return StringUtils.matchEmail(s);
    }
}
