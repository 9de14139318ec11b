/*
 * Runs jobs one at a time on a dedicated looper thread and reports each finished job through a
 * second Handler, by default one bound to the thread that built the object. startJob starts the
 * thread and blocks until the background Handler exists. Each object sent with
 * sendNextBackgroundJob then runs the Callable, then the BackgroundThreadWork, then posts
 * MESSAGE_FRONT_DO to the foreground side. cancelJob runs the cancel path, then stopJob drops
 * pending messages and quits the looper.
 */
package ru.jalberen.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;

import ru.jalberen.utils.Logging;

public class AsyncThread extends HandlerThread implements Handler.Callback {
	public static final int MESSAGE_BACKGROUND_DO = 1;
	private static final int MESSAGE_FRONT_DO = 2;
	public static final int MESSAGE_CANCEL = 3;

	private static final String TAG = "AsyncThread";

	/**
	 * Created on the background thread in onLooperPrepared and read from other threads, so it is
	 * volatile; null until then.
	 */
	private volatile Handler backgroundHandler = null;
	/**
	 * Receives MESSAGE_FRONT_DO and MESSAGE_CANCEL, either through this object's callback or
	 * through a Handler supplied by the caller.
	 */
	private final Handler foregroundHandler;

	// Listeners
	private BackgroundThreadWork backgroundThreadWork;
	private ForegroundThreadWork  foregroundListener = null;
	private Callable asyncJob;
	private ThreadCancelWork threadCancelWork = null;

	// Start background object
	private Object startObject = null;
	private boolean  startObjectSet = false;

	public AsyncThread(Callable asyncJob, ForegroundThreadWork foregroundWork) {
		super("AsyncThread");
		this.foregroundListener = foregroundWork;
		this.asyncJob =  asyncJob;

		// Binds to the constructing thread's Looper, so foreground callbacks run on that thread;
		// Android throws if that thread has no Looper.
		foregroundHandler = new Handler(this);
	}

    public AsyncThread(Callable asyncJob, Handler handleMessage) {
        super("AsyncThread");
        // The Handler-taking constructors leave the listeners null, so the caller's handler gets
        // bare messages with what 2 or 3.
        this.foregroundHandler = handleMessage;
        this.asyncJob =  asyncJob;
    }

	public AsyncThread(BackgroundThreadWork backgroundThreadWork, ForegroundThreadWork foregroundListener, ThreadCancelWork threadCancelWork) {
		super("AsyncThread");
		this.foregroundListener = foregroundListener;
		this.backgroundThreadWork = backgroundThreadWork;
		this.threadCancelWork = threadCancelWork;

		foregroundHandler = new Handler(this);
	}

    public AsyncThread(BackgroundThreadWork backgroundThreadWork, Handler handleMessage) {
        super("AsyncThread");
        this.foregroundHandler = handleMessage;
        this.backgroundThreadWork = backgroundThreadWork;
    }

	public AsyncThread(Callable asyncJob, ForegroundThreadWork foregroundWork, ThreadCancelWork threadCancelWork) {
		super("AsyncThread");
		this.foregroundListener = foregroundWork;
		this.asyncJob =  asyncJob;
		this.threadCancelWork = threadCancelWork;

		foregroundHandler = new Handler(this);
	}

	public void startJob() {
		// These fields are set before start(), and start() makes them visible to onLooperPrepared
		// on the new thread.
		startObject = null;
		startObjectSet = false;

		this.start();
		// Blocks until the background thread has created its handler.
		waitBackgroundHandler();
	}

	public void startJob(Object object) {
		startObject = object;
		startObjectSet = true;

		this.start();
		waitBackgroundHandler();
	}

	private synchronized void waitBackgroundHandler() {
		// Stops waiting once the handler exists or the thread is no longer alive; an interrupt is
		// ignored and the loop waits again.
		while (isAlive() && backgroundHandler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public void stopJob() {
		Logging.d(TAG, "stopJob");
		// Needs the handler that startJob waited for, and drops every queued job before quitting,
		// so unprocessed objects are lost.
		backgroundHandler.removeCallbacksAndMessages(null);
		getLooper().quit();
	}

	public void sendNextBackgroundJob(Object object) {
		// Jobs are queued in order and handled one at a time on the looper thread.
		Message foregroundMsg = backgroundHandler.obtainMessage(AsyncThread.MESSAGE_BACKGROUND_DO, object);
		backgroundHandler.sendMessage(foregroundMsg);
	}

	public void cancelJob(Object object) {
		Logging.d(TAG, "cancelJob");
		Message foregroundMsg = backgroundHandler.obtainMessage(AsyncThread.MESSAGE_CANCEL, object);
		// dispatchMessage calls the handler directly on the calling thread, so onCancel(true) runs
		// here, before stopJob quits the looper.
		backgroundHandler.dispatchMessage(foregroundMsg);
		stopJob();
		Logging.d(TAG, "cancelJobDone");
	}

	// Выполнение на переднем плане
	@Override
	public boolean handleMessage(Message foregroundMsg) {

		// Without a cancel listener, MESSAGE_CANCEL falls through and is still reported as
		// handled.
		if (foregroundMsg.what == MESSAGE_CANCEL && threadCancelWork != null) {
			threadCancelWork.onCancel(false);
			return true;
		}

		if (foregroundMsg.what == MESSAGE_FRONT_DO) {
			if ( foregroundListener != null)
				foregroundListener.onForegroundWork(foregroundMsg);
		}
		return true;
	}

	// Работа в фоновом потоке
	@Override
	protected void onLooperPrepared() {
		backgroundHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_BACKGROUND_DO || msg.what == MESSAGE_CANCEL) {
					doBackgroundJob(msg);
				}
			}
		};
		synchronized (this) {
			// Wakes startJob, which is blocked in waitBackgroundHandler.
			notifyAll();
		}

		// Выполнение стартового сообщения
		if ( startObjectSet ) {
			// Queues the start object only when startJob(Object) was used, even if that object is
			// null.
			sendNextBackgroundJob(startObject);
		}
	}

	// Фоновая задача
	private void doBackgroundJob(Message backgroundMsg) {
		// Any exception from the Callable or a listener is printed, and that job then sends no
		// foreground message.
		try {
			// Исполняем задания  вфоновом потоке
			if (asyncJob != null && backgroundMsg.what != MESSAGE_CANCEL) {
				// The Callable's return value is discarded.
				asyncJob.call();
			}

			if (backgroundMsg.what == MESSAGE_CANCEL) {
				if (threadCancelWork != null) {
					threadCancelWork.onCancel(true);
				}
				foregroundHandler.sendEmptyMessage(MESSAGE_CANCEL);
			} else {
				if (backgroundThreadWork != null) {
					// Исполняем  блок фонового потока
					backgroundThreadWork.onBackgroundWork(backgroundMsg.obj);
				}

				// выполняем на переднем плане
				foregroundHandler.sendEmptyMessage(MESSAGE_FRONT_DO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
