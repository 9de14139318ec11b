/*
 * Records short voice clips for a patient, one file per record type, into the paths given by
 * ExportAtes.getAudioFile. When the dialog starts, it deletes all four files and plays a prompt
 * for the current type. When the prompt finishes, the record button is enabled, and each press
 * then toggles between beginRecording and stopRecording; the recorder's max-duration event also
 * stops a recording. In automatic mode, stopRecording posts TimerRecordStart, which moves on to
 * the next type's prompt until type 3 sets done. Pressing a type button switches to manualMode,
 * where only the chosen type is prompted and re-recorded. A java.util.Timer moves the progress bar
 * while recording, and clean() stops every timer, runnable, recorder and player before the dialog
 * is dismissed.
 */
package ru.jalberen.db.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.ui.TextProgressBar;
import ru.jalberen.utils.ExportAtes;

/**
 * Acts as the one listener for clicks, recorder info and prompt completion; the view fields are
 * set only by RecordDialog's constructor, so createDlg must run before setPatientID or any click.
 */
public class RecordPatientAudioDlg implements MediaRecorder.OnInfoListener, View.OnClickListener, MediaPlayer.OnCompletionListener
{
	public static final String PATIENT_ID = "PatientID";

	private static final int ERROR_SHOW_DURATION = Toast.LENGTH_LONG;
	/**
	 * Delay in milliseconds before a prompt plays after a stop or a manual type choice; two fifths
	 * of it, 200 ms, is the delay before the progress bar is reset.
	 */
	private static final long PAUSE_BEFORE_RECORD_START = 500;
	/**
	 * Period in milliseconds of the progress task, about 20 updates a second.
	 */
	private static final int TIMER_FREQ = 50;

	private Activity context;

	private Button buttonStartNameRec;
	private Button buttonStartBDRec;
	private Button buttonStartSexRec;
	private Button buttonCurrentRecord;
	private Button beginNextBtn;
	private Button beginCommentBtn; ///< Кнопка для записи комментария

	@Override
	public void onClick(View v)
	{
		doClick(v);
	}

	/**
	 * Sends the four type buttons and the record button to doClickAction; the OK button closes the
	 * dialog with bSkip false.
	 */
	public void doClick(final View button)
	{
		final int id = button.getId();
		switch (id)
		{
		case R.id.beginNameBtn:
		case R.id.beginSexBtn:
		case R.id.beginBDBtn:
		case R.id.beginCommentBtn:
			this.doClickAction(button);
			break;
		case R.id.buttonCurrentRecord:
			this.doClickAction(button);
			break;
		case R.id.patient_audio_buttonOK:
			this.onDlgCancel(false);
			break;
		default:
			break;

		}
	}

