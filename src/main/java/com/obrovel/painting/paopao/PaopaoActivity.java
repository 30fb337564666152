/*
 * Hosts a drawing surface above two animated bubble layers and drives both from the Android
 * lifecycle. onCreate measures the screen into the static screenSize and wires up the paint view
 * and layers. startBubbles then queues every bubble from createBubbles, places one front and one
 * back view, and starts RefreshThread. That thread posts update to each active view on the UI
 * thread, and BubbleView callbacks recycle bubbles through spawnQueue and request replacements
 * through spawnBubble. onPause, onResume and finish forward to the paint view and the refresh
 * thread.
 */
package com.obrovel.painting.paopao;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrovel.painting.R;
import com.obrovel.painting.utils.MyAdActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PaopaoActivity extends MyAdActivity implements View.OnClickListener {
	/**
	 * Shared across instances and filled only while null, so later activities reuse the first
	 * measured size. YunImageView reads it for its half-width and exit bounds.
	 */
	public static PaopaoPoint screenSize;

	protected PaopaoPaintView paintView;
	private FrameLayout rootLayer;
	private FrameLayout frontLayer;
	private FrameLayout backLayer;

	private Cancellable overlay;
	/**
	 * Guards animateDemo so it runs at most once per activity instance.
	 */
	private boolean initialized = false;
	private Random random = new Random();
	/**
	 * allBubbles keeps every bubble, spawnQueue keeps the ones not on screen in spawn order, and
	 * activeViews keeps the views the refresh thread updates. The last two are shared with the
	 * refresh and UI threads, and most accesses lock on the list itself.
	 */
	protected List<Bubble> allBubbles = new ArrayList<>();
	protected List<Bubble> spawnQueue = new ArrayList<>();
	protected List<YunImageView> activeViews = new ArrayList<>();
	private RefreshThread refreshThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_paopao);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (screenSize == null) {
			WindowManager wm = getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			screenSize = new PaopaoPoint(widthPixels, heightPixels);
		}

		rootLayer = findViewById(R.id.paopao_root);
		paintView = findViewById(R.id.paopao_paintview);
		paintView.setup(this, rootLayer, 1, getSoundIndex());
		frontLayer = findViewById(R.id.paopao_layer_front);
		backLayer = findViewById(R.id.paopao_layer_back);

		JiantingView.releaseAll();

		JiantingView.requestStop();

		if (!initialized) {
			initialized = true;
			paintView.animateDemo();
		}

		startBubbles();

	}

	protected void startBubbles() {
		Bubble[] bubbles = createBubbles();
		for (Bubble b : bubbles) {
			allBubbles.add(b);
		}
		// With no bubbles, no refresh thread is created, and the lifecycle methods skip it through
		// their null checks.
		if (allBubbles.isEmpty()) {
			return;
		}
		spawnQueue.addAll(allBubbles);
		// One pass places one front bubble entering from the left and one back bubble entering
		// from the right, each moved a third of the screen width inward.
		for (int i = 0; i < 1; i++) {
			spawnBubble(true, true);
			spawnBubble(false, true);
		}

		refreshThread = new RefreshThread();
		refreshThread.start();

	}

	@Override
	public void finish() {
		super.finish();
		if (overlay != null) {
			overlay.cancel();
		}

		if (paintView != null) {
			paintView.release();
		}

		if (refreshThread != null) {
			refreshThread.terminate();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	protected int getSoundIndex() {
		return 0;
	}

	@Override
	protected void onPause() {
		if (paintView != null) {
			paintView.pause();
		}
		if (refreshThread != null) {
			refreshThread.pauseRefresh();
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1024) {
			MyAdActivity.allGranted(grantResults);
		}
	}

	@Override
	protected void onResume() {

		if (paintView != null) {
			paintView.resume();
		}
		if (refreshThread != null) {
			refreshThread.resumeRefresh();
		}
		super.onResume();
	}

	/**
	 * Takes the head of spawnQueue, so bubbles cycle in order, and adds a 500x500 view to the
	 * chosen layer. On a 1080 px wide screen, a front view starts at left margin -500 and steps
	 * right, while a back view starts at 1080 and steps left.
	 */
	final synchronized void spawnBubble(final boolean front, boolean startInside) {
		if (spawnQueue.isEmpty()) {
			return;
		}

		Bubble bubble;
		synchronized (spawnQueue) {
			bubble = spawnQueue.remove(0);
		}

		// The random top lies in [0, height - 500) so the 500 px tall view stays on screen.
		// Screens no taller than 500 px use 0, because nextInt rejects a bound that is not
		// positive.
		int y = (int) screenSize.y - 500 > 0 ? (random
				.nextInt((int) screenSize.y - 500)) : 0;

		// The view's initial horizontal offset. It is nonzero only for the first pair.
		int startOffset = (int) screenSize.x / 3;
		int startx = front ? -500 : (int) screenSize.x;
		int stepx = front ? bubble.step : (0 - bubble.step);
		startOffset = front ? startOffset : (0 - startOffset);

		// Replacements, where startInside is false, begin fully outside their screen edge.
		startOffset = startInside ? startOffset : 0;
		// 500 is the exit margin.
		BubbleView yun = new BubbleView(this, bubble, this, layerFor(front),
				startOffset, startx, stepx, 500, front);
		yun.setBackground(bubble.drawable);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(500, 500);
		lp.leftMargin = startx;
		lp.topMargin = y;
		layerFor(front).addView(yun, lp);

		synchronized (activeViews) {
			activeViews.add(yun);
		}
	}

	private FrameLayout layerFor(boolean front) {
		return front ? frontLayer : backLayer;
	}

	/**
	 * By default this supplies no bubbles, which disables the bubble animation; overriding it
	 * supplies the image set.
	 */
	protected Bubble[] createBubbles() {
		return new Bubble[] {};
	}

	// Moves all active bubble views every 50 ms on their UI thread.
	private class RefreshThread extends Thread {
		/**
		 * The control methods set their flag and then notifyAll on lock, so a waiting run loop
		 * rechecks at once instead of waiting out its timeout.
		 */
		private Object lock = new Object();
		private boolean stopped = false;
		private boolean paused = false;

		public void pauseRefresh() {
			paused = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void resumeRefresh() {
			paused = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void terminate() {
			stopped = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		@Override
		public void run() {
			while (!stopped) {
				YunImageView[] views;
				// The list is copied under its lock so views can be added or removed while the
				// updates are posted.
				synchronized (activeViews) {
					views = activeViews.toArray(new YunImageView[] {});
				}
				for (final YunImageView v : views) {
					// update moves the view and may remove it from its parent, so it runs on the
					// UI thread through the view's parent.
					v.getViewGroup().post(new Runnable() {
						@Override
						public void run() {
							v.update();
						}
					});
				}
				try {
					synchronized (lock) {
						// While paused, the loop waits with no timeout until resumeRefresh or
						// terminate notifies. Otherwise the 50 ms timed wait is the tick. Any
						// exception, such as an interrupt, is swallowed and the loop continues.
						if (paused) {
							lock.wait();
						} else {
							lock.wait(50);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
