/*
 * Turns touches on an overlay into key messages for a game: a virtual stick in the lower left and
 * buttons in the lower right. The constructor builds the stick images and buttons and sizes them
 * from the screen height, addKeyLayouts places them once, and onTouchEvent maps each pointer
 * either to the stick or to a button. The stick's offset becomes one of four or eight directions.
 * Changes go out as KeyEventMessage objects on the listener handler, with the old direction
 * released before the new one is pressed. Direction key codes and the held direction live in
 * static nested classes shared by every instance.
 */
package com.obdelia;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ahobo.wfight.R;

import java.util.ArrayList;
import java.util.List;

public final class Oncoming {
	/**
	 * Key codes the stick sends for each axis. The constructor overwrites them from layoutType, so
	 * all instances share the last assignment.
	 */
	static public final class KeyCodes {
		public static int left = KeyEvent.KEYCODE_DPAD_LEFT;
		public static int right = KeyEvent.KEYCODE_DPAD_RIGHT;
		public static int up = KeyEvent.KEYCODE_DPAD_UP;
		public static int down = KeyEvent.KEYCODE_DPAD_DOWN;
	}
	/**
	 * Direction codes: -1 none, 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-left,
	 * 7 down-right. previous is the direction whose keys are held; current is the one just
	 * computed.
	 */
	static public final class DirectionState {
		public static int previous = -1;
		public static int current = -1;
	}
	private final float PI = 3.1415927f;
	private FrameLayout container;

	/**
	 * 4 splits the stick into four directions and shows five images; 8 splits it into eight
	 * directions and uses all nine images.
	 */
	private int layoutMode = 4;
	
	/**
	 * 0 sends the arrow keys for directions; 1 sends W, A, S and D.
	 */
	private int layoutType = 0;
	/**
	 * When true, the stick is not placed at setup but appears under a new touch in the lower-left
	 * region, and is removed when that touch ends.
	 */
	private boolean dynamicStick = false;
	/**
	 * When false, touches outside the stick send their position instead of pressing buttons.
	 */
	private boolean keyLayoutEnabled = true;
	/**
	 * A stick deflection below this magnitude, on the -1..1 scale, counts as no direction.
	 */
	private final float deadZone = 0.2f;
	private final float directionThreshold = 0.6f;
	private final float centerZone = 0.2f;

	/**
	 * These sizes and margins are fractions of the screen height, the horizontal margins included.
	 */
	private final float stickRatio = 0.35f;
	private final float keyZone = 0.2f;
	private final float marginX = 0.03f;
	private final float marginY = 0.03F;

	private final float keyMarginX = 0.03f;
	private final float keyMarginY = 0.03f;
	public boolean initialized = false;
	/**
	 * True while a dynamic stick is on screen, which stops a second one from being placed.
	 */
	private boolean stickHeld = false;
	/**
	 * Screen rectangle of the stick, set by updateTouchArea; a pointer inside it drives the stick.
	 */
	Rect touchArea = new Rect();
	public List<KeyLayout> keyLayouts = new ArrayList<KeyLayout>();

	public KeyLayout keyOne;
	public KeyLayout keyTwo;
	public KeyLayout keyThree;
	public KeyLayout keyFour;
	public KeyLayout keyFive;

	public StickLayout centerStick;
	public StickLayout rightStick;
	public StickLayout leftStick;
	public StickLayout upStick;
	public StickLayout downStick;
	public StickLayout upRightStick;
	public StickLayout upLeftStick;
	public StickLayout downRightStick;
	public StickLayout downLeftStick;
	private int stickSize = 0;
	private int keySize = 0;
	/**
	 * stickPoint is the touch position kept within the area, stickCenter the rest position, and
	 * areaMin and areaMax the area's corners.
	 */
	private Point stickPoint = new Point();
	private Point stickCenter = new Point();
	private Point areaMin = new Point();
	private Point areaMax = new Point();

	/**
	 * Pointer currently driving the stick, or -1; a POINTER_UP with this id recenters the stick.
	 */
	private int activePointerId = -1;
	private int unusedPointerId = -1;
	/**
	 * Stick offset on each axis in -1..1, with y growing downward as screen y does. stickAngle is
	 * in degrees and stickMagnitude is the length of the offset.
	 */
	float stickX;
	float stickY;
	float stickAngle;
	float stickMagnitude;
	private int screenWidth;
	private int screenHeight;
	private GamepadSupported9.TimedHandler listener;