	public void doClickAction(final View button)
	{
		final int id = button.getId();
		switch (id)
		{
		case R.id.beginNameBtn:
		case R.id.beginSexBtn:
		case R.id.beginBDBtn:
		case R.id.beginCommentBtn:
			try
			{
				// Once a type button is pressed, manualMode stays set until setPatientID, so
				// TimerRecordStart no longer advances to the next type.
				this.manualMode = true;
				// A running recording is stopped first, so it ends under its old type before
				// recordType is replaced.
				if (this.recording)
				{
					this.stopRecording();
				}
				this.done = false;
				// The record button stays disabled until the new type's prompt finishes and
				// onCompletion enables it.
				this.buttonCurrentRecord.setEnabled(false);
				this.buttonCurrentRecord.setBackgroundResource(R.drawable.playback_pause);
				this.getButton4Type(this.recordType).setTextColor(this.defBtnColor);
				// Maps the pressed button to a type: beginSexBtn gives 2, and beginNameBtn falls
				// through to 0.
				final int type = //
						(button.getId() == R.id.beginBDBtn) ? 1//
								: (button.getId() == R.id.beginSexBtn) ? 2//
										: (button.getId() == R.id.beginCommentBtn) ? 3//
										: 0;
				this.recordType = (short) type;
				this.getButton4Type(type).setTextColor(Color.RED);
				// The prompt plays 500 ms later through TimerManualRecordStart.
				this.handlerTimer.postDelayed(this.TimerManualRecordStart, PAUSE_BEFORE_RECORD_START);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.buttonCurrentRecord:
			// Once the sequence is done, this button acts as finish and closes the dialog like OK.
			if (this.done)
			{
				this.onDlgCancel(false);
				return;
			}
			try
			{
				if (this.recording)
				{
					this.stopRecording();
				}
				else
				{
					this.beginRecording();
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				// After a failed start the recorder is released, so the next press builds a new
				// one.
				this.killMediaRecorder();
				Toast.makeText(this.context, e.getMessage(), ERROR_SHOW_DURATION).show();
			}

			break;
		default:
			break;

		}
	}

	/**
	 * Dialog whose constructor wires its views into the outer fields and whose onStart resets the
	 * session and plays the first prompt.
	 */
	private class RecordDialog extends Dialog
	{

		@Override
		protected void onStart()
		{
			super.onStart();
			// The screen stays on while the dialog is shown; clean() turns this off again.
			ApplicationAtes.setKeepScreenOn(RecordPatientAudioDlg.this.context, true);
			try
			{
				// The OK button's default text colour becomes the idle colour of the type buttons,
				// replacing the Color.BLACK start value.
				final ColorStateList tc = RecordPatientAudioDlg.this.beginNextBtn.getTextColors();
				RecordPatientAudioDlg.this.defBtnColor = tc.getDefaultColor();
				RecordPatientAudioDlg.this.buttonCurrentRecord.setEnabled(false);
				RecordPatientAudioDlg.this.buttonCurrentRecord.setBackgroundResource(R.drawable.pre_record);
				RecordPatientAudioDlg.this.resetButtons();
				// All four clips of the patient are removed, so each session starts without old
				// files.
				RecordPatientAudioDlg.this.deleteAudioFile(RecordPatientAudioDlg.this.patient, null, (short) 0);
				RecordPatientAudioDlg.this.deleteAudioFile(RecordPatientAudioDlg.this.patient, null, (short) 1);
				RecordPatientAudioDlg.this.deleteAudioFile(RecordPatientAudioDlg.this.patient, null, (short) 2);
				RecordPatientAudioDlg.this.deleteAudioFile(RecordPatientAudioDlg.this.patient, null, (short) 3);
				// In comment mode the sequence starts at type 3, so the first stop sets done.
				if (RecordPatientAudioDlg.this.buttonStartNameRec.getVisibility() != View.VISIBLE) // Если не имя, а комментарий
				{
					RecordPatientAudioDlg.this.recordType = 3;
				}
				RecordPatientAudioDlg.this.playRecording();

			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * bComment_NameBD_Sex true hides the name, birth-date and sex buttons, leaving the comment
		 * button and the two control buttons.
		 */
		public RecordDialog(final Context context, final boolean bComment_NameBD_Sex)
		{
			super(context);
			// requestWindowFeature must come before setContentView, since Android rejects it once
			// content has been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.record);
			this.setTitle(R.string.patient_audio_play_recording);

			RecordPatientAudioDlg.this.buttonStartNameRec = this.findViewById(R.id.beginNameBtn);
			RecordPatientAudioDlg.this.buttonStartNameRec.setOnClickListener(RecordPatientAudioDlg.this);
			RecordPatientAudioDlg.this.buttonStartNameRec.setVisibility(bComment_NameBD_Sex == false ? View.VISIBLE : View.GONE);
			RecordPatientAudioDlg.this.buttonStartBDRec = this.findViewById(R.id.beginBDBtn);
			RecordPatientAudioDlg.this.buttonStartBDRec.setOnClickListener(RecordPatientAudioDlg.this);
			RecordPatientAudioDlg.this.buttonStartBDRec.setVisibility(bComment_NameBD_Sex == false ? View.VISIBLE : View.GONE);
			RecordPatientAudioDlg.this.buttonStartSexRec = this.findViewById(R.id.beginSexBtn);
			RecordPatientAudioDlg.this.buttonStartSexRec.setOnClickListener(RecordPatientAudioDlg.this);
			RecordPatientAudioDlg.this.buttonStartSexRec.setVisibility(bComment_NameBD_Sex == false ? View.VISIBLE : View.GONE);
			RecordPatientAudioDlg.this.beginCommentBtn = this.findViewById(R.id.beginCommentBtn);
			RecordPatientAudioDlg.this.beginCommentBtn.setOnClickListener(RecordPatientAudioDlg.this);
			RecordPatientAudioDlg.this.beginNextBtn = this.findViewById(R.id.patient_audio_buttonOK);
			RecordPatientAudioDlg.this.beginNextBtn.setOnClickListener(RecordPatientAudioDlg.this);
			RecordPatientAudioDlg.this.buttonCurrentRecord = this.findViewById(R.id.buttonCurrentRecord);
			RecordPatientAudioDlg.this.buttonCurrentRecord.setOnClickListener(RecordPatientAudioDlg.this);
			// Touches outside cannot close the dialog; the back key still cancels, which is
			// reported with bSkip true.
			this.setCanceledOnTouchOutside(false);
			this.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog)
				{
					RecordPatientAudioDlg.this.onDlgCancel(true);
				}

			});
			RecordPatientAudioDlg.this.progressBar = this.findViewById(R.id.record_progressbar);
			RecordPatientAudioDlg.this.stopProgressBar();
		}

	}

	/**
	 * Current recorder, or null after killMediaRecorder; stop() leaves it unreleased until the
	 * next beginRecording or clean.
	 */
	private MediaRecorder recorder;

	/**
	 * Created on demand in beginRecording and set to null after cancel, since a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer progressBarAdvancer = null;

	private TextProgressBar progressBar;

	private ProgressTask progressTask;

	/**
	 * Type being prompted or recorded; getButton4Type maps it to its button.
	 */
	private short recordType = 0;

	private boolean manualMode = false;

	/**
	 * Runs on the Timer's own thread every TIMER_FREQ ms and sets the bar to the milliseconds
	 * elapsed since mStartTime.
	 */
	private class ProgressTask extends TimerTask
	{
		private long mStartTime;
		private boolean cancel;

		public ProgressTask(final long startTime)
		{
			this.mStartTime = startTime;
		}

		@Override
		public void run()
		{
			int nPerc = 0;
			if (!this.isCancel())
			{
				// Elapsed ms are used directly as progress because the bar's max is the recording
				// duration: with 10000, a run 2500 ms in sets 2500, a quarter of the bar.
				nPerc = (int) (System.currentTimeMillis() - this.mStartTime);
			}
			// Values beyond the max are skipped, so the bar holds at its last value; a cancelled
			// task sets 0.
			if (nPerc <= RecordPatientAudioDlg.this.progressBar.getMax())
			{
				RecordPatientAudioDlg.this.progressBar.setProgress(nPerc);
			}
		}

		/**
		 * The flag is read on the timer thread and written on the UI thread, so both accessors are
		 * synchronized.
		 */
		public synchronized boolean isCancel()
		{
			return this.cancel;
		}

		public synchronized void setCancel(final boolean cancel)
		{
			this.cancel = cancel;
		}
	}

	/**
	 * Loads the patient at once; the dialog itself is built later by createDlg.
	 */
	public RecordPatientAudioDlg(final long patientID, final Activity context, final OnOKCancelClick clickBack)
	{
		super();
		this.context = context;
		this.clickBack = clickBack;
		this.patient = Database.readPatient(context, patientID);
	}

	OnOKCancelClick clickBack;
	private MediaPlayer mediaPlayer;
	private McPatient patient;
	/**
	 * Id given to createDlg and used by onDlgCancel to dismiss the dialog through the Activity.
	 */
	private int dlgID;

	/**
	 * Both handlers post to the thread that creates this object; clean() removes their pending
	 * runnables.
	 */
	private Handler handlerTimer = new Handler();

	private Handler handlerProgressTimer = new Handler();


	/**
	 * Stores dlgId for the later dismissDialog and builds a new RecordDialog; bComment selects
	 * comment-only mode.
	 */
	public Dialog createDlg(final int dlgId, final boolean bComment)
	{
		this.dlgID = dlgId;
		return new RecordPatientAudioDlg.RecordDialog(this.context, bComment);
	}

	/**
	 * recording is true between beginRecording and stopRecording; done becomes true when type 3
	 * ends in automatic mode.
	 */
	private boolean recording = false;
	private boolean done = false;

	private void beginRecording() throws Exception
	{
		// Any earlier recorder is released and the old clip of this type deleted before a new one
		// is written.
		this.killMediaRecorder();
		final File file = ExportAtes.getAudioFile(this.patient, null, this.recordType);
		if (file.exists())
		{
			file.delete();
		}
		this.recorder = new MediaRecorder();
		// These calls follow MediaRecorder's required order: source, format, limit and encoder,
		// output file, prepare, start; out of order they throw IllegalStateException.
		this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		this.recorder.setMaxDuration(ExportAtes.getRecordingDuration(this.recordType));
		this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		this.recorder.setOutputFile(file.getCanonicalPath());
		this.recorder.setOnInfoListener(this);
		this.recorder.prepare();
		this.recorder.start();
		if (this.progressBarAdvancer == null)
		{
			this.progressBarAdvancer = new Timer();
		}
		// The recorder's duration limit is also the bar's max, so the bar is full when onInfo
		// reports the limit.
		this.progressBar.setMax(ExportAtes.getRecordingDuration(this.recordType));
		this.progressTask = new ProgressTask(System.currentTimeMillis());
		this.progressBarAdvancer.scheduleAtFixedRate(this.progressTask, 0, TIMER_FREQ);
		this.progressBar.setProgress(0);
		this.recording = true;
		this.context.setProgressBarIndeterminateVisibility(true);
		this.buttonCurrentRecord.setBackgroundResource(R.drawable.playback_rec);
		// The type's button shows the unchecked mark while recording; stopRecording switches it to
		// the checked one.
		this.getButton4Type(this.recordType).setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.btn_lblue_no_chk, 0);
	}

