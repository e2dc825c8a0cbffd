/*
 * Countdown timer whose tick and finish callbacks are empty, so any behavior has to come from
 * subclasses overriding them.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.os.CountDownTimer;

public class TimeCountUtils extends CountDownTimer {
	public TimeCountUtils(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {// 计时完毕时触发

	}
	
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
	}
}