	/**
	 * Views are created here but added to the container only by addKeyLayouts or, for a dynamic
	 * stick, on touch. The screen size is read once, and all later layout uses these stored
	 * values.
	 */
	public Oncoming(Context context, FrameLayout layout, GamepadSupported9.TimedHandler listener) {
		this.container = layout;
		this.rightStick = new StickLayout(context, R.drawable.kright);
		this.leftStick = new StickLayout(context, R.drawable.kleft);
		this.upStick = new StickLayout(context, R.drawable.kup);
		this.downStick = new StickLayout(context, R.drawable.kdown);
		this.upRightStick = new StickLayout(context, R.drawable.kup_right);
		this.upLeftStick = new StickLayout(context, R.drawable.kup_left);
		this.downRightStick = new StickLayout(context, R.drawable.kdown_right);
		this.downLeftStick = new StickLayout(context, R.drawable.kdown_left);
		this.keyOne = new KeyLayout(context, KeyEvent.KEYCODE_A, R.drawable.ktouch0);
		this.keyTwo = new KeyLayout(context, KeyEvent.KEYCODE_S, R.drawable.ktouch1);
		this.keyThree = new KeyLayout(context, KeyEvent.KEYCODE_E, R.drawable.ktouch2);
		this.keyFour = new KeyLayout(context, KeyEvent.KEYCODE_S, R.drawable.ktouch3);
		this.keyFive = new KeyLayout(context, KeyEvent.KEYCODE_W, R.drawable.ktouch4);
		this.centerStick = new StickLayout(context, R.drawable.knone);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		this.listener = listener;
		// Example: a 720 px tall screen gives a 252 px stick and 144 px buttons.
		this.stickSize = (int) (this.screenHeight * this.stickRatio);
		this.keySize = (int) (this.screenHeight * this.keyZone);
		// Rewrites the shared static direction codes, so the newest instance's layoutType applies
		// to every instance.
		if (this.layoutType == 0) {
			KeyCodes.left = KeyEvent.KEYCODE_DPAD_LEFT;
			KeyCodes.right = KeyEvent.KEYCODE_DPAD_RIGHT;
			KeyCodes.up = KeyEvent.KEYCODE_DPAD_UP;
			KeyCodes.down = KeyEvent.KEYCODE_DPAD_DOWN;
		} else if (this.layoutType == 1) {
			KeyCodes.left = KeyEvent.KEYCODE_A;
			KeyCodes.right = KeyEvent.KEYCODE_D;
			KeyCodes.up = KeyEvent.KEYCODE_W;
			KeyCodes.down = KeyEvent.KEYCODE_S;
		}
		
	}	

	/**
	 * Adds the fixed stick (unless it is dynamic) and the first two buttons, stacked in the lower
	 * right. keyThree to keyFive are built but not added to keyLayouts here. Once initialized is
	 * set, later calls add nothing.
	 */
	public final void addKeyLayouts() {	
		if (!this.initialized) {					
			// Example at 720 px height: every margin is (int)(720 * 0.03) = 21 px.
			int leftMargin = (int) (this.screenHeight * this.marginX);
			int bottomMargin = (int) (this.screenHeight * this.marginY);
			int rightMargin = (int) (this.screenHeight * this.keyMarginX);
			int keyBottomMargin = (int) (this.screenHeight * this.keyMarginY);
			if (!this.dynamicStick) {
				addStickViews(leftMargin, bottomMargin);			
			}			
			this.container.addView(this.keyOne, bottomRightParams(this.keySize, this.keySize, rightMargin, keyBottomMargin));
			// Hit areas are computed in screen coordinates to mirror the layout params, and
			// onTouchEvent compares raw touch positions against them.
			this.keyOne.hitArea = bottomRightRect(rightMargin, keyBottomMargin);
			this.keyLayouts.add(this.keyOne);
			// keyTwo sits one margin above keyOne: its bottom margin is 2*21+144 = 186 px. On a
			// 720 px screen its hit area spans y 390..534, against 555..699 for keyOne.
			this.container.addView(this.keyTwo, bottomRightParams(this.keySize, this.keySize, rightMargin, (keyBottomMargin * 2) + this.keySize));
			this.keyTwo.hitArea = bottomRightRect(rightMargin, (keyBottomMargin * 2) + this.keySize);
			this.keyLayouts.add(this.keyTwo);
		}
		this.initialized = true;
	}

