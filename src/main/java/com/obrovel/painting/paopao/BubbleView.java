/*
 * Concrete YunImageView that ties each moving bubble back to the shared lists of PaopaoActivity.
 * Past mid-screen it may request a replacement on the same layer, and once off-screen it is
 * removed and its Bubble goes back into spawnQueue.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.view.ViewGroup;

class BubbleView extends YunImageView {

	final PaopaoActivity activity;
	final boolean front;

	BubbleView(PaopaoActivity activity, Bubble bubble, Context context,
			ViewGroup parent, int startOffset, int basePosition, int step, int exitMargin,
			boolean front) {
		super(bubble, context, parent, startOffset, basePosition, step, exitMargin);
		this.activity = activity;
		this.front = front;
	}

	@Override
	protected boolean spawnNextIfNeeded(YunImageView yun) {
		// With five or more active views nothing is spawned. Returning false leaves halfway clear
		// in YunImageView, so later ticks try again.
		if (activity.activeViews.size() > 4) {
			return false;
		}
		if (activity.spawnQueue.isEmpty()) {
			return false;
		}
		getViewGroup().post(new SpawnNextRunnable(this));
		return true;
	}

	@Override
	protected void onBubbleDone(YunImageView yun) {
		synchronized (activity.activeViews) {
			activity.activeViews.remove(yun);
		}
		synchronized (activity.spawnQueue) {
			// The contains check keeps a bubble from being queued twice.
			if (!activity.spawnQueue.contains(yun.bubble)) {
				activity.spawnQueue.add(yun.bubble);
			}
		}
		getViewGroup().removeView(yun);
	}

}
