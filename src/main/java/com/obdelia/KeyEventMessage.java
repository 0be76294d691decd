/*
 * Carries an input event (position, key code, action, pressed value) to a Handler as a Message
 * object, either at the front of the queue or after a 100 ms delay.
 */
package com.obdelia;

import android.os.Handler;

final class KeyEventMessage {
	public int action;
	public int keyCode;
	public int pressed;
	public int x;
	public int y;

	public KeyEventMessage(int posX, int posY, int keyCode, int action, int pressed) {
		this.x = posX;
		this.y = posY;
		this.keyCode = keyCode;
		this.action = action;
		this.pressed = pressed;
	}

	/**
	 * Actions 0 and 2 post code 4 and action 1 posts code 2; any other action posts nothing.
	 */
	public final void sendAtFront(Handler handler) {
		if (this.action == 0) {
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(4, this));
		} else if (1 == this.action) {
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2, this));
		} else if (2 == this.action) {
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(4, this));
		}
	}

	public final void sendDelayed(Handler handler) {
		handler.sendMessageDelayed(handler.obtainMessage(2, this), 100L);
	}
}