	/**
	 * Sets 1 and then 0, so the last call changes the value even when the bar already reads 0.
	 */
	private void stopProgressBar()
	{
		if (this.progressBar != null)
		{
			this.progressBar.setProgress(1);
			this.progressBar.setProgress(0);
		}
	}
	/**
	 * Posted by stopRecording; in automatic mode it plays the next type's prompt, or for type 3
	 * ends the sequence. In manual mode it does nothing.
	 */
	private Runnable TimerRecordStart = new Runnable() {
		@Override
		public void run()
		{
			if (!RecordPatientAudioDlg.this.manualMode)
			{
				if (RecordPatientAudioDlg.this.recordType == 3)
				{
					RecordPatientAudioDlg.this.done = true;
					RecordPatientAudioDlg.this.getButton4Type(RecordPatientAudioDlg.this.recordType).setTextColor(
							RecordPatientAudioDlg.this.defBtnColor);
					RecordPatientAudioDlg.this.getButton4Type(ExportAtes
							.getNextRecordingType(RecordPatientAudioDlg.this.recordType)).setTextColor(
							RecordPatientAudioDlg.this.defBtnColor);
					RecordPatientAudioDlg.this.buttonCurrentRecord.setBackgroundResource(R.drawable.playback_stop);
					return;
				}
				RecordPatientAudioDlg.this.recordType = ExportAtes
						.getNextRecordingType(RecordPatientAudioDlg.this.recordType);
				RecordPatientAudioDlg.this.playRecording();
			}
		}
	};

