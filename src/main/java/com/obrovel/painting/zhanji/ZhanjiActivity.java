/*
 * Specialises PaopaoActivity through two overrides: getSoundIndex answers 1, and createBubbles
 * supplies three Bubble objects built from the yun1, yun2 and yun3 drawables with 3, 4 and 5.
 */
package com.obrovel.painting.zhanji;

import com.obrovel.painting.R;
import com.obrovel.painting.paopao.Bubble;
import com.obrovel.painting.paopao.PaopaoActivity;

/**
 * The fighter game: lightning creatures with their own music, and clouds drifting across both
 * bubble layers.
 */
public class ZhanjiActivity extends PaopaoActivity {

	@Override
	protected int getSoundIndex() {
		return 1;
	}

	@Override
	protected Bubble[] createBubbles() {
		return new Bubble[] {
				new Bubble(this, R.drawable.yun1, 3),
				new Bubble(this, R.drawable.yun2, 4),
				new Bubble(this, R.drawable.yun3, 5),
		};
	}
}
