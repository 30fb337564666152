/*
 * Base for a horizontally moving bubble view. Each update advances its translation by step. Once
 * the view passes half the screen width, it calls spawnNextIfNeeded on every tick until that
 * returns true. It calls onBubbleDone when the left edge leaves the range from minus the exit
 * margin to the screen width. Subclasses decide what spawning and finishing mean.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class YunImageView extends ImageView {
	private ViewGroup parent;

	public Bubble bubble;
	private int step = 0;
	private int exitMargin = 0;
	private int basePosition;

	private int offset = 0;
	private boolean halfway = false;

	public YunImageView(Bubble bubble, Context context, ViewGroup parent,
			int startOffset, int basePosition, int step, int exitMargin) {
		super(context);

		this.bubble = bubble;
		this.parent = parent;
		this.step = step;
		this.exitMargin = exitMargin;

		this.basePosition = basePosition;
		this.offset = startOffset;
	}

	public boolean update() {
		// offset is the translation from basePosition, the layout left margin. For example, a back
		// view at base 1080 with step -5 sits at 1075 after one tick.
		offset += step;
		setTranslationX(offset);

		// The offset includes startOffset: on a 1080 px screen a front view starting at 360 passes
		// 540 after 36 ticks of 5 px.
		if (!halfway && Math.abs(offset) > PaopaoActivity.screenSize.x / 2) {
			halfway = spawnNextIfNeeded(this);
		}

		int current = basePosition + offset;

		// Example with a 1080 px screen and exit margin 500: the view is done once current < -500 or
		// current > 1080.
		if (current < -exitMargin || current > PaopaoActivity.screenSize.x) {
			onBubbleDone(this);
			return false;
		}
		return true;
	}

	public ViewGroup getViewGroup() {
		return parent;
	}

	protected abstract boolean spawnNextIfNeeded(YunImageView yun);

	protected abstract void onBubbleDone(YunImageView yun);
}
