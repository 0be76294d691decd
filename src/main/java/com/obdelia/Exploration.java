package com.obdelia;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Game view of every other mode; the engine draws on its surface, under the ad banner.
 */
public class Exploration extends SurfaceView {
	/**
	 * createGameView(1) attaches this view to rootLayout; StartTest checks that its parent is
	 * rootLayout.
	 */
	public Exploration(Context context) {
		super(context);
	}
}
