/*
 * Holds one bubble image, decoded once from a resource id, and its step: the pixels a spawned view
 * moves on each refresh tick. The spawner applies the sign.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class Bubble {
	public BitmapDrawable drawable;
	public int step;
	public Bubble(Context context, int resId, int step) {
		drawable = new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), resId));
		this.step = step;
	}
}