	private Runnable TimerManualRecordStart = new Runnable() {

		@Override
		public void run()
		{
			RecordPatientAudioDlg.this.playRecording();
		}
	};
	private Runnable TimerProgressRecordStart = new Runnable() {
		/**
		 * Сброс индикатора прогресса после остановки записи.
		 */
		@Override
		public void run()
		{
			RecordPatientAudioDlg.this.stopProgressBar();
		}
	};

	/**
	 * Ends a recording from a button press or onInfo, marks its button checked, and chooses what
	 * follows from manualMode, done and recordType.
	 */
	private void stopRecording()
	{
		try
		{
			this.recording = false;
			if (this.recorder != null)
			{
				try
				{
					// stop() throws RuntimeException when no valid data was recorded, for example
					// right after start; it is logged so the remaining steps still run.
					this.recorder.stop();
				}
				catch (final RuntimeException e)
				{
					e.printStackTrace();
				}
			}
			this.progressBarAdvancer.cancel();
			this.progressBarAdvancer = null;
			// The flag makes any task run already under way set the bar to 0.
			this.progressTask.setCancel(true);
			this.stopProgressBar();
			this.buttonCurrentRecord
					.setBackgroundResource(this.done ? R.drawable.playback_stop : R.drawable.playback_pause);
			final short nType = ExportAtes.getNextRecordingType(this.recordType);
			final Button buttonDone = this.getButton4Type(this.recordType);
			final Button buttonNext = this.getButton4Type(nType);
			buttonDone.setTextColor(this.defBtnColor);
			buttonDone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_lblue_chk, 0);
			// In automatic mode the comment clip is the last one, so its end sets done.
			if (!this.manualMode && this.recordType == 3)
			{
				this.done = true;
				this.buttonCurrentRecord.setBackgroundResource(R.drawable.playback_stop);
			}
			if (!this.done && !this.manualMode)
			{
				buttonNext.setTextColor(Color.RED);
			}
			if (!this.done)
			{
				// Posted whenever not done, but in manual mode TimerRecordStart returns without
				// acting.
				this.handlerTimer.postDelayed(this.TimerRecordStart, PAUSE_BEFORE_RECORD_START);
			}
			if (this.manualMode)
			{
				// In manual mode no prompt follows, so the button is enabled at once for another
				// take of the same type.
				this.buttonCurrentRecord.setEnabled(true);
			}
			// After 200 ms (500 * 2 / 5) the bar is reset once more, after any progress run still
			// in flight.
			this.handlerProgressTimer.postDelayed(this.TimerProgressRecordStart, PAUSE_BEFORE_RECORD_START * 2 / 5);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		// These run even if a step above threw.
		this.stopPlayingRecording();
		this.context.setProgressBarIndeterminateVisibility(false);
	}

