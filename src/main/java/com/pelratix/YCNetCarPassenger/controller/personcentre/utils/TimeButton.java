/*
 * Button that, when clicked, runs its listener and then counts down from lenght in whole seconds.
 * While counting it shows the remaining seconds plus textAfter and stays disabled. A Handler posts
 * tick once a second. At zero the text returns to textBefore, and the button is re-enabled only if
 * isValid accepts the last input. The count lives in a static field reached through getTime and
 * setTime, so every TimeButton shares one count, while subclasses can point those methods at a
 * field of their own.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取短信验证码的倒计时按钮：点击后自己开始倒计时，倒计时中不可用并显示剩余秒数
 */
public class TimeButton extends Button {

    /** 剩余秒数，0 表示没有在倒计时 */
    public static int time;

    private String textAfter = "";
    private String textBefore = "";
    /**
     * Countdown length in milliseconds, used only as whole seconds: 60000 gives 60 and 1500 gives
     * 1.
     */
    private long lenght = 60 * 1000;
    private String input;
    /**
     * Created without a Looper argument, so it runs tick on the thread that builds the view.
     */
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count by one. Starting from 60, the first tick after a second
            // shows 59, and the tick that reaches 0 restores the text.
            setTime(getTime() - 1);
            if (getTime() > 0) {
                setText(getTime() + textAfter);
                handler.postDelayed(this, 1000);
            } else {
                setText(textBefore);
                // With no input set, isValid sees null and the button stays disabled.
                setEnabled(isValid(input));
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

    /** 当前输入的号码，倒计时结束时据此决定按钮是否可用 */
    public void setInput(String input) {
        this.input = input;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Wraps whatever listener is set, so the countdown always starts after that listener runs.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                setTime((int) (lenght / 1000));
                setText(getTime() + textAfter);
                setEnabled(false);
                // Removing any pending tick first stops a second click from running two countdowns
                // at once.
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, 1000);
            }
        });
    }

    /** 停止倒计时 */
    public void onDestroy() {
        // Cancels pending ticks and zeroes the count; the text and enabled state are left as they
        // are.
        handler.removeCallbacks(tick);
        setTime(0);
    }

    protected int getTime() {
        return time;
    }

    protected void setTime(int t) {
        time = t;
    }

    protected boolean isValid(String s) {
        return StringUtils.isPhoneNumberValid(s);
    }
}
