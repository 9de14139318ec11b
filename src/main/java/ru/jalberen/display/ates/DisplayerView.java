/*
 * Renders an examine recording through a Displayer on a dedicated render thread, with touch
 * scrolling, fling, pinch zoom, tap or long-press channel selection, and overlays for status text,
 * heart rate, battery level and electrode state. The outer view owns the Displayer, the McExamine
 * and the mode. It forwards surface lifecycle, key and touch events to the inner DisplayerThread,
 * and many of its public getters return a fixed fallback unless the surface exists and a thread is
 * set. The thread loops while its run flag is set, locking the canvas and calling doDraw while
 * holding the SurfaceHolder monitor, the same lock most state-changing methods take. In
 * STATE_NO_DRAW the loop waits on mPauseLock until setState or surfaceDestroyed notifies it.
 * Offsets flow both ways: gestures change shiftX/shiftY, doDraw pushes them into the Displayer
 * with SetDisplayeArea, and UpdateShifts reads the Displayer's clamped offsets back.
 */
package ru.jalberen.display.ates;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.device.SigDeviceHi;
import ru.jalberen.display.sheduler.OnCallbackImpl;
import ru.jalberen.graphics.Utils;
import ru.jalberen.interpretation.InterpretationStrings;
import ru.jalberen.settings.DerivationSettings;