	private void killMediaRecorder()
	{
		if (this.recorder != null)
		{
			this.recorder.release();
			this.recorder = null;
		}
	}

	/**
	 * Releases the player but keeps the reference; playRecording replaces it right after.
	 */
	private void killMediaPlayer()
	{
		if (this.mediaPlayer != null)
		{
			try
			{
				this.mediaPlayer.release();
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		this.stopProgressBar();
	}

	/**
	 * Plays the clip that ExportAtes.getRecordingHintUri gives for the current type, ending in
	 * onCompletion. On any caught failure, it logs the error and shows a toast. No completion
	 * follows a failure, so this path does not enable the record button.
	 */
	private void playRecording()
	{
		try
		{
			this.killMediaPlayer();
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setDataSource(this.context,
					ExportAtes.getRecordingHintUri(this.context, this.recordType));

			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.prepare();
			this.mediaPlayer.start();
		}
		catch (final Resources.NotFoundException ex)
		{
			ex.printStackTrace();
			Toast.makeText(this.context, ex.getMessage(), ERROR_SHOW_DURATION).show();
		}
		catch (final IllegalArgumentException e)
		{
			e.printStackTrace();
			Toast.makeText(this.context, e.getMessage(), ERROR_SHOW_DURATION).show();
		}
		catch (final IllegalStateException e)
		{
			e.printStackTrace();
			Toast.makeText(this.context, e.getMessage(), ERROR_SHOW_DURATION).show();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this.context, e.getMessage(), ERROR_SHOW_DURATION).show();
		}
	}

	/**
	 * A player that was never started or was already released throws IllegalStateException here,
	 * which is shown as a toast.
	 */
	private void stopPlayingRecording()
	{
		if (this.mediaPlayer != null)
		{
			try
			{
				this.mediaPlayer.stop();
			}
			catch (final IllegalStateException e)
			{
				e.printStackTrace();
				Toast.makeText(this.context, e.getMessage(), ERROR_SHOW_DURATION).show();
			}
		}
	}

	/**
	 * Called before each dismiss; it removes everything a session may leave running, including the
	 * keep-screen-on flag.
	 */
	protected void clean()
	{
		this.handlerTimer.removeCallbacks(this.TimerRecordStart);
		this.handlerTimer.removeCallbacks(this.TimerManualRecordStart);
		this.handlerProgressTimer.removeCallbacks(this.TimerProgressRecordStart);
		if (this.progressBarAdvancer != null)
		{
			this.progressBarAdvancer.cancel();
			this.progressBarAdvancer = null;
		}
		this.recording = false;
		this.killMediaRecorder();
		this.killMediaPlayer();
		ApplicationAtes.setKeepScreenOn(this.context, false);
	}

	/**
	 * Reaching the limit set in beginRecording ends the recording as a press would; other info
	 * codes are ignored.
	 */
	@Override
	public void onInfo(final MediaRecorder mr, final int what, final int extra)
	{
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
		{
			this.stopRecording();
		}
	}

	/**
	 * Starts a fresh automatic session for another patient; it needs the dialog built, since
	 * resetButtons uses its buttons.
	 */
	public void setPatientID(final long patientID)
	{
		this.recordType = 0;
		this.done = false;
		this.manualMode = false;
		this.patient = Database.readPatient(this.context, patientID);
		this.resetButtons();
		this.deleteAudioFile(this.patient, null, (short) 0);
		this.deleteAudioFile(this.patient, null, (short) 1);
		this.deleteAudioFile(this.patient, null, (short) 2);
		this.deleteAudioFile(this.patient, null, (short) 3);
	}

	/**
	 * When a prompt ends, the record button becomes usable and the current type's button turns
	 * red.
	 */
	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		this.stopPlayingRecording();
		this.buttonCurrentRecord.setEnabled(true);
		this.getButton4Type(this.recordType).setTextColor(Color.RED);
		this.stopProgressBar();
	}

