/*
 * Provides the on-screen pad for multiplayer mode. The constructor builds six KeyLayout buttons
 * (four directions and two touch keys) and keeps the root layout, the screen width and the shared
 * TimedHandler. handleTouch hit-tests pointer downs against keyLayouts and releases held keys on
 * pointer up, up or cancel. Every press and release goes through KeyLayout.animatePress, which
 * resizes the button and posts a KeyEventMessage to the handler. The activity's gesture code reads
 * the static touchSource and handedness flags.
 */
package com.obdelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ahobo.wfight.R;

import java.util.ArrayList;
import java.util.List;

public final class Multiplayer
{

	/**
	 * 正常的键盘上的一个按钮宽度
	 */
	private final int keyWidth = 160;

	/**
	 * 正常的键盘上的一个按钮的高度
	 */
	private final int keyHeight = 160;

	/**
	 * 按键间距
	 */
	private final int keyMargin = 30;

	/**
	 * 屏幕宽度
	 */
	private int displayWidth;
	
	/**
	 * 按键所在的布局
	 */
	private FrameLayout container;

	/**
	 * 按键布局列表
	 */
	public List<KeyLayout> keyLayouts = new ArrayList<KeyLayout>();

	/**
	 * 定向键
	 */
	private KeyLayout leftKey;
	private KeyLayout rightKey;
	private KeyLayout upKey;
	private KeyLayout downKey;

	/**
	 * 触摸键 0 和 1
	 */
	private KeyLayout touch0Key;
	private KeyLayout touch1Key;

	/**
	 * 触摸状态
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastDistance = 0;

	/**
	 * 接收按键消息的处理程序
	 */
	private GamepadSupported9.TimedHandler handler = null;

	/**
	 * 按下状态的缩放比例
	 */
	private final float pressScale = 2.5F;

	/**
	 * 锁定标志
	 */
	private boolean locked = false;

	/**
	 * 活动指针标识
	 */
	private int activePointer = 0;

	/**
	 * 触摸事件附带的键码
	 */
	public static int touchSource = 0;

	/**
	 * 布尔值，保证初始化只进行一次
	 */
	public boolean started = false;

	/**
	 * 用户的左右手设置
	 */
	public static boolean leftHanded = false;
	public static boolean rightHanded = false;

	/**
	 * 构造函数
	 */
	public Multiplayer(Context context, FrameLayout layout, GamepadSupported9.TimedHandler timedHandler) {
		this.container = layout;

		// 创建方向键和触摸键
		rightKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.kright);
		// The keys get their key codes and images here but are not added to the container or to
		// keyLayouts.
		leftKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_LEFT, R.drawable.kleft);
		upKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_UP, R.drawable.kup);
		downKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.kdown);
		touch0Key = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_UP, R.drawable.ktouch0);
		touch1Key = new KeyLayout(context, KeyEvent.KEYCODE_Z, R.drawable.ktouch1);

		// 获取设备的显示宽度
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = windowManager.getDefaultDisplay().getWidth();

		handler = timedHandler;
	}

	/**
	 * 初始化按键布局
	 */
	public final void start() {
		// Guarded by started, so repeated calls, such as each code 100 message, leave the list
		// alone; the first call empties keyLayouts and lets onTouchEvent start routing touches
		// here.
		if (!started) {
			keyLayouts.clear();

			started = true;
		}
	}

	/**
	 * 处理触摸事件
	 */
	@SuppressLint("NewApi")
	public final boolean handleTouch(MotionEvent motionEvent) {
		boolean returnValue = false;

		// On these pointer actions the bits above 8 hold the pointer index, and an index out of
		// range ignores the event. pointerId stores the id of the pointer at this index.
		int actionPointer = motionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		if (actionPointer < motionEvent.getPointerCount()) {
			int pointerId = motionEvent.getPointerId(actionPointer);
			switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:

					int touchX = (int) motionEvent.getX(actionPointer);
					int touchY = (int) motionEvent.getY(actionPointer);

					// Edges are exclusive and the first hit wins. A touch whose x equals a key's
					// left edge misses that key, and where keys overlap only the earlier one in
					// the list is pressed.
					for (int count = 0; count < keyLayouts.size(); count++) {
						KeyLayout layout = keyLayouts.get(count);

						if ((touchX > layout.getLeft())
								&& (touchX < layout.getRight())
								&& (touchY > layout.getTop())
								&& (touchY < layout.getBottom())) {
							// setClick(true) followed by animatePress adds 4 to the key's width
							// and height and posts a press (last argument 0) with action 1.
							layout.setClick(true);
							layout.downX = touchX;
							layout.downY = touchY;
							// Recording the pointer id lets ACTION_POINTER_UP release only the key
							// this finger pressed.
							layout.pointerId = pointerId;
							layout.animatePress();
							returnValue = true;
							break;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					for (int count = 0; count < keyLayouts.size(); count++) {
						KeyLayout layout = keyLayouts.get(count);

						// When the last finger lifts or the gesture is cancelled, every key still
						// holding a pointer is released.
						if (layout.pointerId != -1) {
							layout.setClick(false);
							layout.animatePress();
							layout.pointerId = -1;

							returnValue = true;
						}
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:

					for (int count = 0; count < keyLayouts.size(); count++) {
						KeyLayout layout = keyLayouts.get(count);

						// Releases only the first key held by this pointer. A finger lifted from
						// no key leaves returnValue false.
						if (layout.pointerId == pointerId) {
							layout.setClick(false);
							layout.animatePress();
							layout.pointerId = -1;

							returnValue = true;
							break;
						}
					}
					break;
			}
		}

		return returnValue;
	}
	
	/**
	 * 单个按键的布局
	 */
	public class KeyLayout extends FrameLayout {
		private boolean pressed = false;
		public int keyCode = -1;
		public int backgroundRes = -1;
		/**
		 * -1 means the key is not held; handleTouch sets it on press and resets it on release.
		 */
		public int pointerId = -1;
		public float downX;
		public float downY;

		public KeyLayout(Context context, int keyCode, int backgroundRes) {
			super(context);

			this.keyCode = keyCode;
			this.backgroundRes = backgroundRes;
			this.setBackgroundResource(backgroundRes);
		}

		public void setClick(boolean v) {
			this.pressed = v;
		}

		public final void animatePress() {
			// Reads the flag that setClick just set and then inverts it, so callers must set it
			// right before each call. The layout params must already be FrameLayout params from a
			// parent FrameLayout, or the cast fails. A press adds 4 to width and height and a
			// release subtracts 4, so a matched press and release restore the original size.
			if (this.pressed) {
				LayoutParams newParams = (LayoutParams) getLayoutParams();
				newParams.width += 4;
				newParams.height += 4;
				this.setLayoutParams(newParams);
				new KeyEventMessage(0, 0, this.keyCode,
						1, 0).sendAtFront(handler);
				pressed = false;
			} else {
				LayoutParams newParams = (LayoutParams) getLayoutParams();
				newParams.width -= 4;
				newParams.height -= 4;
				this.setLayoutParams(newParams);
				new KeyEventMessage(0, 0, this.keyCode,
						1, 1).sendAtFront(handler);
				pressed = true;
			}
		}
	}
}
