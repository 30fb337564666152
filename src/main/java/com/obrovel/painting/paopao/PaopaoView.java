/*
 * Bubble image view that adds itself to the given parent on construction, centred on (x0, y0) in a
 * size-by-size box. animate then runs a one-shot linear BubbleAnimation built from that centre,
 * the deltas and the size.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PaopaoView extends ImageView {
	float x, y, dx, dy, size;
	private BubbleAnimation animation;
	private int resId = 0;

	public PaopaoView(Context context, ViewGroup parent, float x0, float y0,
			float dx, float dy, int size, int imageId) {
		super(context);
		x = x0;
		y = y0;
		this.dx = dx;
		this.dy = dy;
		this.size = size;
		resId = imageId;

		setBackgroundResource(imageId);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) size, (int) size);
		// The margins set the top-left corner: a 100 px view at (300, 400) gets left 250 and top
		// 350.
		lp.leftMargin = (int) (x - size / 2);
		lp.topMargin = (int) (y - size / 2);
		parent.addView(this, lp);
	}

	public void animate(Animation.AnimationListener animationListener, int duration) {
		animation = new BubbleAnimation(x, y, dx, dy, size);
		animation.setDuration(duration);
		animation.setRepeatCount(0);
		animation.setAnimationListener(animationListener);
		animation.setInterpolator(new LinearInterpolator());
		startAnimation(animation);
	}

	/**
	 * Returns the animation from the latest animate call, or null before the first one.
	 */
	@Override
	public BubbleAnimation getAnimation() {
		return animation;
	}
}
