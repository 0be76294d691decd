package com.obdelia;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Game view of mode 0; the engine draws on its surface, under the ad banner.
 */
public class BlastThrough extends SurfaceView {
	/**
	 * StartTest expects this class as rootLayout's second child after createGameView(0).
	 */
	public BlastThrough(Context context) {
		super(context);
	}
}