public class DisplayerView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
	/**
	 * Display modes kept in mMode. RUNNING inits and starts the Displayer in running mode, PAUSE
	 * and READY allow scrolling and zooming of the examine, and doDraw skips drawing entirely for
	 * LOST and NO_DRAW.
	 */
	public static final int STATE_LOST		= 1;
	public static final int STATE_PAUSE		= 2;
	public static final int STATE_READY		= 3;
	public static final int STATE_RUNNING	= 4;
	public static final int STATE_WIN		= 5;
	public static final int STATE_NO_DRAW = 6; //состояние паузы потока отрисовки
	public static final int STATE_UNKNOWN	= 0;

	/**
	 * Surface lifecycle as last reported to this view, SR_NONE until the first surfaceCreated;
	 * decides whether init() must run again and whether calls are forwarded to the thread.
	 */
	private final static int SR_NONE		= 0;
	private final static int SR_CREATED		= 1;
	private final static int SR_DESTROYED	= 2;

	/**
	 * Render thread, replaced by init() whenever the view is rebuilt, because a Java Thread object
	 * can be started only once.
	 */
	private DisplayerThread thread;
	private Displayer displayer;

	/**
	 * Written by the thread's setState under the SurfaceHolder lock, and directly by the view's
	 * doStart and setExamine so the chosen mode is remembered before a surface exists.
	 */
	private int mMode; // текущий режим работы
	/**
	 * Passed to every Displayer Init; init() creates an empty one if none has been supplied yet.
	 */
	private McExamine examine;

	// блокировка для приостановки потока отрисовки
	private final Object mPauseLock = new Object();

	/**
	 * Overlay paints for status text, heart-rate number, battery label and electrode labels; their
	 * text sizes are picked by screen density in the constructor.
	 */
	private final Paint textPaint = new Paint();
	private final Paint textHRPaint = new Paint();
	private final Paint batteryPaint = new Paint();
	private final Paint textBrkPaint = new Paint();
	/**
	 * Created by the first drawBreakeages call and reused for the translucent panel behind the
	 * electrode diagram.
	 */
	private Paint backgroundPaint = null;
	/**
	 * Read from the DisplayerView styleable (index 0, default 12 px) and handed to each new
	 * Displayer.
	 */
	private final int textSize;


	private Context mContext;

	/**
	 * Electrode labels; index i here matches index i in anBrkElectrodesXY and in the thread's
	 * pnElBreakeState.
	 */
	private final String[] anBrkElStr = {"RA", "LA", "RL", "LL", "V1", "V2", "V3", "V4", "V5", "V6"};
	/**
	 * Label anchor points, recomputed on every drawBreakeages call; each Point is allocated on
	 * first use.
	 */
	private final Point[] anBrkElectrodesXY = new Point[10];
	/**
	 * Fraction of the body picture's height at which the RA and LA labels are placed.
	 */
	private float fHand = (float) 0.62;

	private int nSurfaceState = SR_NONE;

	/**
	 * Pulled by processOnScroll when a scroll reaches past either end of the content and drawn
	 * rotated at the left or right edge by doDraw.
	 */
	private EdgeEffectCompat rightEdgeEffect;
	private EdgeEffectCompat leftEdgeEffect;

	/**
	 * Drives flings: onFling starts it, doDraw advances it one step per frame, and a new
	 * touch-down aborts it.
	 */
	private OverScroller scroller; // пружина
	/**
	 * Last scroller position consumed by doDraw. x = -1 tells the next frame to only record the
	 * position, so the first fling step does not jump by the fling's start value.
	 */
	private final Point scrollPos = new Point(0, 0);
	/**
	 * True when the fling moved the finger rightwards. The scroller always runs over increasing
	 * positions, so doDraw adds its deltas to shiftX in this case and subtracts them otherwise.
	 */
	private boolean bReverseScroll = false;

	/**
	 * Overscroll distance from Displayer.GetOverScrollX; doStartBackEffect flips its sign and
	 * doDraw moves shiftX back by a third of it per frame.
	 */
	private int nOverScroll = 0;
	/**
	 * Remaining back-scroll frames: counts down from +3 when the overscroll was positive, up from
	 * -3 when negative, and 0 means no back-scroll is running.
	 */
	private long nBackScrollTime = 0;

	/**
	 * Current zoom factors. Pinch zoom keeps both equal and not below 1.0, and setDerivations
	 * resets both to 1.
	 */
	private double fZoomX = 1.0f, fZoomY = 1.0f;
	/**
	 * Set by readState so the next UpdateShifts keeps the restored shiftX, clamped, instead of
	 * reloading it from the Displayer.
	 */
	private boolean bRestored = false;

	/** The coordinates of the area we are viewing*/
	private int shiftX = 0;
	/**
	 * shiftX is negated before it reaches the Displayer, while shiftY is passed unchanged, as in
	 * SetDisplayeArea(shiftY, -1, -shiftX).
	 */
	private int shiftY = 0;
	/**
	 * Defaults until the Displayer reports its ruler height and label column width after Init.
	 * Twice labelsWidth bounds the strip at the left where taps and long presses select channels.
	 */
	private int rulerHeight = 10;
	private int labelsWidth = 50;

	/**
	 * Blink period of the low-battery warning. The text toggles once at least this many
	 * milliseconds have passed since the last toggle, so it is shown and hidden for about 1.5 s
	 * each.
	 */
	public static final int LOW_BATTERY_CHARGE_SHOW_INTERVAL_MILLI_SEC = 1500;

	/**
	 * Registers for surface callbacks, sizes the overlay paints and builds the Displayer plus an
	 * unstarted thread through init(). The thread is started only in surfaceCreated.
	 */
	public DisplayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);

		// The TypedArray is recycled right after reading. getDimensionPixelOffset truncates the
		// dimension to whole pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisplayerView);
		textSize = a.getDimensionPixelOffset(0, 12);
		a.recycle();

		textPaint.setColor(Color.RED);
		textPaint.setFakeBoldText(true);

		textHRPaint.setColor(Color.RED);
		textHRPaint.setFakeBoldText(true);

		textBrkPaint.setColor(Color.BLACK);
		textBrkPaint.setFakeBoldText(true);

		batteryPaint.setColor(Color.GRAY);
		batteryPaint.setFakeBoldText(true);

		// Only low and medium density get their own sizes; every other density, including high and
		// above, falls to the default branch with the largest sizes.
		final int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				textPaint.setTextSize(14);
				batteryPaint.setTextSize(10);
				textHRPaint.setTextSize(24);
				textBrkPaint.setTextSize(18);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				textPaint.setTextSize(24);
				batteryPaint.setTextSize(18);
				textHRPaint.setTextSize(36);
				textBrkPaint.setTextSize(30);
				break;
			default:
				// остальные плотности экрана
				textPaint.setTextSize(30);
				batteryPaint.setTextSize(22);
				textHRPaint.setTextSize(46);
				textBrkPaint.setTextSize(38);
		}

		textPaint.setAntiAlias(true);
		textHRPaint.setAntiAlias(true);
		textBrkPaint.setAntiAlias(true);
		batteryPaint.setAntiAlias(true);

		displayer = null;
		thread = null;

		mContext = context;
		mMode = STATE_READY;

		init();

		// принимать фокус
		setFocusable(true);

		setOnTouchListener(this);
	}

	/**
	 * The velocity is read only on API 14 and later; older platforms report 0.
	 */
	private int getCurrentVelocity() {
		if (Build.VERSION.SDK_INT >= 14) return (int) scroller.getCurrVelocity();
		return 0;
	}

	/**
	 * Releases the Displayer. While the surface exists this goes through the thread, which also
	 * clears the shared displayer field under its lock; otherwise it is done directly.
	 */
	public void done() {
		if (nSurfaceState==SR_CREATED && getThread() != null) {
			if (nSurfaceState==SR_CREATED && getThread() != null) getThread().done();
		} else {
			if (displayer!=null) displayer.Done();
		}
	}

	/**
	 * Replaces the Displayer, releasing the old one first, initialises the new one in non-running
	 * mode with the current examine, copies its layout metrics and creates a fresh thread seeded
	 * with its heart rate. surfaceCreated runs this before thread.start(), since a finished thread
	 * cannot be started again.
	 */
	private void init()
	{
		if (displayer!=null) displayer.Done();
		displayer = new Displayer();
		
		displayer.setTextSize(textSize);
		
		if (examine==null) examine = new McExamine();

		displayer.Init(false, examine);

		// Read after Init so they match the freshly initialised Displayer.
		rulerHeight = displayer.GetRulerHeight();
		labelsWidth = displayer.GetLabelsWidth();

		thread = createThread(getHolder());
		getThread().setHR(displayer.GetHR(true));
	}

	/**
	 * The Handler is built on the calling thread (the UI thread via the constructor or
	 * surfaceCreated) and uses that thread's Looper. It receives GroupsTimerTask's long-press
	 * message and runs channel selection there, off the timer thread.
	 */
	private DisplayerThread createThread(SurfaceHolder surfaceHolder)
	{
		Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message m)
			{
				Bundle data = m.getData();
				// Only long-press messages carry lastPos.x; the text/viz messages that setState
				// sends fall through without any action.
				if (data.containsKey("lastPos.x"))
				{
					int X = data.getInt("lastPos.x");
					int Y = data.getInt("lastPos.y");
					// Clearing lastPos makes the matching ACTION_UP skip the tap branch, so the
					// long press is not handled a second time as a tap.
					getThread().lastPos = null;
					// Passed as a long press, which selects a whole group of three channels.
					getThread().GetChan4XY(X, Y, true);
				}
			}
		};

		return new DisplayerThread(surfaceHolder, mContext, mHandler);
	}

	/**
	 * Render loop plus all gesture, zoom and overlay state. Most public methods take the
	 * SurfaceHolder monitor, the same lock run() holds while drawing a frame, so their changes
	 * land between frames.
	 */
	public class DisplayerThread extends Thread {

		/** Handle to the surface manager object we interact with */
		private final SurfaceHolder mSurfaceHolder;
		private final Handler mHandler;

		private final GestureDetector gestureDetector;

		/**
		 * Checked once per loop iteration. setRunning(false) ends run() after the current frame,
		 * sleep or wait.
		 */
		private boolean mRun = false;
		/**
		 * Target frame rate; 25 gives a 40 ms frame budget in run().
		 */
		private long	FPS = 25;

		/** The last point in the track */
		private Point lastPos = null;
		/**
		 * Set once the finger has moved at least MIN_MOVE_PIXELS, so ACTION_UP treats the gesture
		 * as a drag rather than a tap.
		 */
		private boolean  bMoved = false;

		/**
		 * Press duration after which a press in the label strip counts as long, both for the timer
		 * and at ACTION_UP.
		 */
		private final int LONG_DOWN_TIME_MSECS = 1000;

		/**
		 * Finger positions at the last zoom reference point. They are set on ACTION_POINTER_DOWN
		 * and reset after each applied zoom step, so each step's scale is relative to the previous
		 * step.
		 */
		private final Point[] touchDownPos = new Point[2];

		private String		textModeString = null;
		/**
		 * -1 hides the battery indicator; 0 draws it with dashes instead of a percentage.
		 */
		private int			batteryLevel = -1;

		private final String percentText = DisplayerView.this.getResources().getString(R.string.percent);
		private final String sLowBatteryStr = DisplayerView.this.getResources().getString(R.string.displayer_low_battery_level);

		private String		SignalQualityText = null;

		/**
		 * Enables the electrode diagram. setSignalQuality sets it when a state array is given or
		 * any entry is non-zero.
		 */
		private boolean		bBreakAgeActive = false;
		/**
		 * Per-electrode state codes in anBrkElStr order. drawBreakageElectrode draws -1 in grey, 1
		 * and 2 in light text on a highlight, 3 in red on a highlight, and any other value in
		 * black.
		 */
		private final short pnElBreakeState[] = {0,0,0,0,0,0,0,0,0,0};
		/**
		 * Heart rate shown with the blinking heart; values of 0.5 or less hide it.
		 */
		private double fHR = 0;

		/**
		 * Decoded once per thread. The heart and stop_del images alternate to make the heart
		 * blink.
		 */
		private final Bitmap stopDelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stop_del);
		private final Bitmap heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
		private final Bitmap humanPicture = BitmapFactory.decodeResource(getResources(), R.drawable.human);

		private final boolean bLeft	= true;

		/**
		 * Off-screen battery image twice as wide and half as tall as the heart bitmap, e.g. a
		 * 64x64 heart gives 128x32. drawBatteryLevel repaints it through batteryCanvas on every
		 * frame.
		 */
		private final Bitmap batteryPicture = Bitmap.createBitmap(heartBitmap.getWidth()*2, heartBitmap.getHeight()/2, Bitmap.Config.ARGB_8888);
		private final Canvas batteryCanvas = new Canvas(batteryPicture);

		// ---------------------------
		// Вспышка сердца
		// ---------------------------

		private static final int MAX_DURATION1 = 500;
		/**
		 * Blink phase, toggled in doDraw once 60000/HR ms have passed, so at 75 bpm it flips every
		 * 800 ms.
		 */
		private boolean		showHR1 = true;           // показывать подсвеченное (или обычное) сердце
		private long		nHRLastShowTime = 0;      // время прошлого отображения

		// ---------------------------
		// Вспышка разряда батареи
		// ---------------------------

		private boolean		showLowBatteryHighlight1 = true;   // показывать подсвеченный (или обычный) символ разряда батареи
		/**
		 * Time of the last toggle of the low-battery warning.
		 */
		private long		nLowBatteryHighlightLastShowTime = 0;      // время прошлого отображения

		// ----------------------------
		// Поддержка GroupsTimerTask
		// ----------------------------

		private Timer groupsTimer;
		/**
		 * Pending long-press timer. Every path that ends or disqualifies a long press cancels it
		 * and drops both references, so a stale timer cannot fire later.
		 */
		private GroupsTimerTask groupsTimerTask;

		// возврат прокрутки за края
		private static final long BACK_SCROLL_COUNT = 3;

		/**
		 * Scales the pull handed to the edge effects, so they react more strongly than the
		 * finger's travel as a fraction of the view width.
		 */
		private static final float EDGE_EFFECT_COEF = 1.5f;

		/**
		 * Also creates the outer view's scroller and edge effects, so each new thread starts with
		 * fresh ones, and overwrites the outer mContext with the given context.
		 */
		public DisplayerThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;
			mContext = context;

			groupsTimer = null;
			groupsTimerTask = null;

			gestureDetector =  new GestureDetector(context, new MyGestureListener());

			scroller = new OverScroller(context);
			rightEdgeEffect = new EdgeEffectCompat(context);
			leftEdgeEffect = new EdgeEffectCompat(context);
		}

		/**
		 * Runs on the Timer's background thread and forwards the press position to the UI Handler
		 * only when the press lies inside the label strip, e.g. x < 100 for a 50 px label column.
		 */
		private class GroupsTimerTask extends TimerTask
		{
			private final Handler handler;

			public GroupsTimerTask(Handler handler)
			{
				this.handler = handler;
			}

			public void run()
			{
				if (lastPos.x<labelsWidth*2) {
					Message m = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("lastPos.x", lastPos.x);
					data.putInt("lastPos.y", lastPos.y);
					m.setData(data);
					handler.sendMessage(m);
				}
			}
		}

		/**
		 * A new tracker is obtained on each single-finger ACTION_DOWN and recycled on ACTION_UP.
		 */
		private VelocityTracker vTracker = null; // для получения скорости при прокрутке и зуме

		/**
		 * Applies one scroll step from the gesture detector to shiftX/shiftY and pulls an edge
		 * effect when the view reaches past either end. SX is the offset before the step and SW
		 * the content width from GetLastX. E.g. shiftX -100, SW 1000, distance 20, width 1080 and
		 * labels 50: shiftX becomes -120, sW = 1100 and eW = 120 + 1030 = 1150, so the right
		 * effect is pulled.
		 */
		public void processOnScroll(float distanseX, float distanseY)
		{
			synchronized (mSurfaceHolder) {
			int SX = Math.abs(shiftX);
			int SW = displayer.GetLastX();

			// GestureDetector reports distance as the old position minus the new one, so
			// subtracting moves the content with the finger.
			shiftX -= distanseX;
			shiftY -= distanseY;

			nOverScroll = displayer.GetOverScrollX();

			int dX = shiftX;
			int _SX = Math.abs(dX);

			int sW = SX + SW;
			int eW = _SX + getWidth() - labelsWidth;
			if (nOverScroll < 0 || eW < 0) {
				// убрана прокрутка далеко направо
				// влево прокрутили далеко
				leftEdgeEffect.onPull(distanseX / getMeasuredWidth() * EDGE_EFFECT_COEF);
			} else {
				if (nOverScroll > 0 || sW < eW) {
					// убрана прокрутка далеко влево
					// прокрутили вправо далеко
					rightEdgeEffect.onPull(distanseX / getMeasuredWidth() * EDGE_EFFECT_COEF);
				}
			}
			}
		}

		/**
		 * Both callbacks refuse to act while a pinch is in progress (startZoomTime != 0), so
		 * two-finger moves neither scroll nor fling.
		 */
		private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

				if (displayer!=null && startZoomTime==0) {
					processOnScroll(distanceX, distanceY);
					return true;
				} else return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				if (displayer!=null && startZoomTime==0) {
					synchronized (mSurfaceHolder) {

					// Direction comes from the finger travel. The scroller gets the absolute speed
					// and non-negative bounds, and bReverseScroll tells doDraw which way to apply
					// its steps.
					float deltaX = e2.getX() - e1.getX();

					bReverseScroll = (deltaX > 0.0f);

					UpdateShifts();

					int SX = Math.abs(shiftX);
					int SW = displayer.GetLastX();

					int eW = SW + SX;

					// A rightward fling runs from 0 up to the current offset, and a leftward one
					// from that offset up to offset plus content width. E.g. SX 300 and SW 1000
					// give 0..300 or 300..1300.
					int sX = bReverseScroll ? 0 : SX;
					int eX = bReverseScroll ? SX : eW;

					// Makes the first fling frame in doDraw record the start position without
					// moving the content.
					scrollPos.x = -1;

					int _vx = (int) Math.abs(velocityX);
					// Vertical motion is pinned by using getScrollY() as both limits; the vertical
					// speed is a fixed 1000.
					scroller.fling(sX,
							getScrollY(), _vx, 1000, sX, eX, getScrollY(), getScrollY());
					}

					return true;
				} else return false;
			}
		}

		/**
		 * startTime is the ACTION_DOWN time. startZoomTime is the time of the last applied zoom
		 * step: it stays non-zero while a pinch is in progress and is reset to 0 on the final
		 * ACTION_UP.
		 */
		private long startTime = 0;
		private long startZoomTime = 0;
		long duration;

		/**
		 * Minimum travel in x or y for a move to count as a drag.
		 */
		static final int MIN_MOVE_PIXELS = 5;
		/**
		 * Minimum interval between two applied zoom steps, which throttles pinch updates.
		 */
		private static final int ZOOM_MIN_MSEC = 70;

		/**
		 * Ignored in STATE_RUNNING or without a Displayer. Each event first goes to the gesture
		 * detector; when it consumes the event the manual handling is skipped. Otherwise
		 * two-finger events drive pinch zoom, and one-finger events handle press, drag, long press
		 * and tap-to-select in the label strip. Every event that reaches the manual handling is
		 * reported as handled.
		 */
		public boolean onTouch(View v, MotionEvent event) {

			if (mMode == STATE_RUNNING) return false;

			if (displayer==null) return false;

			int action = event.getAction() & 0xff;  // event.getActionMasked()

			// A new touch stops a running fling at once.
			if (action==MotionEvent.ACTION_DOWN) {
				synchronized (mSurfaceHolder) {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				}
			}

			if (gestureDetector.onTouchEvent(event)) {
				// Once the detector has consumed an event the press can no longer be a long press.
				if (groupsTimer != null) {
					groupsTimer.cancel();
					groupsTimerTask = null;
					groupsTimer = null;
				}
				// When the last finger lifts, any zoom ends and shifts and heart rate are reloaded
				// from the Displayer.
				if (event.getActionMasked()==MotionEvent.ACTION_UP && event.getPointerCount()<=1) {
					startZoomTime = 0;
					synchronized (mSurfaceHolder) {
						setHR(displayer.GetHR(true));
						UpdateShifts();
					}
				}
				return true;
			} else {
				if (event.getPointerCount() > 1) {

					int __action = event.getActionMasked();

					// The second finger sets the zoom reference positions and rules out a long
					// press.
					if (__action == MotionEvent.ACTION_POINTER_DOWN) {// второе касание
						// если пальцы касаются экрана
						if (touchDownPos[0] == null) {
							touchDownPos[0] = new Point();
							touchDownPos[1] = new Point();
						}
						touchDownPos[0].x = (int) event.getX(0);
						touchDownPos[1].x = (int) event.getX(1);

						touchDownPos[0].y = (int) event.getY(0);
						touchDownPos[1].y = (int) event.getY(1);
						if (groupsTimer != null) {
							groupsTimer.cancel();
							groupsTimerTask = null;
							groupsTimer = null;
						}
					} else if (__action == MotionEvent.ACTION_POINTER_UP || __action == MotionEvent.ACTION_MOVE) {
						boolean bDo = false;
						// A move counts only when more than ZOOM_MIN_MSEC have passed since the
						// last zoom step; a pointer-up event never zooms.
						boolean b0 = (__action == MotionEvent.ACTION_MOVE);

						if (b0 && System.currentTimeMillis() - startZoomTime > ZOOM_MIN_MSEC)
							b0 = true;
						else b0 = false;

						if (b0 && __action == MotionEvent.ACTION_MOVE) {
							// вычисляем зум
							double fdZx = 0.0, fdZy = 0.0;

							// Per-axis ratio of the current finger distance to the reference
							// distance. An axis with a zero reference keeps 0, and the smaller
							// ratio decides. E.g. x 200→260 gives 1.3 and y 100→105 gives 1.05, so
							// fdZ = 1.05.
							int t = Math.abs(touchDownPos[1].x - touchDownPos[0].x);
							if (t != 0) {
								int dx = (int) Math.abs(event.getX(0) - event.getX(1));
								fdZx = (double) dx / t;
							}

							t = Math.abs(touchDownPos[1].y - touchDownPos[0].y);
							if (t != 0) {
								int dy = (int) Math.abs(event.getY(0) - event.getY(1));
								fdZy = (double) dy / t;
							}
							double fdZ = Math.min(fdZx, fdZy);

							// Changes within 1.5% are treated as jitter and ignored.
							if (Math.abs(fdZ - 1.0) > 0.015) {
								// если отклонения не слишком маленькие
								b0 = true;
							} else b0 = false;

							if (b0) {
								// Zoom applies only if the fingers have not swapped sides on
								// either axis: each coordinate difference must keep its reference
								// sign, and a zero difference also rejects the step.
								bDo = (touchDownPos[1].x - touchDownPos[0].x) * (event.getX(1) - event.getX(0)) > 0.0f &&
										(touchDownPos[1].y - touchDownPos[0].y) * (event.getY(1) - event.getY(0)) > 0.0f;
							}
						}

						if (bDo) {
							// pinch zoom следует вызывать только если pointerCount = 2
							doTouchZoom(event);
							// Records the step time, which also marks the pinch as active for the
							// gesture listener.
							startZoomTime = System.currentTimeMillis();
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) // если палец касается экрана
				{
					// Each press gets a fresh VelocityTracker; a leftover one is recycled first.
					if (vTracker == null) {
						vTracker = VelocityTracker.obtain();
					} else {
						vTracker.recycle();
						vTracker = VelocityTracker.obtain();
					}
					vTracker.addMovement(event);

					lastPos = new Point();
					lastPos.x = (int) event.getX();
					lastPos.y = (int) event.getY();

					startTime = System.currentTimeMillis();
					if (groupsTimer != null) {
						groupsTimer.cancel();
						groupsTimerTask = null;
						groupsTimer = null;
					}
					// Only presses in the label strip arm the long-press timer. A press held for
					// LONG_DOWN_TIME_MSECS without moving selects channels through the Handler.
					if (event.getX() < (labelsWidth * 2)) {
						groupsTimer = new Timer();
						groupsTimerTask = new GroupsTimerTask(mHandler);
						groupsTimer.schedule(groupsTimerTask, LONG_DOWN_TIME_MSECS);
					}
					bMoved = false;
				} else if (lastPos != null && event.getAction() == MotionEvent.ACTION_MOVE) // если палец двигаем по экрану
				{
					vTracker.addMovement(event);
					vTracker.computeCurrentVelocity(1); // заставляет пересчитать скорости в пикселях в 1 милисекунду!
					float vX = vTracker.getXVelocity();

					// Moves whose current x lies inside the label strip do not scroll.
					if (event.getX() > labelsWidth * 2) {
						synchronized (mSurfaceHolder) {
						// The horizontal drag is multiplied by the current velocity in pixels per
						// millisecond, so faster drags move further, e.g. 10 px at 2 px/ms adds
						// 20. The vertical drag is applied one to one.
						shiftX += (int) (event.getX() - lastPos.x) * vX;
						shiftY += (int) event.getY() - lastPos.y;
						}

						if (Math.abs(lastPos.x - (int) event.getX()) >= MIN_MOVE_PIXELS ||
								Math.abs(lastPos.y - (int) event.getY()) >= MIN_MOVE_PIXELS) {
							lastPos.x = (int) event.getX();
							lastPos.y = (int) event.getY();
							bMoved = true;
							if (groupsTimer != null) {
								groupsTimer.cancel();
								groupsTimerTask = null;
								groupsTimer = null;
							}
							// GetHR(false) is shown while dragging; GetHR(true) comes back when
							// the finger lifts.
							setHR(displayer.GetHR(false));
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (vTracker != null) {
						vTracker.recycle();
						vTracker = null;
					}

					scrollPos.x = (int) event.getX();
					scrollPos.y = (int) event.getY();

					if (groupsTimer != null) {
						groupsTimer.cancel();
						groupsTimerTask = null;
						groupsTimer = null;
					}
					//выбор канала
					if (lastPos != null && (!bMoved || (System.currentTimeMillis() - startTime < 30))
							&& event.getX() < labelsWidth * 2) {
						GetChan4XY(lastPos.x, lastPos.y,
								(System.currentTimeMillis() - startTime > LONG_DOWN_TIME_MSECS));
					} else {
						// просто перемещение
						synchronized (mSurfaceHolder) {
							setHR(displayer.GetHR(true));
							UpdateShifts();
						}
					}
					// возвращаем назад после зума повышенной амплитуды
					if (startZoomTime == 0) doStartBackEffect(false);

					startZoomTime = 0;

					synchronized (mSurfaceHolder) {
						setHR(displayer.GetHR(true));
						UpdateShifts();
					}
				}
			}
			return true;
		}

		/**
		 * Arms the back-scroll when the Displayer reports overscroll. E.g. overscroll 90 becomes
		 * nOverScroll -90 with counter +3, and doDraw then raises shiftX by 30 on each of three
		 * frames; a negative overscroll is handled the mirrored way. Without bForce it waits until
		 * the matching edge effect has finished.
		 */
		private void doStartBackEffect(boolean bForce) {// возвращаем назад после зума повышенной амплитуды

			if (DisplayerView.this.displayer == null) return;

			nOverScroll = DisplayerView.this.displayer.GetOverScrollX();

			if (nOverScroll > 0 && (bForce || rightEdgeEffect.isFinished())) {
				// убрана прокрутка далеко влево
				// прокрутили вправо далеко
				nOverScroll = -Math.abs(nOverScroll);
				nBackScrollTime = BACK_SCROLL_COUNT;
			} else if (nOverScroll < 0 && (bForce || leftEdgeEffect.isFinished())) {
				nOverScroll = Math.abs(nOverScroll);
				nBackScrollTime = -BACK_SCROLL_COUNT;
			}
		}

		/**
		 * Multiplies each zoom factor by the finger-distance ratio since the last step, clamps
		 * both at 1.0 and then keeps one uniform zoom equal to the smaller factor. The step is
		 * dropped and the old factors restored if the governing ratio is 1 or the uniform zoom did
		 * not change, e.g. pinching in while already at 1.0. Otherwise the Displayer is rezoomed,
		 * the offsets are rescaled and pushed back, and the reference fingers move to the current
		 * positions.
		 */
		private void doTouchZoom(MotionEvent event) {
			synchronized (mSurfaceHolder) {
				double Zx0 = Math.min(DisplayerView.this.fZoomX, DisplayerView.this.fZoomY);
				double Zx = DisplayerView.this.fZoomX;
				double Zy = DisplayerView.this.fZoomY;


				int x0 = Math.abs(touchDownPos[1].x - touchDownPos[0].x);
				int x1 = (int) Math.abs(event.getX(1) - event.getX(0));
				double Zx1 = 1;
				if (x0 != 0) Zx1 = (double) x1 / x0;

				int y0 = Math.abs(touchDownPos[1].y - touchDownPos[0].y);
				int y1 = (int) Math.abs(event.getY(1) - event.getY(0));
				double Zy1 = 1;
				if (y0 != 0) Zy1 = (double) y1 / y0;

				DisplayerView.this.fZoomX *= Zx1;
				DisplayerView.this.fZoomY *= Zy1;

				int touchDxDy = Math.abs(x1 - x0);

				if (DisplayerView.this.fZoomX < 1.0) DisplayerView.this.fZoomX = 1.0;
				if (DisplayerView.this.fZoomY < 1.0) DisplayerView.this.fZoomY = 1.0;

				// The ratio of the axis that ends up smaller governs, e.g. x 1.2 and y 1.1 from
				// 1.0 give Zxy = 1.1 and a uniform zoom of 1.1.
				double Zxy = Zx1;

				// еще зум
				if (DisplayerView.this.fZoomY < DisplayerView.this.fZoomX) {
					Zxy = Zy1;
					touchDxDy = Math.abs(y1 - y0);
				}

				double Zx2 = Math.min(DisplayerView.this.fZoomX, DisplayerView.this.fZoomY);

				if (Math.abs(Zxy - 1) < 0.000001 || Math.abs(Zx0 - Zx2) < 0.000001) {
					DisplayerView.this.fZoomX = Zx;
					DisplayerView.this.fZoomY = Zy;
					return;
				}
				DisplayerView.this.fZoomX = DisplayerView.this.fZoomY = Zx2;

				int prevLeft = -DisplayerView.this.displayer.GetXOffset();
				int prevTop = -DisplayerView.this.displayer.GetYOffset();

				SetZoom(DisplayerView.this.fZoomX, DisplayerView.this.fZoomY);

				// The x offset is zeroed before SetDisplayeArea sets the area from the rescaled
				// shifts.
				DisplayerView.this.displayer.SetXOffset(0, false);

				// Zooming in subtracts the finger travel before scaling and zooming out adds it.
				// E.g. prevLeft -200, travel 20 and ratio 1.1 give (int)(-220*1.1+0.5) = -241.
				if (Zxy >= 1) {
					DisplayerView.this.shiftX = (int) ((double) (prevLeft - touchDxDy) * Zxy + 0.5);
					DisplayerView.this.shiftY = (int) ((double) (-prevTop - touchDxDy) * Zxy + 0.5);
				} else {
					DisplayerView.this.shiftX = (int) ((double) (prevLeft + touchDxDy) * Zxy + 0.5);
					DisplayerView.this.shiftY = (int) ((double) (-prevTop + touchDxDy) * Zxy + 0.5);
				}

				setHR(displayer.GetHR(false));

				DisplayerView.this.displayer.SetDisplayeArea(DisplayerView.this.shiftY, -1, -DisplayerView.this.shiftX);

				UpdateShifts();

				touchDownPos[0].x = (int) event.getX(0);
				touchDownPos[1].x = (int) event.getX(1);

				touchDownPos[0].y = (int) event.getY(0);
				touchDownPos[1].y = (int) event.getY(1);
			}
		}
		
		/**
		 * Draws one frame, called from run() with the SurfaceHolder monitor held. It advances any
		 * fling into shiftX/shiftY, pushes the offsets to the Displayer in PAUSE/READY and reads
		 * back the clamped ones, and lets the Displayer paint. It then overlays the electrode
		 * diagram, status text, blinking heart rate and battery, and finally draws the edge
		 * effects and one back-scroll step.
		 */
		private void doDraw(Canvas canvas) {
			// рисуем
			if (mMode == STATE_LOST) return;
			if (canvas == null) return;                                 // если нет канвы, то выходим

			if (mMode == STATE_NO_DRAW) return;

			if (DisplayerView.this.displayer==null) return;

			canvas.save();

			Rect r = new Rect(canvas.getClipBounds());

			// двигаем если кадр прокруток
			boolean bDraw = false;
			if (scroller!=null) {
				if (!scroller.isFinished()) {
					if (scroller.computeScrollOffset()) {
						int X = scroller.getCurrX();
						int Y = scroller.getCurrY();

						// The first frame after a new fling only records the position, because
						// scrollPos.x is -1.
						if (scrollPos.x != -1) {
							int oldX = scrollPos.x;
							int oldY = scrollPos.y;
							if (bReverseScroll == false) {
								shiftX -= (X - oldX);
								shiftY -= (Y - oldY);
							} else {
								shiftX += (X - oldX);
								shiftY += (Y - oldY);
							}
						}
						scrollPos.x = X;
						scrollPos.y = Y;
						bDraw = true;

						int finalX = scroller.getFinalX();
						// Once the fling reaches its end, the back-scroll starts at once without
						// waiting for the edge effect.
						if (X == finalX) {
							doStartBackEffect(true);
						}
					}
				}
			}
			String s = "";
			// Only PAUSE and READY let the view's offsets drive the Displayer, and the
			// signal-quality text is cleared in these modes.
			if (mMode == STATE_PAUSE || mMode == STATE_READY) {
				SignalQualityText = "";
				DisplayerView.this.displayer.SetDisplayeArea(shiftY, -1, -shiftX);
				UpdateShifts();
				if (bDraw) setHR(displayer.GetHR(true));
			}

			displayer.Display(canvas, r);

			Rect sr = null;
			// The diagram is drawn only outside PAUSE/READY. Its panel rectangle is kept so the
			// status text can be centred above it.
			if (bBreakAgeActive && mMode != STATE_PAUSE && mMode != STATE_READY) {
				sr = drawBreakeages(canvas);
			}

			String s0 = textModeString;
			if (SignalQualityText != null && SignalQualityText.length() > 0)
				s0 = SignalQualityText + (s0 != null ? s0 : "");

			if (s0 != null && s0.length() > 0) {
				Rect bounds = new Rect();
				s += s0;
				textPaint.getTextBounds(s, 0, s.length(), bounds);
				// Centred half a text height above the diagram panel, or in the middle of the view
				// when no diagram is drawn.
				canvas.drawText(s,
						sr != null ? sr.left + (sr.width() - bounds.width()) / 2 : (r.width() - bounds.width()) / 2,
						sr != null ? sr.top - bounds.height() / 2 : (r.height() + bounds.height()) / 2,
						textPaint);
			}

			if (fHR > 0.5) {
				int iHR = (int) (fHR + 0.5);
				// рисуем сердечко ЧСС
				Rect bounds = new Rect();
				String sHR = Integer.toString(iHR);
				textHRPaint.getTextBounds(sHR, 0, sHR.length(), bounds);
				int H = bounds.height();

				// The number is right-aligned 5 px from the edge, just below the ruler, with an
				// H-by-H heart square immediately to its left.
				float x_m = r.width() - bounds.width() - 5, y_m = rulerHeight + H + 1;
				int x = (int) x_m, y = (int) y_m;
				 Rect rtDst = new Rect(x - H, y - H, x, y);

				long now = Calendar.getInstance().getTimeInMillis();
				// The toggle interval is one beat, e.g. 120 bpm gives 500 ms. iHR is at least 1
				// here because fHR > 0.5 rounds to 1 or more.
				if (now-nHRLastShowTime>=60000/iHR) {
					showHR1 = !showHR1;
					nHRLastShowTime = now;
				}

				Bitmap bitmap1 = showHR1 ? heartBitmap : stopDelBitmap;

				canvas.drawText(sHR, x_m, y_m, textHRPaint);
				canvas.drawBitmap(bitmap1, new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight()), rtDst, new Paint());
			}

			if (batteryLevel>=0) showBattery(canvas, r);

			canvas.restore();

			// рисуем границы
			final int overScrollMode = ViewCompat.getOverScrollMode(DisplayerView.this);

			// Edge effects and the back-scroll step run only when the over-scroll mode allows it;
			// otherwise both effects are finished so they stop drawing.
			if (overScrollMode == ViewCompat.OVER_SCROLL_ALWAYS ||
					overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS) {

				if (!rightEdgeEffect.isFinished())
				{
					final int restoreCount = canvas.save();
					final int width = getWidth();
					final int height = getHeight() - getPaddingTop() - getPaddingBottom();

					// Rotating by 90° and translating by the width moves the effect, which draws
					// along its own top edge, onto the right side of the view.
					canvas.rotate(90);
					canvas.translate(-getPaddingTop(), -width);
					rightEdgeEffect.setSize(height, width);

					rightEdgeEffect.draw(canvas);
					canvas.restoreToCount(restoreCount);
				} else if (!leftEdgeEffect.isFinished())
				{
					final int restoreCount = canvas.save();
					final int height = getHeight() - getPaddingTop() - getPaddingBottom();
					final int width = getWidth();

					// Rotating by 270° and translating by the height moves the effect onto the
					// left side.
					canvas.rotate(90 * 3);
					canvas.translate(-height + getPaddingTop(), 0);

					leftEdgeEffect.setSize(height, width);

					leftEdgeEffect.draw(canvas);
					canvas.restoreToCount(restoreCount);
				}

				if (nBackScrollTime != 0) {
					// Each frame moves shiftX by a third of the stored overscroll and steps the
					// counter toward zero.
					shiftX = shiftX - (int) (nOverScroll / BACK_SCROLL_COUNT);
					boolean b = nBackScrollTime > 0;
					if (b) nBackScrollTime--;
					else nBackScrollTime++;

					// On the last step the offset snaps to an exact edge. A positive counter lines
					// the content's end up with the view's right edge minus the label column; a
					// negative counter sets it to 0.
					if (nBackScrollTime == 0) {
						if (b) {
							UpdateShifts();
							int SW = Math.abs(shiftX) + displayer.GetLastX();
							shiftX = getWidth() - SW - labelsWidth - 1;
						} else {
							shiftX = 0;
						}
						nOverScroll = 0;
						nBackScrollTime = 0;
						setHR(displayer.GetHR(true));
						UpdateShifts();
					}
				}
			} else {
				leftEdgeEffect.finish();
				rightEdgeEffect.finish();
			}
		}

		/**
		 * Redraws the battery image and blits it 5 px from the right edge and 1 px above the
		 * bottom; below 33% it adds the blinking warning.
		 */
		private void showBattery(Canvas canvas, Rect r) {
			// draw battery
			// в правом нижнем углу
			if (batteryLevel<0) return;
			
			Rect rs = new Rect(0, 0, batteryPicture.getWidth(), batteryPicture.getHeight());

			int H = rs.height();
			
			float x_m = r.width() - rs.width() - 5, y_m = r.height() - H - 1;
			Point offs = drawBatteryLevel(batteryLevel);

			int x = (int) x_m, y = (int) y_m;

			 Rect rtDst = new Rect(x, y, x+rs.width(), y+rs.height());

			canvas.drawBitmap(batteryPicture, rs, rtDst, new Paint());

			if (batteryLevel<33) {
				showLowBatteryWarning(canvas, offs, rtDst);
			}
		}

		/**
		 * Toggles visibility every LOW_BATTERY_CHARGE_SHOW_INTERVAL_MILLI_SEC. When visible, the
		 * warning is drawn in the level colour from SigDeviceHi, 5 px left of the battery and on
		 * the same baseline as the percentage text (offs.y).
		 */
		private void showLowBatteryWarning(Canvas canvas, Point offs, Rect rtDst) {// с такой определенной частотой показывать надпись разряд батареи

			long now = Calendar.getInstance().getTimeInMillis();
			if (now-nLowBatteryHighlightLastShowTime>= LOW_BATTERY_CHARGE_SHOW_INTERVAL_MILLI_SEC) {
				showLowBatteryHighlight1 = !showLowBatteryHighlight1;
				nLowBatteryHighlightLastShowTime = now;
			}

			if (!showLowBatteryHighlight1) return;

			batteryPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			int color2 = SigDeviceHi.getBatteryColor(batteryLevel);
			batteryPaint.setColor(color2);

			Rect r2 = new Rect();
			batteryPaint.getTextBounds(sLowBatteryStr, 0, sLowBatteryStr.length(), r2);

			canvas.drawText(sLowBatteryStr,
					rtDst.left - r2.width()-5,
					rtDst.top + (offs != null ? offs.y : r2.height()),
					batteryPaint);
		}

		/**
		 * Paints the battery image: the percentage text centred in the left half, a grey body with
		 * a small tip in the right half, blue outlines, and a fill proportional to the level.
		 * Returns the text origin so the warning can share its baseline. E.g. a 128 px image gives
		 * a text area 0..64, a body 67..119 and a tip 119..122.
		 */
		private Point drawBatteryLevel(int level)// 100 - полон
		{
			String levelPer = "";
			if (level>0) levelPer = Integer.toString(level)+percentText;
			else levelPer = "---";

			if (levelPer.length() == 0) return null;

			Rect rs = new Rect(0, 0, batteryPicture.getWidth(), batteryPicture.getHeight());

			// Cleared first because the same bitmap is repainted every frame.
			batteryPicture.eraseColor(Color.TRANSPARENT);

			int color2 = SigDeviceHi.getBatteryColor(level);

			batteryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			batteryPaint.setColor(color2);

			// вначале рисуем цифры
			Rect r2 = new Rect();
			batteryPaint.getTextBounds(levelPer, 0, levelPer.length(), r2);

			Rect r3 = createRect(0, 0, (int) (0.5 * rs.width()) - 0, rs.height() - 0);

			Point offs = new Point(r3.left + (r3.width() - r2.width()) / 2, r2.height() + (r3.height() - r2.height()) / 2 + 1);

			batteryCanvas.drawText(levelPer, offs.x, offs.y, batteryPaint);

			// рисуем батарейку
			Rect r1 = createRect(r3.left + r3.width() + 3, r3.top + 4, rs.width() - 9, rs.height() - 0 - 4);

			batteryPaint.setColor(Color.GRAY);
			batteryPaint.setStyle(Paint.Style.FILL);

			batteryCanvas.drawRect(r1, batteryPaint);

			// The tip is inset 15% of the body height at top and bottom, e.g. a 24 px body gives a
			// 4 px inset.
			int tipInset = (int) (0.15 * r1.height() + 0.5);

			Rect r4 = createRect(r1.right, r1.top + tipInset, r1.right + 3, r1.bottom - tipInset);

			batteryCanvas.drawRect(r4, batteryPaint);

			// обрамляим синим
			batteryPaint.setColor(Color.BLUE);
			batteryPaint.setStyle(android.graphics.Paint.Style.STROKE);
			batteryPaint.setStrokeWidth(1f);

			drawRectangle(batteryCanvas, r1, batteryPaint);

			drawRectangle(batteryCanvas, r4, batteryPaint);

			if (level>0)
			{
				batteryPaint.setColor(color2);

				r1.left = r1.left + 1;
				r1.top = r1.top + 1;
				// The fill covers level percent of the inner width, capped one pixel short of the
				// border. E.g. level 50 with inner span 68..119 gives right = (int)(68 + 25.5) =
				// 93.
				r1.right = (int)(r1.left + Math.min( (double) r1.width() * level / 100, r1.width() - 1));
				r1.bottom = r1.bottom - 1;

				batteryPaint.setStyle(Paint.Style.FILL);

				batteryCanvas.drawRect(r1, batteryPaint);
			}

			return offs;
		}

		private Rect createRect(int left, int top, int right, int bottom) {
			Rect rect = new Rect();
			rect.left  = left;
			rect.top = top;
			rect.right  = right;
			rect.bottom = bottom;

			return rect;
		}

		/**
		 * Outlines the rectangle as a closed path with the given stroke paint; an exception is
		 * printed and drawing continues.
		 */
		private void drawRectangle (Canvas canvas, Rect rect, Paint mBorderPaint) {

			try {
				Path mPath = new Path();

				mPath.moveTo(rect.left, rect.top);   // used for first point
				mPath.lineTo(rect.right, rect.top);
				mPath.lineTo(rect.right, rect.bottom);
				mPath.lineTo(rect.left, rect.bottom);
				mPath.lineTo(rect.left, rect.top);

				canvas.drawPath(mPath, mBorderPaint);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Lays out and draws the electrode diagram. The body picture is fitted into the height
		 * left after the ruler and one text line and the width left after the label column,
		 * centred there, inside a translucent rounded panel that leaves room for labels on both
		 * sides. Returns the panel rectangle.
		 */
		private Rect drawBreakeages(Canvas canvas)
		{
			final String sVR = "VR";
			Rect cr = new Rect(canvas.getClipBounds());
			Rect r1 = new Rect();
			textPaint.getTextBounds(sVR, 0, sVR.length(), r1);
			// The picture can only shrink to fit, never grow beyond its natural size.
			int H = Math.min(humanPicture.getHeight(), cr.height() - rulerHeight - r1.height());
			int W = Math.min(humanPicture.getWidth(), cr.width() - labelsWidth );

			// параметры прямоугольника для надписей
			Rect brkElRect = new Rect();
			textBrkPaint.getTextBounds(sVR, 0, sVR.length(), brkElRect);

			Rect rt = new Rect();

			rt.top = (cr.height() - H)/2;
			rt.left = labelsWidth +  (cr.width() - W)/2 - brkElRect.width();
			rt.bottom = rt.top + H;
			rt.right = rt.left + W;

			int pX = brkElRect.width()/4;
			int pY = brkElRect.height()/4;

		   	// The panel extends one label width plus a quarter label to the left and two label
		   	// widths plus a quarter to the right, where the chest labels sit.
		   	Rect sr = new Rect(rt.left-brkElRect.width()-pX, rt.top-pY, rt.right+2*brkElRect.width()+pX, rt.bottom+2*pY);

			if (backgroundPaint==null) {
				backgroundPaint = new Paint();
				backgroundPaint.setStyle(Paint.Style.FILL);
				backgroundPaint.setColor(Color.GRAY);
				backgroundPaint.setAlpha((int) (256*0.7f));
				backgroundPaint.setShadowLayer(10, 0, 1, Color.LTGRAY);
			}

			canvas.drawRoundRect(new RectF(sr.left, sr.top, sr.right, sr.bottom), 10, 10, backgroundPaint);

			// Limb electrodes: RA and LA at fHand of the picture height on the left and right, RL
			// and LL at its bottom corners.
			if (anBrkElectrodesXY[0]==null) anBrkElectrodesXY[0] = new Point();
			anBrkElectrodesXY[0].x = (rt.left - brkElRect.width() / 2); // RA
			anBrkElectrodesXY[0].y = rt.top + Math.round(rt.height() * fHand);

			if (anBrkElectrodesXY[1]==null) anBrkElectrodesXY[1] = new Point();
			anBrkElectrodesXY[1].x = (rt.right - brkElRect.width() / 2); // LA
			anBrkElectrodesXY[1].y = anBrkElectrodesXY[0].y;

			if (anBrkElectrodesXY[2]==null) anBrkElectrodesXY[2] = new Point();
			anBrkElectrodesXY[2].x = (rt.left); // RL
			anBrkElectrodesXY[2].y = rt.bottom;

			if (anBrkElectrodesXY[3]==null) anBrkElectrodesXY[3] = new Point();
			anBrkElectrodesXY[3].x = (rt.right - brkElRect.width()); // LL
			anBrkElectrodesXY[3].y = anBrkElectrodesXY[2].y;

			// The six chest labels are spread over height H. E.g. H 300 with 20 px labels gives
			// fDiv (300-120)/5 = 36, so the labels are 56 px apart.
			float fDiv = (H - 6*brkElRect.height())/5.0f;

			for (int i = 4; i<10; i++) {
				if (anBrkElectrodesXY[i]==null) anBrkElectrodesXY[i] = new Point();
				anBrkElectrodesXY[i].x = (rt.right + brkElRect.width()); // V...
				anBrkElectrodesXY[i].y = rt.top + brkElRect.height() + Math.round((float) ((i - 4) * (brkElRect.height() + fDiv)));
			}

			Rect dr = new Rect(0, 0, humanPicture.getWidth(), humanPicture.getHeight());
			canvas.drawBitmap(humanPicture, dr, rt, new Paint());

			for (int i = 0; i < 10; i++) {
				drawBreakageElectrode(canvas, i);
			}

			return sr;
		}

		/**
		 * The highlight box is the label bounds padded by a fifth of their smaller side, filled
		 * translucent behind the text.
		 */
		private void drawBreakageElectrode(Canvas canvas, int nE)
		{
			String	sEl = anBrkElStr[nE];
			short nType = pnElBreakeState[nE];

			if (nType==-1) textBrkPaint.setColor(Color.GRAY);
			else if (nType==3 || nType==2 || nType==1) {

				boolean bF = nType == 2 || nType == 1;

				Rect rt1 = new Rect();
				textBrkPaint.getTextBounds(sEl, 0, sEl.length(), rt1);
				rt1.offsetTo(anBrkElectrodesXY[nE].x, anBrkElectrodesXY[nE].y - rt1.height());

				int pX = Math.min(rt1.width()/5, rt1.height()/5);

				rt1.offset(-pX, -pX);
				rt1.right += 2*pX;
				rt1.bottom += 2*pX;

				textBrkPaint.setStyle(Paint.Style.FILL);
				textBrkPaint.setARGB(120, 249, 249, 96);

				canvas.drawRoundRect(new RectF(rt1.left, rt1.top, rt1.right, rt1.bottom), 5, 5, textBrkPaint);

				if( bF ) textBrkPaint.setARGB(255, 230, 230, 230); // белое перо
				else textBrkPaint.setColor(Color.RED);
			} else textBrkPaint.setColor(Color.BLACK);

			canvas.drawText(sEl, anBrkElectrodesXY[nE].x, anBrkElectrodesXY[nE].y, textBrkPaint);
		}

		/**
		 * Repeats the Displayer part of setState for the current mode without posting messages,
		 * then refreshes heart rate and layout metrics.
		 */
		private void reinit()
		{
			if (mMode==STATE_RUNNING) {
				displayer.Init(true, examine);
				displayer.Start(true);
			} else if (mMode==STATE_PAUSE || mMode== STATE_READY) {
				displayer.Start(false);
				displayer.Init(false, examine);
			}
			setHR(displayer.GetHR(true));
			rulerHeight = displayer.GetRulerHeight();
			labelsWidth = displayer.GetLabelsWidth();
		}

		/**
		 * Loops until mRun is cleared: it waits on mPauseLock in STATE_NO_DRAW, otherwise it locks
		 * the canvas, draws and posts. It then sleeps for the rest of the 40 ms budget but at
		 * least 20 ms, e.g. a 30 ms frame still sleeps 20 ms.
		 */
		@Override
		public void run() {
			while (mRun) {
				long frameDelay = (1000 / FPS);

				long currentTime = System.currentTimeMillis();

				if (mMode == STATE_NO_DRAW) {
					// ждём выхода из состояния без отрисовки
					synchronized (mPauseLock) {
						try {
							// The condition is checked again while holding mPauseLock, the lock
							// that setState and surfaceDestroyed take to notify after changing
							// mode or mRun.
							if (mRun && mMode == STATE_NO_DRAW) mPauseLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					Canvas canvas = null;
					try {
						synchronized (mSurfaceHolder) {
							canvas = mSurfaceHolder.lockCanvas(null);

							doDraw(canvas);

						}
					} finally {
						// A canvas is posted only if one was obtained; lockCanvas returns null
						// when no surface is available.
						if (canvas != null) {
							// Don't leave the surface in an inconsistent state
							mSurfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}

				long dt = Math.max(frameDelay - (System.currentTimeMillis() - currentTime), 20);

				if (dt>0) try {
					sleep(dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Saves the displayer shifts to the provided Bundle.
		 * 
		 * @return Bundle with this view's state
		 */
		public Bundle saveState(Bundle map) {

			synchronized (mSurfaceHolder) {
				if (map != null) {
					// These keys must match the ones readState reads.
					map.putInt("Displayer_ShiftX", Integer.valueOf(shiftX));
					map.putInt("Displayer_ShiftY", Integer.valueOf(shiftY));
				}
				return map;
			}
		}

		/**
		 * Restores the displayer shifts from the indicated Bundle.
		 * 
		 * @param map Bundle containing the saved state
		 */
		public Bundle readState(Bundle map) {

			// getInt returns 0 for a missing key, so a bundle without these keys resets both
			// shifts.
			synchronized (mSurfaceHolder) {
				if (map != null) {
					shiftX = map.getInt("Displayer_ShiftX");
					shiftY = map.getInt("Displayer_ShiftY");
					bRestored = true;
				}
				return map;
			}
		}

		public Bundle restoreState(Bundle map) {
			return readState(map);
		}

		/**
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running.
		 * 
		 * @param b true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			// Set to true before start(); false makes run() exit, after which a waiting loop still
			// has to be woken and joined.
			mRun = b;
		}

		/**
		 * Sets the display mode.
		 * 
		 * @see #setState(int, CharSequence)
		 * @param mode one of the STATE_* constants
		 */
		public void setState(int mode) {
			// Wake a render loop parked in STATE_NO_DRAW after the new mode is applied.
			synchronized (mSurfaceHolder) {
				// The inner setState can take the SurfaceHolder monitor again because Java
				// monitors are reentrant.
				setState(mode, null);
				// убираем заморозку при переходе в основное состо€ние, если таковое имеетс€
				if (mode != STATE_NO_DRAW) {
					synchronized (mPauseLock) {
						mPauseLock.notifyAll();
					}
				}
			}
		}

		/**
		 * Sets the display mode.
		 * 
		 * @param state one of the STATE_* constants
		 * @param message string to add to screen or null
		 */
		public void setState(int state, CharSequence message) {
			/*
			 * This method optionally can cause a text message to be displayed
			 * to the user when the mode changes. Since the View that actually
			 * renders that text is part of the main View hierarchy and not
			 * owned by this thread, we can't touch the state of that View.
			 * Instead we use a Message + Handler to relay commands to the main
			 * thread, which updates the user-text View.
			 */
			synchronized (mSurfaceHolder) {
				// The mode is stored even without a Displayer, so doDraw and onTouch follow it.
				mMode = state;

				if (displayer == null) return;

				// RUNNING posts an empty, invisible message, inits and starts the Displayer in
				// running mode, then refreshes layout metrics and shifts.
				if (mMode == STATE_RUNNING) {
					// переходим в состо€ние RUNNING

					Message msg = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("text", "");
					bundle.putInt("viz", View.INVISIBLE);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

					displayer.Init(true, examine);
					displayer.Start(true);

					rulerHeight = displayer.GetRulerHeight();
					labelsWidth = displayer.GetLabelsWidth();
					UpdateShifts();

				} else if (mMode == STATE_PAUSE || mMode == STATE_READY) {
					// переходим в состо€ние PAUSE
					displayer.Start(false);
					displayer.Init(false, examine);

					rulerHeight = displayer.GetRulerHeight();
					labelsWidth = displayer.GetLabelsWidth();
					UpdateShifts();

				} else {
					// Any other state posts the message text, followed by a newline, as visible.
					CharSequence str = "";
					if (message != null) {
						str = message + "\n";
					}
					Message msg = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("text", str.toString());
					bundle.putInt("viz", View.VISIBLE);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

				setHR(displayer.GetHR(true));
			}
		}

		public void unpause() {
			setState(STATE_RUNNING);
		}

		/**
		 * Uses the given examine if any and switches to RUNNING, which re-initialises the
		 * Displayer with it.
		 */
		public void doStart(McExamine exam) {
		synchronized (mSurfaceHolder) {
			if (exam!=null) examine = exam;
	
			setState(STATE_RUNNING);
			}
		}

		/**
		 * Only a running display is paused; other modes stay as they are.
		 */
		public void pause() {
		synchronized (mSurfaceHolder) {
				if (mMode == STATE_RUNNING) setState(STATE_PAUSE);
			}
		}

		public boolean isRunning()
		{
			synchronized (mSurfaceHolder) {
				return (mMode == STATE_RUNNING);
			}
		}

		/**
		 * DPAD up/down and S start the display from READY, LOST or WIN and resume it from PAUSE.
		 * While running, left/Q and right/W return true with no further action and DPAD up pauses;
		 * all other keys return false.
		 */
		boolean doKeyDown(int keyCode, KeyEvent msg) {

			synchronized (mSurfaceHolder) {
				boolean okStart = false;
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						okStart = true;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						okStart = true;
						break;
					case KeyEvent.KEYCODE_S:
						okStart = true;
						break;
				}

				if (okStart && (mMode == STATE_READY || mMode == STATE_LOST
						|| mMode == STATE_WIN)) {
					// запуск по нажатой клавише

					doStart(null);
					return true;
				} else if (mMode == STATE_PAUSE && okStart) {
					// нажатие на паузе снимает паузу
					unpause();
					return true;
				} else if (mMode == STATE_RUNNING
						&& keyCode != KeyEvent.KEYCODE_DPAD_CENTER
						&& keyCode != KeyEvent.KEYCODE_SPACE) {

					// работаем со шкалой
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
							|| keyCode == KeyEvent.KEYCODE_Q) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							|| keyCode == KeyEvent.KEYCODE_W) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						pause();
						return true;
					}
				}
				return false;
			}
		}

		/**
		 * No key-up handling; false lets the event propagate.
		 */
		boolean doKeyUp(int keyCode, KeyEvent msg) {
			synchronized (mSurfaceHolder) {
				return false;
			}
		}

		/**
		 * Applies the Displayer's CP configuration, then reloads offsets and heart rate.
		 */
		public void setCPConfig() {
			synchronized (mSurfaceHolder) {
				displayer.onCPApply();

				UpdateShifts();
				setHR(displayer.GetHR(true));
			}
		}

		/**
		 * Switches the lead scheme in the Displayer and resets the zoom to 1, which through
		 * SetZoom also reloads offsets and heart rate.
		 */
		public void setDerivations(int nSchem) {

			synchronized (mSurfaceHolder) {

				displayer.setDerivations(nSchem);

				UpdateShifts();

				fZoomX = fZoomY = 1.0f;
				SetZoom(fZoomX, fZoomY);
			}
		}

		/**
		 * выбираем канал, который нужно разложит€ или покрутить
		 * @param pX координата X касания
		 * @param pY координата Y касания
		 * @param bLong долгое нажатие
		 * @return номер канала или -1
		 */
		public int GetChan4XY(int pX, int pY, boolean bLong) {

			int nChan = 0;

			synchronized (mSurfaceHolder) {
				// Returns -1 without a Displayer or when it has a single data channel.
				if (displayer==null) return -1;
				if (displayer.getDataChannels() == 1) return -1;

				nChan = displayer.GetChan4XY(pX, pY);
				// далее делаем -
				// если производные откл. то выбираем одно отведение в режиме "все" или все 3 в одном режиме, если включено
				if (nChan != -1) {

					// With a non-zero schema a tap shows only the tapped channel and a long press
					// shows its group of three; with schema 0 the schema is advanced instead.
					boolean bAll = DerivationSettings.getSchema() != 0;
					if (bAll) {
						if( !bLong ) {
							// уходим в режим одного отведени€
							DerivationSettings.setSingleChannel(nChan);
						} else {
							// уходим в режим одной трЄйки
							nChan = nChan / 3 * 3;		// 3 канала в тройке
							// E.g. channel 7 rounds down to 6, giving mask bits 6-8, i.e. 0x1C0.
							int mask = (1 << nChan) | (1 << (nChan+1)) | (1 << (nChan+2));
							DerivationSettings.setChannelsMask(mask);
						}
					} else {
						DerivationSettings.nextSchema();  // переключаемс€ сразу на режим производных отведений
					}

					// Applies the resulting schema, which also resets the zoom.
					setDerivations(DerivationSettings.getSchema());

					if( bAll ) {
						// Centres the content vertically, e.g. content height 1600 in a 1000 px
						// view gives shiftY -300.
						shiftY = -(displayer.GetHeight()-getHeight())/2;
						setHR(displayer.GetHR(true));
						displayer.SetDisplayeArea(shiftY, -1, -shiftX);
						UpdateShifts();
					}

					// Notifies the callback singleton with the updated Displayer.
					OnCallbackImpl.getInstance().fireCP(displayer);
				}
			}
			// The tapped channel, or the first channel of the group after a long press.
			return nChan;
		}

		public double GetHR(boolean bCurrent) {
			synchronized (mSurfaceHolder) {
				if (displayer==null) return 0.0;
				return displayer.GetHR(bCurrent);
			}
		}

		public boolean Print(int page, double fAmplZomm, double fSpeedZoom, int nPageCount, boolean bWithEmpty) {
			synchronized (mSurfaceHolder) {
				return displayer.Print(page, fAmplZomm, fSpeedZoom, nPageCount, bWithEmpty);
			}
		}

		public boolean PrintOpen() {
			synchronized (mSurfaceHolder) {
				return displayer.PrintOpen();
			}
		}

		public boolean PrintClose() {
			synchronized (mSurfaceHolder) {
				return displayer.PrintClose();
			}
		}

		public boolean PrintExamine(McExamine examine, int nFinish, int nCount) {
			synchronized (mSurfaceHolder) {
				return displayer.PrintExamine(examine, nFinish, nCount);
			}
		}

		/**
		 * Releases the Displayer and clears the shared field, so later frames, touches and HR
		 * queries find no Displayer.
		 */
		public void done() {
			synchronized (mSurfaceHolder) {
				if(displayer!=null) {
					displayer.Done();
					displayer = null;
				}
			}
		}

		/**
		 * Like the accessors after it, this delegates to the Displayer while holding the monitor,
		 * so it cannot run in the middle of a frame.
		 */
		public int GetRecordTime()
		{
			synchronized (mSurfaceHolder) {
				return displayer.GetRecordTime();
			}
		}
		
		public int getDuration()
		{
			synchronized (mSurfaceHolder) {
				return displayer.getDuration();
			}
		}
		
		public boolean isAutoRecordDetected() {
			synchronized (mSurfaceHolder) {
				return displayer.IsRecordDetected();
			}
		}

		public boolean isAutoECGDetected() {
			synchronized (mSurfaceHolder) {
				return displayer.IsECGDetected();
			}
		}

		/**
		 * The array here is the caller's and is passed straight to the Displayer; it is not the
		 * thread's field of the same name.
		 */
		public int getSignalQuality(short[] pnElBreakeState)
		{
			synchronized (mSurfaceHolder) {
				return displayer.getSignalQuality(pnElBreakeState);
			}
		}

		public int GetAcqTime() {
			synchronized (mSurfaceHolder) {
				return displayer.GetAcqTime();
			}
		}

		public short getBatteryLevel() {
			synchronized (mSurfaceHolder) {
				return displayer.getBatteryLevel();
			}
		}

		public boolean isBatteryCheckEnabled() {
			synchronized (mSurfaceHolder) {
				return displayer.isBatteryCheckEnabled();
			}
		}

		public short[] GetAllChannelMask()
		{
			synchronized (mSurfaceHolder) {
				if (displayer==null) return null;
				return displayer.GetAllChannelMask();
			}
		}

		public boolean isCancelled()
		{
			synchronized (mSurfaceHolder) {
				return displayer.isCancelled();
			}
		}

		/**
		 * записываем данные
		 */
		public boolean RecordData(boolean bEnabled)
		{
			synchronized (mSurfaceHolder) {
				return displayer.RecordData(bEnabled);
			}
		}

		/**
		 * Offsets and heart rate are reloaded after the Displayer applies the new zoom.
		 */
		public void SetZoom(double fZoomX, double fZoomY) {
			synchronized (mSurfaceHolder) {
				displayer.SetZoom(fZoomX, fZoomY);
				UpdateShifts();
				setHR(displayer.GetHR(true));
			}
		}

		/**
		 * Called only with the SurfaceHolder monitor held. It normally copies the Displayer's
		 * offsets (x negated). Right after readState it keeps the restored shiftX, subtracts the
		 * overscroll and clamps it so the content's end is not left of the view's right edge minus
		 * the label column. E.g. width 1080, offset 0, lastX 2000 and labels 50 give a minimum of
		 * -971.
		 */
		private void UpdateShifts()
		{
			if (displayer==null) return;
			if (bRestored) {
				bRestored = false;

				int lastOffset = Math.abs(-displayer.GetXOffset());
				int nCurrWidth = displayer.GetLastX();
				nOverScroll = displayer.GetOverScrollX();
				int nMinXOffset = getWidth() - (lastOffset + nCurrWidth) - labelsWidth - 1;
				shiftX -= nOverScroll;
				if (shiftX < nMinXOffset)
					shiftX = nMinXOffset;
			} else {
				shiftX = -displayer.GetXOffset();
				shiftY = displayer.GetYOffset();
			}
		}

		public void setStartingTextMode(String textMode) {
			synchronized (mSurfaceHolder) {
				textModeString = textMode;
			}
		}
		
		public void setBatteryLevel(int level) {
			synchronized (mSurfaceHolder) {
				batteryLevel = level;
			}
		}

		public void setHR(double hr) {
			synchronized (mSurfaceHolder) {
				fHR = hr;
			}
		}

		/**
		 * A non-null array enables the diagram even if all entries are zero. The first ten entries
		 * are copied, and null clears them all.
		 */
		public void setSignalQuality(String text, short[] pnElBreakeState) {

			synchronized (mSurfaceHolder) {
				SignalQualityText = text;
				bBreakAgeActive = (pnElBreakeState != null);

				for (int i = 0; i < 10; i++) {
					this.pnElBreakeState[i] = pnElBreakeState != null ? pnElBreakeState[i] : 0;
					if( this.pnElBreakeState[i]!=0 ) bBreakAgeActive = true;
				}
			}
		}

		public boolean GetInterpretationStrings(InterpretationStrings intStrings, boolean bForward)
		{
			synchronized (mSurfaceHolder) {
				return displayer.GetInterpretation(intStrings, bForward);
			}
		}

		/**
		 * Pauses the Displayer and stops any fling or pending back-scroll before the view closes.
		 */
		public void prepareClose() {
			synchronized (mSurfaceHolder) {
				setState(STATE_PAUSE, null);

				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				nBackScrollTime = 0;
			}
		}
	}

	/**
	 * Runs init() again after a destroyed surface, because the old thread has ended and cannot be
	 * restarted, and whenever the mode is not RUNNING; then starts the thread. A display that was
	 * running before destruction is restarted with the same examine.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (nSurfaceState==SR_DESTROYED || mMode!=STATE_RUNNING) init();
		thread.setRunning(true);
		thread.start();

		if (nSurfaceState==SR_DESTROYED && mMode==STATE_RUNNING) thread.doStart(examine);

		nSurfaceState = SR_CREATED;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// убираем наш тред
		// мы должны попытатьс€ остановить наш тред как только можно.
		// возможно, это произойдет не сразу, так что мы попытаемс€ это
		// в цикле, закрыва€ его до тех пор, пока не заверитс€

		Utils.setDisplayerHeight(-1);

		// Clear mRun, then wake a render loop that is parked in STATE_NO_DRAW. Otherwise it never
		// rechecks mRun and join() below would block forever.
		thread.setRunning(false);
		synchronized (mPauseLock) {
			mPauseLock.notifyAll();
		}

		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
		// The next surfaceCreated builds a new thread, and the forwarding methods fall back to
		// their defaults until then.
		nSurfaceState = SR_DESTROYED;
	}

	/**
	 * Key events go straight to the thread, which exists from construction on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return thread.doKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return thread.doKeyUp(keyCode, msg);
	}

	/**
	 * Publishes the surface height through Utils; surfaceDestroyed resets it to -1.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		Utils.setDisplayerHeight(height);
	}

	/**
	 * Without a surface only the examine and mode are recorded; otherwise the thread switches to
	 * RUNNING first.
	 */
	public void doStart(McExamine exam)
	{
		if (exam!=null) examine = exam;
		if (nSurfaceState==SR_CREATED && getThread() != null) getThread().setState(STATE_RUNNING);
		mMode = STATE_RUNNING;
	}

	/**
	 * Ignored until the surface exists.
	 */
	public void setState(int state) {
		if (nSurfaceState==SR_CREATED && getThread() != null) getThread().setState(state);
	}

	/**
	 * Switches to READY with the given examine. The mode is also stored directly, which makes
	 * surfaceCreated re-run init() with it.
	 */
	public void setExamine(McExamine exam)
	{
		if (exam!=null) examine = exam;
		if (nSurfaceState==SR_CREATED && getThread() != null) getThread().setState(STATE_READY);
		mMode = STATE_READY;
	}

	public DisplayerThread getThread() {
		return thread;
	}

	public boolean isRunning()
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return false;
		return getThread().isRunning();
	}

	/**
	 * @param nSchem схема отведений
	 */
	public void setDerivations(int nSchem)
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return;
		getThread().setDerivations(nSchem);
	}

	public void setCPConfig()
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return;
		getThread().setCPConfig();
	}

	/**
	 * This and the accessors below return a fixed fallback (0, false, -1, or true for the
	 * auto-detect flags) when there is no surface or thread.
	 */
	public double GetRecordTime() {
		if (nSurfaceState!=SR_CREATED || getThread() == null) return 0.0;
		return getThread().GetRecordTime();
	}

	public boolean isAutoRecordDetected() {
		if (nSurfaceState!=SR_CREATED || getThread() == null) return true;
		return getThread().isAutoRecordDetected();
	}

	public boolean isAutoECGDetected() {
		if (nSurfaceState!=SR_CREATED || getThread() == null) return true;
		return getThread().isAutoECGDetected();
	}

	public int getSignalQuality(short[] pnElBreakeState)
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return 0;
		return getThread().getSignalQuality(pnElBreakeState);
	}

	public boolean recordData(boolean bEnabled)
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return false;
		return getThread().RecordData(bEnabled);
	}

	public double GetAcqTime() {
		if (nSurfaceState!=SR_CREATED || getThread() == null) return 0.0;
		return getThread().GetAcqTime();
	}

	/**
	 * Reads the Displayer directly, without the surface check or the monitor the thread's version
	 * uses.
	 */
	public short[] GetAllChannelMask()
	{
		return displayer.GetAllChannelMask();
	}

	// публикуем показани€ в мониторе
	public MonitorInfo GetMonitorInfo() {
		// в настоящий момент берем все показани€, при необходимости соответственной настройки можно брать и доп. не все, а необходимые
		MonitorInfo minfo = new MonitorInfo();

		// Without a surface the MonitorInfo keeps its default values.
		if (nSurfaceState==SR_CREATED && getThread() != null) {
			minfo.setRecordTime(getThread().GetRecordTime());
			minfo.setAcqTime(getThread().GetAcqTime());
			minfo.setCancelled(getThread().isCancelled());
		}
		return minfo;
	}

	public  short getBatteryLevel()
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return -1;
		return getThread().getBatteryLevel();
	}

	public  boolean isBatteryCheckEnabled()
	{
		if (nSurfaceState!=SR_CREATED || getThread() == null) return false;
		return getThread().isBatteryCheckEnabled();
	}

	public boolean GetInterpretationStrings(InterpretationStrings intStrings, McExamine exam, boolean bForward)
	{
		// Returns false without an examine or surface; otherwise the thread fills intStrings from
		// the Displayer.
		if (examine==null || nSurfaceState!=SR_CREATED || getThread() == null) return false;

		if (nSurfaceState!=SR_CREATED || getThread() == null) return false;
		return getThread().GetInterpretationStrings(intStrings, bForward);
	}

	public boolean PrintExamine(McExamine exam, int nFinish, int nCount)
	{
		if (exam==null || nSurfaceState!=SR_CREATED || getThread() == null) return false;
		return getThread().PrintExamine(exam, nFinish, nCount);
	}

	/**
	 * The view is registered as its own touch listener in the constructor; all handling happens in
	 * the thread.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return thread.onTouch(v, event);
	}
}