	// 0 - имя, 1 - дата рождения, 2 - пол, 3 - комментарий
	private Button getButton4Type(final int recordType2)
	{
		// Any value other than 1, 2 or 3 returns the name button.
		return (recordType2 == 1) ? this.buttonStartBDRec : //
				(recordType2 == 2) ? this.buttonStartSexRec : //
						(recordType2 == 3) ? this.beginCommentBtn : this.buttonStartNameRec;
	}

	/**
	 * Replaced in onStart by the OK button's default text colour.
	 */
	private int defBtnColor = Color.BLACK;

	/**
	 * Returns every type button to the idle colour and the unchecked mark.
	 */
	private void resetButtons()
	{
		this.buttonStartBDRec.setTextColor(this.defBtnColor);
		this.buttonStartNameRec.setTextColor(this.defBtnColor);
		this.buttonStartSexRec.setTextColor(this.defBtnColor);
		this.beginCommentBtn.setTextColor(this.defBtnColor);
		this.buttonStartBDRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_lblue_no_chk, 0);
		this.buttonStartNameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_lblue_no_chk, 0);
		this.buttonStartSexRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_lblue_no_chk, 0);
		this.beginCommentBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_lblue_no_chk, 0);
	}

	/**
	 * bSkip goes straight to OKCancelClicked: false from OK or finish, true from cancel. The
	 * callback runs before clean and dismissDialog, and any exception is only logged.
	 */
	private void onDlgCancel(final boolean bSkip)
	{
		if (bSkip == false)
		{
			try
			{
				this.context.setProgressBarIndeterminateVisibility(false);
				if (this.clickBack != null)
				{
					this.clickBack.OKCancelClicked(false);
				}
				this.clean();
				this.context.dismissDialog(this.dlgID);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		else
		{
			try
			{
				this.context.setProgressBarIndeterminateVisibility(false);
				if (this.clickBack != null)
				{
					this.clickBack.OKCancelClicked(true);
				}
				this.clean();
				this.context.dismissDialog(this.dlgID);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

	}

	/**
	 * Deletes the clip of the given type for the current patient, if one exists.
	 */
	private void deleteAudioFile(final McPatient patient, final McExamine examine, final short nRecordType)
	{
		final File file = ExportAtes.getAudioFile(this.patient, examine, nRecordType);
		if (file.exists())
		{
			file.delete();
		}
	}

}
