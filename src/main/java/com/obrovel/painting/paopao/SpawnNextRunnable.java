/*
 * Posted by BubbleView to spawn a replacement bubble, starting outside the screen, on the same
 * layer.
 */
package com.obrovel.painting.paopao;

class SpawnNextRunnable implements Runnable {
	final BubbleView bubbleView;

	SpawnNextRunnable(BubbleView bubbleView) {
		this.bubbleView = bubbleView;
	}

	@Override
	public void run() {
		bubbleView.activity.spawnBubble(bubbleView.front, false);
	}
}
