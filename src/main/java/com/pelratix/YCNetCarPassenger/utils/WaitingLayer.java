/*
 * Modal waiting dialog that shows an image and spins it with a looping animation while visible.
 * onCreate builds the view and loads the animation, show starts the animation after the dialog is
 * created, and dismiss stops it. The dialog cannot be cancelled by the user, so code must call
 * dismiss to close it.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelratix.YCNetCarPassenger.R;

/**
 * 等待层
 */

public class WaitingLayer extends Dialog {
	private ImageView waiting;
	private Animation animation;
	/**
	 * Kept for loading the animation in onCreate, after the constructor has returned.
	 */
	private Context context;

	public WaitingLayer(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected WaitingLayer(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public WaitingLayer(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcar_waiting_layer);
		// Neither an outside touch nor the back key closes the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		waiting = (ImageView) findViewById(R.id.waiting);
		animation = AnimationUtils.loadAnimation(context, R.anim.waitting_layer);
		// A linear interpolator keeps the spin at a constant speed instead of speeding up and
		// slowing down on each cycle.
		animation.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void show() {
		// On the first call, super.show runs onCreate, so waiting and animation are set before
		// startAnimation uses them.
		super.show();
		waiting.startAnimation(animation); // 开始动画
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the animation after hiding stops it from running on a view that is no longer
		// shown.
		waiting.clearAnimation();// 停止动画
	}
}