	/**
	 * Sets the stick's touch square and its center from the same bottom-left margins its views
	 * use. Example: height 720, size 252 and margins 21 give an area of x 21..273 by y 447..699,
	 * centered at (147, 573).
	 */
	private void updateTouchArea(int size, int stickLeftMargin, int stickBottomMargin) {
		
		this.touchArea.left = stickLeftMargin;
		this.touchArea.top = (this.screenHeight - size) - stickBottomMargin;
		this.touchArea.right = stickLeftMargin + size;
		this.touchArea.bottom = this.screenHeight - stickBottomMargin;
		this.areaMin.x = this.touchArea.left;
		this.areaMin.y = this.touchArea.top;
		this.areaMax.x = this.touchArea.right;
		this.areaMax.y = this.touchArea.bottom;
		this.stickCenter.x = this.touchArea.left + (size / 2);
		this.stickCenter.y = (this.screenHeight - (size / 2)) - stickBottomMargin;
	}

	/**
	 * Returns the keySize square whose right and bottom edges sit the given margins from the
	 * screen edges, matching bottomRightParams.
	 */
	private Rect bottomRightRect(int rightMargin, int bottomMargin) {
		Rect area = new Rect();
		area.left = (this.screenWidth - this.keySize) - rightMargin;
		area.top = (this.screenHeight - this.keySize) - bottomMargin;
		area.right = this.screenWidth - rightMargin;
		area.bottom = this.screenHeight - bottomMargin;
		return area;
	}

	// Releases the keys of a direction (0 up, 1 down, 2 left, 3 right, 4-7 diagonals).
	private void sendDirection(int direction) {
		// Releases are delayed 100 ms like presses, and a diagonal releases both of its axis keys;
		// -1 or any unknown value sends nothing.
		switch (direction) {
			case 0:
				new KeyEventMessage(0, 0, KeyCodes.up, 1, 1).sendDelayed(this.listener);
				return;
			case 1:
				new KeyEventMessage(0, 0, KeyCodes.down, 1, 1).sendDelayed(this.listener);
				return;
			case 2:
				new KeyEventMessage(0, 0, KeyCodes.left, 1, 1).sendDelayed(this.listener);
				return;
			case 3:
				new KeyEventMessage(0, 0, KeyCodes.right, 1, 1).sendDelayed(this.listener);
				return;
			case 4:
				new KeyEventMessage(0, 0, KeyCodes.left, 1, 1).sendDelayed(this.listener);
				new KeyEventMessage(0, 0, KeyCodes.up, 1, 1).sendDelayed(this.listener);
				return;
			case 5:
				new KeyEventMessage(0, 0, KeyCodes.right, 1, 1).sendDelayed(this.listener);
				new KeyEventMessage(0, 0, KeyCodes.up, 1, 1).sendDelayed(this.listener);
				return;
			case 6:
				new KeyEventMessage(0, 0, KeyCodes.left, 1, 1).sendDelayed(this.listener);
				new KeyEventMessage(0, 0, KeyCodes.down, 1, 1).sendDelayed(this.listener);
				return;
			case 7:
				new KeyEventMessage(0, 0, KeyCodes.right, 1, 1).sendDelayed(this.listener);
				new KeyEventMessage(0, 0, KeyCodes.down, 1, 1).sendDelayed(this.listener);
				return;
			default:
				return;
		}
	}

	/**
	 * Hides every stick image, then shows the one for the direction.
	 * -1 shows the centered image.
	 */
	private void showDirection(int direction) {
		// Hiding all nine first leaves exactly one image visible, or none for an unknown value.
		this.centerStick.setVisibility(View.INVISIBLE);
		this.downStick.setVisibility(View.INVISIBLE);
		this.upStick.setVisibility(View.INVISIBLE);
		this.rightStick.setVisibility(View.INVISIBLE);
		this.leftStick.setVisibility(View.INVISIBLE);
		this.downRightStick.setVisibility(View.INVISIBLE);
		this.upRightStick.setVisibility(View.INVISIBLE);
		this.downLeftStick.setVisibility(View.INVISIBLE);
		this.upLeftStick.setVisibility(View.INVISIBLE);
		switch (direction) {
			case -1:
				this.centerStick.setVisibility(View.VISIBLE);
				return;
			case 0:
				this.upStick.setVisibility(View.VISIBLE);
				return;
			case 1:
				this.downStick.setVisibility(View.VISIBLE);
				return;
			case 2:
				this.leftStick.setVisibility(View.VISIBLE);
				return;
			case 3:
				this.rightStick.setVisibility(View.VISIBLE);
				return;
			case 4:
				this.upLeftStick.setVisibility(View.VISIBLE);
				return;
			case 5:
				this.upRightStick.setVisibility(View.VISIBLE);
				return;
			case 6:
				this.downLeftStick.setVisibility(View.VISIBLE);
				return;
			case 7:
				this.downRightStick.setVisibility(View.VISIBLE);
				return;
			default:
				return;
		}
	}
	/**
	 * Removes the center and four axis images, the set that a dynamic four-way stick adds.
	 */
	private void removeStickViews() {
		this.container.removeView(this.centerStick);
		this.container.removeView(this.upStick);
		this.container.removeView(this.downStick);
		this.container.removeView(this.leftStick);
		this.container.removeView(this.rightStick);
	}

