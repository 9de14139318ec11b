/*
 * Base for senders that move exam files on a worker thread and report back to registered listeners
 * on the handler's thread. send stores the exam and starts a SenderTask on a new thread. That task
 * records the first file name and calls the subclass's doSend, then posts a SenderResult for the
 * boolean outcome. The SenderResult calls onPostExecute, which posts a FireSender that notifies
 * listeners. Progress and text callbacks from CompressProgress and ProgressState take the same
 * post-then-dispatch path through FireProgress and FireText, so every listener call runs on the
 * handler's thread in posting order.
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.utils.CompressProgress;
import ru.jalberen.utils.ProgressState;

public abstract class SenderBaseImpl implements CompressProgress, ProgressState {
	protected String filename;
	protected Activity context;
	protected McExamine examine;
	protected int messageTag = 0;
	protected boolean interpretationNeed = false;
	protected boolean responseNeed = false;
	protected Receiver[] receivers;
	protected String examExt = ".ecg";

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object. Every listener callback runs on that thread, so the object must be built on a
	 * thread that has a Looper, such as the UI thread.
	 */
	Handler handler = new Handler();
	IRemoteConnectSettings connectSettings;

	/**
	 * @return the connectSettings
	 */
	public IRemoteConnectSettings getConnectSettings() {
		return connectSettings;
	}

	/**
	 * @param connectSettings
	 *          the connectSettings to set
	 */
	public void setConnectSettings(IRemoteConnectSettings connectSettings) {
		this.connectSettings = connectSettings;
	}

	/**
	 * The receivers varargs array is kept as given. Progress, text and result events read
	 * receivers[0], so at least one receiver is expected. ext replaces the .ecg default in
	 * examExt.
	 */
	public SenderBaseImpl(Activity context, IRemoteConnectSettings connectSettings, boolean responseNeed, boolean interpretationNeed, String ext, int messageTag, Receiver... receivers) {
		super();
		this.context = context;
		this.interpretationNeed = interpretationNeed;
		this.responseNeed = responseNeed;
		this.examExt = ext;
		this.messageTag = messageTag;
		this.receivers = receivers;
		setConnectSettings(connectSettings);
	}

	/**
	 * exam must be set before doSend runs, because getInfoContent and getExamDesc read it. files
	 * must hold at least one name, because SenderTask takes files[0] as the reported filename.
	 */
	public void send(McExamine exam, String... files) {
		this.examine = exam;
		execute(files);
	}

	private void execute(String... files) {
		// Both result runnables are built here on the calling thread, so a subclass that overrides
		// getTrueResult or getFalseResult decides what gets posted after doSend.
		SenderTask task = new SenderTask(getTrueResult(), getFalseResult(), receivers, files);
		new Thread(task).start();
	}

	public abstract boolean checkConnection();

	/**
	 * Runs on the worker thread started by execute; its return value picks which result runnable
	 * is posted to the handler.
	 */
	protected abstract boolean doSend(String... files);

	/**
	 * Guarded by this object's lock in add, remove and the snapshot taken in each fire method.
	 * Duplicates are allowed, and each copy is notified.
	 */
	private ArrayList<SenderListener> listeners = new ArrayList<SenderListener>(); // listeners

	public synchronized void addSenderListener(SenderListener l) {
		listeners.add(l);
	}

	public synchronized void removeSenderListener(SenderListener l) {
		listeners.remove(l);
	}

	@SuppressWarnings("unchecked")
	protected void doFireSender(String filename, boolean result, McExamine examine, boolean errorCheck, int messageTag, String errorInfo, Receiver... receivers) {
		// Создаем событие
		SenderEvent evt = new SenderEvent(this, filename, result, examine, errorCheck, messageTag, errorInfo, receivers);
		// Получаем фиксированное состояние списка
		ArrayList<SenderListener> listeners_;
		// Cloning under the lock lets a listener add or remove listeners during the loop below
		// without a ConcurrentModificationException, because the loop walks the copy.
		synchronized (this) {
			listeners_ = (ArrayList<SenderListener>) listeners.clone();
		}
		// Усылаем сообщение всем закрепленым слушателям
		for (int i = 0; i < listeners_.size(); i++)
			listeners_.get(i).onSendResult(evt);
	}

	@SuppressWarnings("unchecked")
	protected void doFireSenderProgress(int progress) {
		// Progress events always report success, no critical error and an empty error text, with
		// only the first receiver attached.
		SenderEvent evt = new SenderEvent(this, filename, true, examine, false, messageTag, "", receivers[0]);
		// Получаем фиксированное состояние списка
		ArrayList<SenderListener> listeners_;
		synchronized (this) {
			listeners_ = (ArrayList<SenderListener>) listeners.clone();
		}
		// Усылаем сообщение всем закрепленым слушателям
		for (int i = 0; i < listeners_.size(); i++)
			listeners_.get(i).onSendProgress(evt, progress);
	}

	@SuppressWarnings("unchecked")
	protected void doFireSenderText(String text, boolean errorCheck, int messageTag, String errorInfo) {
		SenderEvent evt = new SenderEvent(this, filename, true, examine, errorCheck, messageTag, errorInfo, receivers[0]);
		// Получаем фиксированное состояние списка
		ArrayList<SenderListener> listeners_;
		synchronized (this) {
			listeners_ = (ArrayList<SenderListener>) listeners.clone();
		}
		// Усылаем сообщение всем закрепленым слушателям
		for (int i = 0; i < listeners_.size(); i++)
			listeners_.get(i).onSendText(evt, text);
	}

	/**
	 * Called on the handler thread by SenderResult. It posts again through fireSender, so result
	 * listeners run in a later message, after any progress or text messages already queued on the
	 * same handler.
	 */
	protected void onPostExecute(Boolean result) {
		fireSender(filename, result, examine, false, messageTag, "", receivers[0]);
	}

	/*
	 * CompressProgress Implementations
	 */
	/**
	 * onProgress
	 * 
	 * @see ru.jalberen.utils.CompressProgress
	 * @param progress
	 */
	@Override
	public void onProgress(int progress) {
		onProgressStateChange(progress);
	}

	/**
	 * onText
	 * 
	 * @see ru.jalberen.utils.CompressProgress
	 * @param text
	 * @param errorCheck
	 * @param messageTag
	 * @param errorInfo
	 */
	@Override
	public void onText(String text, boolean errorCheck, int messageTag, String errorInfo) {
		fireSenderText(text, errorCheck, messageTag, errorInfo);
	}

	/*
	 * End CompressProgress Implementations
	 */

	/**
	 * onProgressStateChange
	 * 
	 * @see ru.jalberen.utils.ProgressState
	 * @param progress
	 */
	@Override
	public void onProgressStateChange(int progress) {
		// Progress can arrive from the sending thread; posting moves dispatch to the handler's
		// thread and keeps it in order with the other posted events.
		handler.post(new FireProgress(progress));
	}

	protected void fireSenderText(String text, boolean errorCheck, int messageTag, String errorInfo) {
		handler.post(new FireText(text, errorCheck, messageTag, errorInfo));
	}

	protected void fireSender(String filename, boolean result, McExamine examine, boolean errorCheck, int messageTag, String errorInfo, Receiver... receivers) {
		FireSender fireSenderRunnable = new FireSender();
		fireSenderRunnable.setParams(filename, result, examine, errorCheck, messageTag, errorInfo, receivers);
		handler.post(fireSenderRunnable);
	}

	protected Runnable getTrueResult() {
		return new SenderResult(true);
	}

	protected Runnable getFalseResult() {
		return new SenderResult(false);
	}

	// ******** Отправка в фоновом потоке
	private class SenderTask implements Runnable {
		private String[] files;
		private Runnable trueResult;
		private Runnable falseResult;
		private Receiver[] receivers;

		public SenderTask(Runnable trueResult, Runnable falseResult, Receiver[] receivers, String... files) {
			super();
			this.files = files;
			this.trueResult = trueResult;
			this.falseResult = falseResult;
			this.receivers = receivers;
		}

		@Override
		public void run() {
			// doInBackground runs synchronously on this worker thread; only the chosen result
			// runnable crosses over to the handler's thread.
			handler.post(doInBackground(files) ? trueResult : falseResult);
		}

		protected Boolean doInBackground(String... files) {
			// filename is a shared field written here on the worker thread and read later by the
			// fire methods on the handler thread. With several files, only the first is reported.
			filename = files[0];
			return doSend(files);
		}
	}

	// ******** Оповещение в главном потоке
	private class FireSender implements Runnable {
		private String file;
		private boolean result;
		private McExamine examine;
		private boolean errorCheck;
		private int messageTag;
		private String errorInfo;
		private Receiver[] receivers;

		public FireSender(String file, boolean result, McExamine examine, boolean errorCheck, String errorInfo, Receiver... receivers) {
			super();
			this.file = file;
			this.result = result;
			this.examine = examine;
			this.errorCheck = errorCheck;
			this.errorInfo = errorInfo;
			this.receivers = receivers;
		}

		public FireSender() {
			super();
		}

		/**
		 * fireSender uses this method to fill every field, messageTag included, before posting.
		 */
		public synchronized void setParams(String file, boolean result, McExamine examine, boolean errorCheck, int messageTag, String errorInfo, Receiver... receivers) {
			this.file = file;
			this.result = result;
			this.examine = examine;
			this.errorCheck = errorCheck;
			this.messageTag = messageTag;
			this.errorInfo = errorInfo;
			this.receivers = receivers;
		}

		@Override
		public void run() {
			doFireSender(file, result, examine, errorCheck, messageTag, errorInfo, receivers);
		}
	}

	private class FireText implements Runnable {
		private String text;
		private boolean errorCheck;
		private int messageTag;
		private String errorInfo;

		public FireText(String text, boolean errorCheck, int messageTag, String errorInfo) {
			super();
			this.text = text;
			this.errorCheck = errorCheck;
			this.messageTag = messageTag;
			this.errorInfo = errorInfo;
		}

		@Override
		public void run() {
			doFireSenderText(text, errorCheck, messageTag, errorInfo);
		}
	}

	private class FireProgress implements Runnable {
		private int progress;

		public FireProgress(int progress) {
			super();
			this.progress = progress;
		}

		@Override
		public void run() {
			doFireSenderProgress(progress);
		}
	}

	/**
	 * Protected so that subclasses can create their own instances; run hands the fixed outcome to
	 * onPostExecute on the handler thread.
	 */
	protected class SenderResult implements Runnable {
		private boolean bResult;

		/**
		 * @param bResult
		 */
		public SenderResult(boolean bResult) {
			super();
			this.bResult = bResult;
		}

		@Override
		public void run() {
			onPostExecute(bResult);
		}
	}

	/**
	 * Builds key::value lines, separated by Sender.newLine, for the patient and exam in examine,
	 * which must already be set. The file date is the file's last-modified time in the
	 * default-locale pattern dd.MM.yyyy HH:mm:ss. A missing file gives lastModified 0, so the
	 * epoch date is shown.
	 */
	protected String getInfoContent(String fileName) {
		McPatient patient = examine.getPatient();
		File file = new File(fileName);
		Date lastFileModDate = new Date(file.lastModified());
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

		return "From::" + getFromValue() + Sender.newLine + "ID::" + examine.getID() + Sender.newLine + "Source ID::" + examine.getID() + Sender.newLine + "SN::" + ProgramSettings.getProgramID() + Sender.newLine + "File name::" + fileName + Sender.newLine + "File date::" + dateFormat.format(lastFileModDate) + Sender.newLine + "Code::"
				+ patient.getCode() + Sender.newLine + "Last name::" + patient.getLastName() + Sender.newLine + "First name::" + patient.getFirstName() + Sender.newLine + "Middle name::" + patient.getMiddleName() + Sender.newLine + "Sex::" + patient.getSexAsString(true) + Sender.newLine + "Birth date::"
				+ patient.getBirthDateAsString() + Sender.newLine + "Duration::" + examine.getDuration() + Sender.newLine + "Registration date::" + examine.getRecordedDateAsString() + Sender.newLine + "Referral ID::" + examine.getReferralExternalId() + Sender.newLine + "Comment::" + ProgramSettings.getProgramID() + Sender.newLine
				+ "Interpretation::" + examine.getInterpretation() + Sender.newLine;
	}

	/**
	 * The default From value is empty; a subclass overrides this to fill the From:: line of
	 * getInfoContent.
	 */
	protected String getFromValue() {
		return "";
	}

	/**
	 * A shorter summary that uses single-colon separators, unlike the double colons of
	 * getInfoContent.
	 */
	protected String getExamDesc() {
		McPatient patient = examine.getPatient();
		return "Code:" + patient.getCode() + Sender.newLine + "Last name:" + patient.getLastName() + Sender.newLine + "First name:" + patient.getFirstName() + Sender.newLine + "Middle name:" + patient.getMiddleName() + Sender.newLine + "Registration date:" + examine.getRecordedDateAsString() + Sender.newLine;
	}
}
