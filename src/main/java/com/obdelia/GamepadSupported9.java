/*
 * Hosts the game. onCreate builds an exit dialog, reads numeric ad settings, sets up an AdMob
 * banner and interstitial plus Chartboost, and passes the screen size and a TimedHandler to l
 * before picking a startup ad. A touch goes first to the active key layout (Multiplayer or
 * Oncoming) and otherwise through a GestureDetector; each path becomes a KeyEventMessage posted to
 * the shared TimedHandler, which unpacks it for l. Ads are requested at startup, from the static
 * messageHandler and from the back key. The back key only sets exitRequested, and the exit dialog
 * appears when an ad callback later sees that flag and clears it. Most fields are static, so a new
 * activity instance overwrites what the previous one set.
 */
package com.obdelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ahobo.wfight.R;
import com.chartboost.sdk.a_2;
import com.cocos2dx.lib.l;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class GamepadSupported9 extends Activity implements GestureDetector.OnGestureListener, AdListener {

	
	// ~~~ Static fields
	
	/**
	 * 当前活动实例
	 */
	public static GamepadSupported9 instance;

	/**
	 * 游戏的定时处理程序
	 */
	public static TimedHandler timedHandler;

	/**
	 * BlastThrough 游戏视图
	 */
	public static BlastThrough blastView;

	/**
	 * Exploration 游戏视图
	 */
	public static Exploration explorationView;

	/**
	 * 广告视图
	 */
	public static AdView adView = null;

	/**
	 * 该游戏的文件存储路径
	 */
	public static String filesPath;
	
	/**
	 * 安卓系统的SDK版本
	 */
	public static int sdkVersion;
	
	/**
	 * 标志多人模式
	 */
	private static boolean isMultiplayer = false;

	/**
	 * 游戏中途显示哪种广告
	 */
	private static int middleAction = 0;

	/**
	 * 中途广告的显示概率
	 */
	private static int middleProChance = 10;

	/**
	 * 多人模式的按键布局
	 */
	public static Multiplayer multiplayer = null;

	/**
	 * 非多人模式下的按键布局
	 */
	public static Oncoming oncoming = null;

	/**
	 * Chartboost 服务
	 */
	public static a_2 chartboost = null;

	// ~~~ Constants
	
	/**
	 * 横幅广告在屏幕上的位置
	 */
	private final int gravity = Gravity.RIGHT | Gravity.TOP;

	/**
	 * AdMob 横幅广告 ID
	 */
	private final String bannerAdId = "YOUR_ADMOB_BANNER_ID";

	/**
	 * AdMob 插页广告 ID
	 */
	private final String interstitialAdId = "YOUR_ADMOB_INTERSTITIAL_ID";

	/**
	 * Chartboost 应用 ID
	 */
	private final String chartboostAppId = "YOUR_CHARTBOOST_APP_ID";

	/**
	 * Chartboost 应用签名
	 */
	private final String chartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	// ~~~ Custom variables
	
	/**
	 * X 轴缩放比例
	 */
	private float scaleX = 1;

	/**
	 * Y 轴缩放比例
	 */
	private float scaleY = 1;

	/**
	 * 设计宽度
	 */
	private float designWidth = 0;

	/**
	 * 设计高度
	 */
	private float designHeight = 0;
	
	/**
	 * Passed as the last argument of l.i in onCreate and stays 0 within this class.
	 */
	private float touchScale = 0;

	/**
	 * 是否发送滚动事件
	 */
	private boolean scrollEnabled = true;

	/**
	 * 中途广告的默认显示概率
	 */
	private final int defaultProChance = 20;

	/**
	 * 启动时显示哪种广告
	 */
	private int startAction = 0;

	/**
	 * 按返回键时显示哪种广告
	 */
	private int endAction = 2;

	/**
	 * 在线参数 start 的值
	 */
	private int startSetting = 0;

	/**
	 * 在线参数 middle 的值
	 */
	private int middleSetting = 0;

	/**
	 * 在线参数 end 的值
	 */
	private int endSetting = 2;

	/**
	 * 根框架布局
	 */
	public FrameLayout rootLayout = null;

	/**
	 * 退出对话框中的图标
	 */
	private ImageView iconView;

	/**
	 * Chartboost 事件监听
	 */
	public com.chartboost.sdk.b chartboostListener = new com.chartboost.sdk.b() {
		@Override
		public void e() {
			// Clearing exitRequested before showing means one back-key request opens the dialog at
			// most once, even if several of these callbacks (e, d, h, g) fire for it.
			if(exitRequested) {
				exitRequested = false;
				showExitDialog();
			}
		}
		
		@Override
		public void d() {
			if(exitRequested) {
				exitRequested = false;
				showExitDialog();
			}
		}
		
		@Override
		public void c() {
			// Callbacks c and f request a fresh AdMob interstitial, which onReceiveAd shows as
			// soon as it loads.
			loadInterstitial();
		}
		
		@Override
		public void h() {
			if(exitRequested) {
				exitRequested = false;
				showExitDialog();
			}
		}
		
		@Override
		public void g() {
			if(exitRequested) {
				exitRequested = false;
				showExitDialog();
			}
		}
		
		@Override
		public void f() {
			loadInterstitial();
		}
	};

	/**
	 * 对话框构建
	 */
	private AlertDialog.Builder dialogBuilder;

	/**
	 * 是否已请求退出
	 */
	private static boolean exitRequested = false;

	/**
	 * 处理来自游戏的消息：初始化按键布局或显示广告
	 */
	public static Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 100 drives whichever key layout matches isMultiplayer, and does nothing if
			// createGameView has not built that layout yet.
			if (msg.what == 100) {
				if (isMultiplayer) {
					if (multiplayer != null) {
						multiplayer.start();
					}
				} else {
					if (oncoming != null) { 
						oncoming.addKeyLayouts();
					}
				}
			} else if (msg.what == 101) {
				showChartboostAd();
			} else if (msg.what == 102) {
				// index runs from 0 to 100 inclusive, so the ad runs for middleProChance + 1 of
				// 101 values. With the default of 20 that is 21/101, about 21%; a negative chance
				// never fires, and 100 or more always does.
				int index = (int) (Math.random() * 101.0D);
				if (index <= middleProChance) {
					loadInterstitial();
				}
			} else if ((msg.what > 0) && (msg.what < 100)) {
				int index = (int) (Math.random() * 101.0D);
				if (index <= middleProChance) {
					if (middleAction == 0) {
						loadInterstitial();
					} else if (middleAction == 1) {
						showChartboostInterstitial();
					} else if (middleAction == 2) {
						showChartboostAd();
					}
				}
			}
		}
	};

	/**
	 * AdMob 插页广告
	 */
	private static InterstitialAd interstitialAd = null;

	/**
	 * 退出对话框
	 */
	static AlertDialog exitDialog = null;
	
	// ~~~ Activity methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 自制退出游戏对话框
		iconView = new ImageView(this);
		iconView.setImageResource(R.drawable.icon);
		dialogBuilder = new AlertDialog.Builder(this);
		// exitDialog is static and rebuilt on every onCreate, so the static helpers show the
		// dialog of the most recently created activity.
		exitDialog = dialogBuilder.setMessage("Quit this game?")
				.setView(iconView)
				.setPositiveButton("More", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface d, int i) {
						// More shows a Chartboost ad and closes the dialog without leaving the
						// game.
						GamepadSupported9.showChartboostAd();
						GamepadSupported9.exitDialog.dismiss();
					}})
					.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface d, int i) {
							GamepadSupported9.loadInterstitial();
							GamepadSupported9.this.finish();
							l.o();
							GamepadSupported9.exitDialog.dismiss();
						}})
						.setNeutralButton("No", new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface d, int i) {
								GamepadSupported9.exitDialog.dismiss();
							}})
							.create();
		
		com.umeng.a.a_2.c(this);
		
		// 保存全局信息
		instance = this;
		// Stored in statics so they can be read without an activity reference.
		filesPath = getFilesDir().getAbsolutePath();
		sdkVersion = Build.VERSION.SDK_INT;
		
		// 框架布局
		rootLayout = new FrameLayout(this);

		// 手势检测函数
		gestureDetector = new GestureDetector(getBaseContext(), this);

		// 获取屏幕尺寸
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// 游戏时间处理
		l.m = timedHandler = new TimedHandler();

		// 供 l 使用的活动引用
		l.ca = this;
		
		// 按设计尺寸计算缩放比例
		if ((scaleX != 1) && (scaleY != 1)) {
			scaleX = (designWidth / metrics.widthPixels);
			scaleY = (designHeight / metrics.heightPixels);
		}
		
		// 初始化游戏
		l.i(getApplicationContext(), metrics.widthPixels,
				metrics.heightPixels, scaleX, scaleY, touchScale);

		// 读取在线参数中的广告设置
		String action = com.umeng.a.a_2.a(this, "start");
		// A missing or blank setting falls back to its default: start and middle use 0 (AdMob
		// interstitial), end uses 2 (Chartboost ad), and middle_pro uses defaultProChance, 20.
		startSetting = parseIntSetting(action, 0);
		action = com.umeng.a.a_2.a(this, "middle");
		middleSetting = parseIntSetting(action, 0);
		action = com.umeng.a.a_2.a(this, "end");
		endSetting = parseIntSetting(action, 2);
		action = com.umeng.a.a_2.a(this, "middle_pro");
		middleProChance = parseIntSetting(action, defaultProChance);

		// 根据设置选择要显示的广告
		if (startSetting == 1) {
			startAction = 1;
		} else if (startSetting == 0) {
			startAction = 0;
		} else if (startSetting == 2) {
			startAction = 2;
		}

		if (middleSetting == 1) {
			middleAction = 1;
		} else if (middleSetting == 0) {
			middleAction = 0;
		} else if (middleSetting == 2) {
			middleAction = 2;
		}

		if (endSetting == 1) {
			endAction = 1;
		} else if (endSetting == 0) {
			endAction = 0;
		} else if (endSetting == 2) {
			endAction = 2;
		}

		// 插页广告初始化
		interstitialAd = new InterstitialAd(this, interstitialAdId);
		interstitialAd.setAdListener(this);
		
		// banner 广告初始化
		adView = new AdView(this, AdSize.BANNER, bannerAdId);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the top right. setAlpha exists only from Honeycomb (API 11), so on
		// older devices the banner stays opaque.
		adParams.gravity = gravity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adView.setAlpha(0.8F);
		}

		// 将广告添加到根布局
		rootLayout.addView(adView, adParams);

		// 初始化 Chartboost
		chartboost = a_2.a();
		chartboost.a(this, chartboostAppId,
				chartboostSignature, chartboostListener);
		chartboost.b();
		chartboost.j();
		chartboost.h();

		// 显示启动广告
		if (startAction == 0) {
			loadInterstitial();
		} else if (startAction == 1) { 
			showChartboostInterstitial();
		} else if (startAction == 2) {
			showChartboostAd();
		}
	}

	/**
	 * 文本到整数分析
	 * 
	 * @param text 文本变量
	 * @param def 默认整数运行
	 * @return 返回解析后的值，文本为空时返回默认值
	 */
	private static int parseIntSetting(String text, int def) {
		// Blank after trimming counts as missing. For example, " 35 " gives 35, while null or ""
		// gives def; text that is not an integer throws NumberFormatException up to the caller,
		// onCreate.
		if (text != null) {
			text = text.trim();
			if (text.length() != 0) {
				def = Integer.parseInt(text);
			}
		}
		return def;
	}

	/**
	 * 加载插页式广告
	 */
	public static void loadInterstitial() {
		// Loading doubles as showing, because onReceiveAd displays the ad once it arrives.
		// interstitialAd is created in onCreate, so this must not run before that.
		interstitialAd.loadAd(new AdRequest());
	}
	
	// AdMob 广告监听
	@Override
	public void onReceiveAd(Ad ad) {
		if (interstitialAd.isReady()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// An exit via the back key continues here when the AdMob interstitial is closed. Clearing
		// the flag first stops a later dismissal from reopening the dialog.
		if (exitRequested) {
			exitRequested = false;
			exitDialog.show();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// A failed AdMob load, whether at startup, mid-game or on exit, falls back to a Chartboost
		// interstitial.
		showChartboostInterstitial();
	}
	
	@Override
	public void onLeaveApplication(Ad ad) {}
	
	@Override
	public void onPresentScreen(Ad ad) {}
	
	/**
	 * 显示插屏广告
	 */
	private static void showChartboostInterstitial() {
		// chartboost is null until onCreate sets it, and in that case the request is skipped.
		if (chartboost != null) {
			chartboost.i();
		}
	}

	/**
	 * 显示广告
	 */
	public static void showChartboostAd() {
		if (chartboost != null) {
			chartboost.k();
		}
	}

	/**
	 * 游戏主体
	 * 
	 * @param gameMode 视图模式
	 */
	public final void createGameView(int gameMode) {
		// Mode 0 builds BlastThrough and any other value builds Exploration. Either view is added
		// to rootLayout after the banner, so the FrameLayout draws it above the banner.
		if (gameMode == 0) {
			blastView = new BlastThrough(this);
			rootLayout.addView(blastView);
		} else {
			explorationView = new Exploration(this);
			rootLayout.addView(explorationView);
		}

		setContentView(rootLayout);

		// 根据模式创建按键布局
		if (isMultiplayer) {
			multiplayer = new Multiplayer(this, rootLayout, timedHandler);
		} else {
			oncoming = new Oncoming(this, rootLayout, timedHandler);
		}
		
		oncoming.addKeyLayouts();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart, onStop and onDestroy each hand this activity to Chartboost, and each skips the
		// call while chartboost is null.
		if (chartboost != null) {
			chartboost.a(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (chartboost != null) {
			chartboost.c(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		l.h();
		com.umeng.a.a_2.a(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		l.j();
		com.umeng.a.a_2.b(this);
	}
	
	@Override
	protected void onDestroy() {
		if (chartboost != null) {
			chartboost.e(this);
		}
		// The static banner is destroyed with the activity that made it, as a newer activity may
		// already hold its own; the next onCreate makes a new one.
		if (adView != null && adView.getContext() == this) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	static void showExitDialog() {
		// Called from the Chartboost listener. exitDialog is set in onCreate, so calling this
		// earlier fails on null.
		exitDialog.show();
	}
	
	/**
	 * 按键按下事件处理
	 * 
	 * @param keyCode 按钮
	 * @param event 事件
	 * @return 正常返回值
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key is always consumed and never exits directly. It flags the request and
			// shows the ad chosen by endAction, and the dialog opens only when an ad callback
			// later sees the flag. If no callback runs, for example because chartboost is null, no
			// dialog appears.
			exitRequested = true;

			if (endAction == 2) {
				showChartboostAd();
			} else if (endAction == 0) {
				loadInterstitial();
			} else if (endAction == 1) {
				showChartboostInterstitial();
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	/**
	 * 
	 * 手势检测
	 */
	private GestureDetector gestureDetector;

	/**
	 * 时间处理的内部类
	 */
	public final class TimedHandler extends Handler {
		/**
		 * scheduled limits zero-delay requests to one queued tick at a time; pending records a
		 * tick that arrived while suspended.
		 */
		private boolean scheduled = false;
		private boolean pending;
		private boolean suspended;

		public final void schedule(long delay) {
			// A delay of 0 or less queues a tick only when none is flagged. A positive delay
			// always queues one and does not set scheduled, so repeated calls can stack several
			// delayed ticks.
			if (delay <= 0) {
				if (!scheduled) {
					scheduled = true;
					sendMessageDelayed(obtainMessage(1), delay);
				}
			} else {
				sendMessageDelayed(obtainMessage(1), delay);
			}
		}

		public final void cancel() {
			// Removes only code 1 ticks; queued input messages (codes 2 and 4) and code 3 messages
			// remain.
			removeMessages(1);
			scheduled = false;
			pending = false;
		}

		public final void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					// While suspended, the tick is dropped and pending is set instead. scheduled
					// stays true, so further zero-delay schedule calls are ignored until cancel
					// resets it.
					if (!suspended) {
						scheduled = false;
						l.a();
					} else {
						pending = true;
					}
					break;
				case 2:
				case 4:
					// Codes 2 and 4 carry a KeyEventMessage whose fields go to l.m. After one is
					// delivered, every code 4 message still queued is removed.
					KeyEventMessage keyEvent = (KeyEventMessage) message.obj;
					l.m(keyEvent.x, keyEvent.y, keyEvent.keyCode,
							keyEvent.action, keyEvent.pressed);
					removeMessages(4);
					break;
				case 3:
					l.w();
					break;
			}
		}
	}
	
	/**
	 * 触摸事件处理程序
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean returnValue = true;
		// The key layout sees the event first, and only once it has started or initialized. When
		// the layout claims the event, it goes to the default Activity handling and no gesture
		// message is sent.
		if (isMultiplayer) {
			if ((multiplayer != null) && (multiplayer.started)) {
				if (multiplayer.handleTouch(motionEvent)) {
					return super.onTouchEvent(motionEvent);
				}
			}
		} else {
			if ((oncoming != null) && (oncoming.initialized)) {
				if (oncoming.onTouchEvent(motionEvent)) {
					return super.onTouchEvent(motionEvent);
				}
			}
		}

		// Only a plain ACTION_UP matches, because the full action value is compared; pointer-up
		// events go to the detector. A lift is posted directly as a release (last argument 1) with
		// action 2 for left-handed play and 0 otherwise.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			KeyEventMessage gestureInfo = null;
			if (Multiplayer.leftHanded) {
				gestureInfo = new KeyEventMessage((int) motionEvent.getX(),
						(int) motionEvent.getY(), Multiplayer.touchSource,
						2, 1);
			} else {
				gestureInfo = new KeyEventMessage((int) motionEvent.getX(),
						(int) motionEvent.getY(), Multiplayer.touchSource,
						0, 1);
			}
			gestureInfo.sendAtFront(timedHandler);
		} else {
			returnValue = gestureDetector.onTouchEvent(motionEvent);
		}

		return returnValue;
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		KeyEventMessage gestureInfo = null;

		// A press (last argument 0) uses action 2 when either handedness flag is set, whereas the
		// ACTION_UP path and onFling check only leftHanded.
		if (Multiplayer.leftHanded) {
			gestureInfo = new KeyEventMessage((int) motionEvent.getX(),
					(int) motionEvent.getY(), Multiplayer.touchSource,
					2, 0);
		} else {
			if (Multiplayer.rightHanded) {
				gestureInfo = new KeyEventMessage((int) motionEvent.getX(),
						(int) motionEvent.getY(), Multiplayer.touchSource,
						2, 0);
			} else {
				gestureInfo = new KeyEventMessage((int) motionEvent.getX(),
						(int) motionEvent.getY(), Multiplayer.touchSource,
						0, 0);
			}
		}

		gestureInfo.sendAtFront(timedHandler);

		return false;
	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float fX, float fY) {
		KeyEventMessage gestureInfo = null;
		// A fling is posted as a release at the position of the second event.
		if (Multiplayer.leftHanded) {
			gestureInfo = new KeyEventMessage((int) motionEvent1.getX(),
					(int) motionEvent1.getY(), Multiplayer.touchSource,
					2, 1);
		} else {
			gestureInfo = new KeyEventMessage((int) motionEvent1.getX(),
					(int) motionEvent1.getY(), Multiplayer.touchSource,
					0, 1);
		}
		gestureInfo.sendAtFront(timedHandler);

		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float fX, float fY) {
		if (scrollEnabled) {
			// A scroll posts keyCode 0 and action 0 with last argument 2 at the current finger
			// position, ignoring touchSource and the handedness flags.
			KeyEventMessage gestureInfo = new KeyEventMessage(
					(int) motionEvent1.getX(), (int) motionEvent1.getY(), 0, 0, 2);
			gestureInfo.sendAtFront(timedHandler);
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {

		// A tap posts keyCode 0 and action 0 with last argument 1, the same value a release uses.
		KeyEventMessage gestureInfo = new KeyEventMessage(
				(int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0, 1);
		gestureInfo.sendAtFront(timedHandler);

		return false;
	}
}