	/**
	 * Removes all nine images, the set that addStickViews adds.
	 */
	private void removeAllStickViews() {
		this.container.removeView(this.centerStick);
		this.container.removeView(this.upStick);
		this.container.removeView(this.downStick);
		this.container.removeView(this.leftStick);
		this.container.removeView(this.rightStick);
		this.container.removeView(this.upRightStick);
		this.container.removeView(this.downRightStick);
		this.container.removeView(this.upLeftStick);
		this.container.removeView(this.downLeftStick);
	}

	/**
	 * All nine images share one square at the given bottom-left margins, with only the center
	 * starting visible; the touch area is then moved to that square.
	 */
	private void addStickViews(int leftMargin, int bottomMargin) {
		this.container.addView(this.centerStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.container.addView(this.rightStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.rightStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.leftStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.leftStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.upStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.upStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.downStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.downStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.upRightStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.upRightStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.upLeftStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.upLeftStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.downRightStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.downRightStick.setVisibility(View.INVISIBLE);
		this.container.addView(this.downLeftStick, bottomLeftParams(this.stickSize, this.stickSize, leftMargin, bottomMargin));
		this.downLeftStick.setVisibility(View.INVISIBLE);
		updateTouchArea(this.stickSize, leftMargin, bottomMargin);
	}
	private static FrameLayout.LayoutParams bottomLeftParams(int width, int height, int leftMargin, int bottomMargin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = leftMargin;
		params.bottomMargin = bottomMargin;
		// Margins are measured from the bottom-left corner.
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		return params;
	}

	/**
	 * Anchored bottom-right, unlike bottomLeftParams; bottomRightRect gives the matching screen
	 * rectangle.
	 */
	private static FrameLayout.LayoutParams bottomRightParams(int width, int height, int rightMargin, int bottomMargin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.rightMargin = rightMargin;
		params.bottomMargin = bottomMargin;
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		return params;
	}

	/**
	 * Returns whether the overlay used the event. Up and cancel end everything; a pointer-up
	 * releases the stick or that pointer's button; any other action walks all pointers, and each
	 * one either drives the stick or presses a button.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
		// For POINTER_DOWN and POINTER_UP, the index bits name the pointer that changed; for other
		// actions they are 0, the first pointer.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerId;
		try {
			pointerId = event.getPointerId(pointerIndex);
		} catch (Error e) {
			pointerId = (event.getAction() & 8) >> 8;
		}
		// The last finger is up or the gesture is cancelled: center the stick, release the held
		// direction and every pressed key, and remove a dynamic stick.
		if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
			this.stickPoint.x = this.stickCenter.x;
			this.stickPoint.y = this.stickCenter.y;
			this.stickAngle = 0.0f;
			this.stickY = 0.0f;
			this.stickX = 0.0f;
			this.activePointerId = -1;
			showDirection(-1);
			// Releases the keys of the held direction before the state is cleared; with no
			// direction held, nothing is sent.
			sendDirection(DirectionState.current);
			DirectionState.previous = -1;
			DirectionState.current = -1;
			if (this.dynamicStick) {
				if (this.layoutMode == 4) {
					removeStickViews();
				} else if (this.layoutMode == 8) {
					removeAllStickViews();
				}
				this.stickHeld = false;
			}
			// Each button still held is released. With pressed set false, togglePressed sends the
			// up message (pressed value 1); it treats the field as the new touch state and then
			// inverts it.
			for (int i = 0; i < this.keyLayouts.size(); i++) {
				KeyLayout kl = this.keyLayouts.get(i);
				if (kl.pointerId != -1) {
					kl.pressed = false;
					kl.pointerId = -1;
					kl.togglePressed();
				}
			}
			return false;
		} else if (maskedAction == MotionEvent.ACTION_POINTER_UP && pointerId == this.activePointerId) {
			this.stickPoint.x = this.stickCenter.x;
			this.stickPoint.y = this.stickCenter.y;
			this.stickAngle = 0.0f;
			this.stickY = 0.0f;
			this.stickX = 0.0f;
			this.activePointerId = -1;
			showDirection(-1);
			sendDirection(DirectionState.current);
			DirectionState.previous = -1;
			DirectionState.current = -1;
			if (this.dynamicStick) {
				if (this.layoutMode == 4) {
					removeStickViews();
				} else if (this.layoutMode == 8) {
					removeAllStickViews();
				}
				this.stickHeld = false;
			}
			return true;
		} else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
			for (int i = 0; i < this.keyLayouts.size(); i++) {
				KeyLayout kl = this.keyLayouts.get(i);
				if (kl.pointerId == pointerId) {
					kl.pressed = false;
					kl.pointerId = -1;
					kl.togglePressed();
					return true;
				}
			}
			return false;
		} else {
			int x;
			int y;
			boolean keyPressed = false;
			boolean stickHandled = false;
			boolean centerHandled = false;

			// Every pointer is checked on each event, not just the one that changed, so a stick
			// finger updates the direction on ACTION_MOVE.
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pId = event.getPointerId(i);
				x = (int) event.getX(i);
				y = (int) event.getY(i);
				// A dynamic stick appears only for a new touch in the left fifth of the width and
				// below 40% of the height, when none is shown, centered on the finger. Example:
				// height 720, size 252, a touch at (200, 500) gives a left margin of 74 and a
				// bottom margin of 94.
				if ((maskedAction == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_POINTER_DOWN) && x < this.screenWidth * 0.2f
						&& y > this.screenHeight * 0.39999998f && this.dynamicStick
						&& !this.stickHeld) {
					this.stickHeld = true;
					// Four-way mode adds only the center and axis images, and the center stays
					// hidden while the stick is dynamic.
					if (this.layoutMode == 4) {
						int _stickLeftMargin = x - (this.stickSize / 2);
						int _stickBottomMargin = (this.screenHeight - y) - (this.stickSize / 2);
						this.container.addView(this.centerStick, bottomLeftParams(this.stickSize, this.stickSize, _stickLeftMargin, _stickBottomMargin));
						if (this.dynamicStick) {
							this.centerStick.setVisibility(View.INVISIBLE);
						}
						this.container.addView(this.rightStick, bottomLeftParams(this.stickSize, this.stickSize, _stickLeftMargin, _stickBottomMargin));
						this.rightStick.setVisibility(View.INVISIBLE);
						this.container.addView(this.leftStick, bottomLeftParams(this.stickSize, this.stickSize, _stickLeftMargin, _stickBottomMargin));
						this.leftStick.setVisibility(View.INVISIBLE);
						this.container.addView(this.upStick, bottomLeftParams(this.stickSize, this.stickSize, _stickLeftMargin, _stickBottomMargin));
						this.upStick.setVisibility(View.INVISIBLE);
						this.container.addView(this.downStick, bottomLeftParams(this.stickSize, this.stickSize, _stickLeftMargin, _stickBottomMargin));
						this.downStick.setVisibility(View.INVISIBLE);
						updateTouchArea(this.stickSize, _stickLeftMargin, _stickBottomMargin);
					} else if (this.layoutMode == 8) {
						int _stickLeftMargin = x - (this.stickSize / 2);
						int _stickBottomMargin = (this.screenHeight - y) - (this.stickSize / 2);
						addStickViews(_stickLeftMargin, _stickBottomMargin);
					}
				}
				// The stick check runs before the button checks, so the finger that just placed a
				// dynamic stick drives it at once; the last pointer inside the area takes the
				// stick.
				if (this.touchArea.contains(x, y)) {
					this.activePointerId = pId;
					this.stickPoint.x = x;
					this.stickPoint.y = y;
					// keep the stick point inside the touch area
					if (this.stickPoint.x > this.areaMax.x) {
						this.stickPoint.x = this.areaMax.x;
					}
					if (this.stickPoint.x < this.areaMin.x) {
						this.stickPoint.x = this.areaMin.x;
					}
					if (this.stickPoint.y > this.areaMax.y) {
						this.stickPoint.y = this.areaMax.y;
					}
					if (this.stickPoint.y < this.areaMin.y) {
						this.stickPoint.y = this.areaMin.y;
					}
					// offsets from the center, scaled to -1..1
					if (this.stickPoint.x == this.stickCenter.x) {
						this.stickX = 0.0f;
					} else if (this.stickPoint.x >= this.stickCenter.x) {
						// Each half is scaled on its own so both edges reach ±1. Example: area
						// 21..273 with center 147: x 210 gives 63/126 = 0.5, and x 84 gives 63/126
						// - 1 = -0.5.
						this.stickX = ((float) (this.stickPoint.x - this.stickCenter.x)) / (this.areaMax.x - this.stickCenter.x);
					} else {
						this.stickX = ((float) (this.stickPoint.x - this.areaMin.x)) / (this.stickCenter.x - this.areaMin.x) - 1.0f;
					}
					if (this.stickPoint.y == this.stickCenter.y) {
						this.stickY = 0.0f;
					} else if (this.stickPoint.y >= this.stickCenter.y) {
						this.stickY = ((float) (this.stickPoint.y - this.stickCenter.y)) / (this.areaMax.y - this.stickCenter.y);
					} else {
						this.stickY = ((float) (this.stickPoint.y - this.areaMin.y)) / (this.stickCenter.y - this.areaMin.y) - 1.0f;
					}
					// The angle is measured from straight down: 0 down, 90 right, 180 up, 270
					// left. Example: stickX -1 and stickY -1 give atan(1) = 45, then -45, then
					// -225, so 225, which is up-left. With stickX 0 the division gives ±infinity,
					// and atan gives ±90, so the result is still down or up. At the exact center,
					// the magnitude check below ignores the angle.
					this.stickAngle = ((float) Math.atan(this.stickY / this.stickX)) * 180.0f / this.PI;
					this.stickAngle -= 90.0f;
					if (this.stickX < 0.0f) {
						this.stickAngle -= 180.0f;
					}
					this.stickAngle = Math.abs(this.stickAngle);
					this.stickMagnitude = (float) Math.sqrt((this.stickX * this.stickX) + (this.stickY * this.stickY));
					// A magnitude of 0.2 or more is needed for any direction.
					if (this.stickMagnitude < this.deadZone) {
						DirectionState.current = -1;
					} else if (this.layoutMode == 4) {
						// Four 90-degree sectors centered on down, right, up and left.
						if (this.stickAngle >= 315.0f || this.stickAngle < 45.0f) {
							DirectionState.current = 1;
						} else if (this.stickAngle >= 45.0f && this.stickAngle < 135.0f) {
							DirectionState.current = 3;
						} else if (this.stickAngle >= 135.0f && this.stickAngle < 225.0f) {
							DirectionState.current = 0;
						} else if (this.stickAngle >= 225.0f && this.stickAngle < 315.0f) {
							DirectionState.current = 2;
						}
					} else if (this.layoutMode == 8) {
						// Axis sectors are 60 degrees wide and diagonal sectors 30; for example,
						// 45 degrees is down-right (7) and 225 is up-left (4).
						if (this.stickAngle >= 330.0f || this.stickAngle < 30.0f) {
							DirectionState.current = 1;
						} else if (this.stickAngle >= 30.0f && this.stickAngle < 60.0f) {
							DirectionState.current = 7;
						} else if (this.stickAngle >= 60.0f && this.stickAngle < 120.0f) {
							DirectionState.current = 3;
						} else if (this.stickAngle >= 120.0f && this.stickAngle < 150.0f) {
							DirectionState.current = 5;
						} else if (this.stickAngle >= 150.0f && this.stickAngle < 210.0f) {
							DirectionState.current = 0;
						} else if (this.stickAngle >= 210.0f && this.stickAngle < 240.0f) {
							DirectionState.current = 4;
						} else if (this.stickAngle >= 240.0f && this.stickAngle < 300.0f) {
							DirectionState.current = 2;
						} else if (this.stickAngle >= 300.0f && this.stickAngle < 330.0f) {
							DirectionState.current = 6;
						}
					}
					// Messages go out only on a change: the old direction's keys are released,
					// then the new direction's keys are pressed with pressed value 0, each 100 ms
					// later. Moving from up to up-left releases up, then presses left and up.
					if (DirectionState.previous != DirectionState.current) {
						sendDirection(DirectionState.previous);
						switch (DirectionState.current) {
							case 0:
								new KeyEventMessage(0, 0, KeyCodes.up, 1, 0).sendDelayed(this.listener);
								break;
							case 1:
								new KeyEventMessage(0, 0, KeyCodes.down, 1, 0).sendDelayed(this.listener);
								break;
							case 2:
								new KeyEventMessage(0, 0, KeyCodes.left, 1, 0).sendDelayed(this.listener);
								break;
							case 3:
								new KeyEventMessage(0, 0, KeyCodes.right, 1, 0).sendDelayed(this.listener);
								break;
							case 4:
								new KeyEventMessage(0, 0, KeyCodes.left, 1, 0).sendDelayed(this.listener);
								new KeyEventMessage(0, 0, KeyCodes.up, 1, 0).sendDelayed(this.listener);
								break;
							case 5:
								new KeyEventMessage(0, 0, KeyCodes.right, 1, 0).sendDelayed(this.listener);
								new KeyEventMessage(0, 0, KeyCodes.up, 1, 0).sendDelayed(this.listener);
								break;
							case 6:
								new KeyEventMessage(0, 0, KeyCodes.left, 1, 0).sendDelayed(this.listener);
								new KeyEventMessage(0, 0, KeyCodes.down, 1, 0).sendDelayed(this.listener);
								break;
							case 7:
								new KeyEventMessage(0, 0, KeyCodes.right, 1, 0).sendDelayed(this.listener);
								new KeyEventMessage(0, 0, KeyCodes.down, 1, 0).sendDelayed(this.listener);
								break;
						}
					}
					// previous now records the held direction, both for the next comparison and
					// for the release when the finger lifts.
					DirectionState.previous = DirectionState.current;
					showDirection(DirectionState.current);
					stickHandled = true;
				} else if (maskedAction == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
					if (this.keyLayoutEnabled) {
						for (int j = 0; j < this.keyLayouts.size(); j++) {
							KeyLayout kl = this.keyLayouts.get(j);
							// All pointers are walked on each down event, so the pointerId check
							// keeps a button that is already held from being pressed again.
							if (kl.hitArea.contains(x, y) && kl.pointerId == -1) {
								kl.pressed = true;
								kl.pointerId = pId;
								kl.togglePressed();
								keyPressed = true;
							}
						}
					} else {
						// With buttons disabled, the touch position goes out with action 0, which
						// sendAtFront posts as code 4 at the front of the queue.
						new KeyEventMessage(x, y, 0, 0, 0).sendAtFront(this.listener);
						centerHandled = true;
					}
				}
			}
			return (stickHandled || keyPressed) || centerHandled;
		}
	}

	/**
	 * A view that shows one stick image as its background; its visibility decides which direction
	 * image appears.
	 */
	public class StickLayout extends FrameLayout {
		private int resId = -1;
		private int pointerId = -1;

		public StickLayout(Context context, int resId) {
			super(context);
			this.resId = resId;
			setBackgroundResource(resId);
		}
	}
	/**
	 * A button view bound to one key code. pressed and pointerId record the touch holding it, and
	 * hitArea holds its screen rectangle.
	 */
	public class KeyLayout extends FrameLayout {
		private int resId = -1;
		private int keyCode = -1;
		private boolean pressed = false;
		private int pointerId = -1;
		private Rect hitArea = new Rect();

		public KeyLayout(Context context, int keyCode, int resId) {
			super(context);
			this.resId = resId;
			this.keyCode = keyCode;
			setBackgroundResource(resId);
		}

		/**
		 * Callers set pressed to the new touch state first. True grows the view by 4 px and sends
		 * the key with pressed value 0; false shrinks it by 4 px and sends pressed value 1. The
		 * field is then inverted, and a down followed by an up leaves the size unchanged. hitArea
		 * never changes.
		 */
		public final void togglePressed() {
			if (this.pressed) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				params.width += 4;
				params.height += 4;
				setLayoutParams(params);
				new KeyEventMessage(0, 0, this.keyCode, 1, 0).sendAtFront(Oncoming.this.listener);
				this.pressed = false;
				return;
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			params.width -= 4;
			params.height -= 4;
			setLayoutParams(params);
			new KeyEventMessage(0, 0, this.keyCode, 1, 1).sendAtFront(Oncoming.this.listener);
			this.pressed = true;
		}
	}
}
