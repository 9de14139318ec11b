/*
 * Runs an ECG screen in two modes: recording a new examination for a patient, or viewing,
 * printing, sending and interpreting an examination already stored in the database. The run mode
 * and IDs arrive in the intent extras and are read in onStart. The Start button leads through
 * device selection (answered in onActivityResult) to DisplayerView.doStart. After that, each read
 * callback from OnCallbackImpl runs updateStopButton on the UI thread, which drives the timer,
 * signal quality, battery, auto-record and auto-stop. Stopping saves the examination, switches to
 * view mode and, through postSave, chains an optional comment dialog and auto send, print and
 * close on handlerTimer. Print and interpretation worker threads report back through handler
 * messages, and most paths share the examine, bAcqMode, pd and menu fields.
 */
package ru.jalberen.display.ates;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.DBMetaData;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McReferral;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.db.ui.patient.IFragmentResultListener;
import ru.jalberen.db.ui.patient.PatientCard;
import ru.jalberen.device.BluetoothDevices;
import ru.jalberen.device.SigDeviceHi;
import ru.jalberen.device.ThermoPrinter;
import ru.jalberen.device.ThermoPrinters;
import ru.jalberen.display.sheduler.CallbackEvent;
import ru.jalberen.display.sheduler.CallbackListener;
import ru.jalberen.display.sheduler.OnCallbackImpl;
import ru.jalberen.graphics.Utils;
import ru.jalberen.interpretation.InterpretationStrings;
import ru.jalberen.print.PDFCreater;
import ru.jalberen.print.PrintConfiguration;
import ru.jalberen.print.PrintEventListener;
import ru.jalberen.print.Progress;
import ru.jalberen.print.RemotePrint;
import ru.jalberen.sender.PDFPrintParams;
import ru.jalberen.sender.Sender;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.DBFieldSettings;
import ru.jalberen.settings.DerivationSettings;
import ru.jalberen.settings.DisplaySettings;
import ru.jalberen.settings.PrintSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.settings.ui.ReceiversDialog;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.ExportAtes;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.PromptBaseParamsAdapter;
import ru.jalberen.utils.PromptDialog;
import ru.jalberen.utils.WeekReferenceHandler;
import ru.jalberen.utils.permissions.Helper;

/**
 * Implements the patient card result hook, the displayer read and control-panel callbacks, and the
 * print event listener used by RemotePrint.
 */
@SuppressWarnings({ "unused", "unchecked" })
public class NativeDisplayerActivity extends AppCompatActivity implements IFragmentResultListener, CallbackListener, PrintEventListener
{
  // Values stored under RUN_MODE; readFromBundle treats only RUN_MODE_NEW_EXAM as acquisition, so
  // a missing key (getInt gives 0) or 1 opens a stored examination.
  public static final int	RUN_MODE_OPEN_EXAM = 1;
  public static final int	RUN_MODE_NEW_EXAM = 2;
  // Extra keys written by saveToBundle and read back by readFromBundle from either the intent
  // extras or the saved instance state.
  public static final String RUN_MODE = "run mode";
  public static final String RUN_MODE_EXAMINE_ID = "examine ID";
  public static final String RUN_MODE_EXAMINE_FILE = "examine file";
  public static final String RUN_MODE_PATIENT_ID = "patient ID";

  // An int value of 1 under FROM_NOTIFICATION makes readFromBundle cancel the examination's
  // notifications; a value of 1 under the interpretation key also shows the interpretation dialog.
  public static final String FROM_NOTIFICATION = "from notification";
  public static final String FROM_NOTIFICATION_INTERPRATATION = "notification interpretation";
  // Notification tag prefix; removeNotification cancels the tag prefix plus examination ID, using
  // the ID cast to int as the notification id.
  public static final String NOTIFICATION_ATES_CLICK = "ATES";

  // Request codes dispatched in onActivityResult; REQUEST_CODE_ASK_PERMISSIONS is handled in
  // onRequestPermissionsResult for RECORD_AUDIO.
  private static final int	PATIENT_CARD_EDIT = 1;
  private static final int	DEVICE_SELECT = 2;
  private static final int	PATIENT_SELECT = 3;
  private static final int	EXAMINE_SELECT = 4;
  private static final int	VPN_SERVICE = 6;
  private static final int	THERMO_PRINTER_CODE = 7;
  private static final int	REQUEST_CODE_ASK_PERMISSIONS = 8;

  // Delay between a successful device selection and the start of acquisition through TimerAcq.
  private static final long ACQ_START_TIMER_DELAY_MS = 30;
  // Delay after menu creation before the one-time auto start posts TimerAutoStarter.
  private static final long AUTO_START_TIMER_DELAY_MS = 100;

  // Bundle keys of the messages that worker threads send to handler; a message carrying
  // PRINT_MESSAGE is a print result, any other is an interpretation result.
  private static final String INTERPRETATION_MESSAGE = "INT";
  private static final String INTERPRETATION_MESSAGE_TYPE = "INT_TYPE";
  private static final String PRINT_MESSAGE = "Print";
  private static final String INTERPRETATION_TRAFFIC_TYPE = "TRAFFIC_TYPE";
  private static final String PRINT_ADD_MESSAGE = "PrintAddStrID";

  // When true, processAutoClose finishes the activity one second later; doPostSave loads it from
  // DisplaySettings and starting acquisition resets it.
  private boolean autoClose = false;
  // Once true, a Stop click ends acquisition instead of switching from monitoring to recording; it
  // becomes true after ten recorded seconds or on a forced stop.
  private boolean stopIcon = false;
  private boolean bRecording = false;
  // Millisecond time of the first auto-record detection, or 0 while nothing has been detected in
  // this run.
  private long hrDetectedTime = 0;
  private boolean isAutoRecord;
  private boolean bHRSwitchNeed;

  // Four speed and four sensitivity values; static, so all instances share them. readFilters loads
  // them from ControlPanelSettings, saveFilters writes them back, and saveToBundle stores them as
  // "Speed0".."Speed3" and "Sens0".."Sens3".
  private static final double[] speeds = { 25.0, 25.0, 25.0,50.0 };
  private static final double[] senss = {  4.0,  4.0,  2.0, 1.0 };

  private DisplayerView displayerView;
  private DisplayerView.DisplayerThread displayerThread;
  private McExamine examine = null;
  private Menu menu = null;
  // True while recording a new examination; setExamine and a successful save in stopAcquisition
  // switch it to false.
  private boolean	bAcqMode = true;
  // Set by doAcquisition and cleared by stopAcquisition; onResume uses it to choose between the
  // running and ready display states.
  private boolean bRunning = false;
  private boolean HRMode = false;

  private boolean bDemoDevice = false;

  // Monitoring seconds at which the user dismissed the no-ECG warning; getECGWaitSecs adds it to
  // the base wait so the warning is postponed.
  private int nECGWaitSecs = 0;
  private int nMonitorSecs = 0;

  private static final int HR_DETECT_HOLD_SECS = 3;

  private long nLastBatteryTime = 0;
  // Three-state flag: -1 until updateStopButton asks the view once, then 1 or 0 for the rest of
  // the activity's life.
  private short isBatteryCheckEnabled = -1; // unknown state
  private String sBadSignal = "";

  /* converged value array from displayer ElBreakageState[numChannel] */
  private final short[] pnElBreakageState = new short[10];
  // readFromBundle acts only while this is true; doAcquisition clears it, so later onStart and
  // restore calls no longer reset the mode or the examination.
  private boolean bFromState = true;

  // Monitoring seconds after which device test mode schedules a restart, and the count loaded into
  // _deviceTestCount on each Start menu click.
  private static final int _DEVICE_TEST_RECORD_SECS = 1;
  // Base number of monitoring seconds, beyond the pulse interval, that auto-record waits before
  // showing the no-ECG warning.
  private static final int _NO_ECG_WAIT_SECS = 6;
  private static final int _MAX_DEVICE_TEST_COUNT = 0;
  private TextView timerView = null;

  // Blocks the automatic start; set for restored state and opened examinations, and set again
  // after the first auto start is scheduled so it runs once.
  private boolean bDisableAutoStart = false;
  // Posts the delayed runnables (auto start, auto send, auto print, auto close, device test,
  // interpretation) on the UI thread.
  private final WeekReferenceHandler<NativeDisplayerActivity> handlerTimer = new WeekReferenceHandler<>(this);

  private AlertDialog warning;
  private PromptDialogInterpretation dlg = null;

  // Print part mask kept while the printer connection activity runs, so the THERMO_PRINTER_CODE
  // result can start ExaminePrinter with it.
  private int nThermoPrintParts = 0;
  private ThermoPrinter thermoPrnHelper = null;
  private final Helper bluetoothPermission = new Helper(this);

  // Shared progress dialog; each user cancels any existing one before creating a new one, and the
  // handler callback closes it when a result arrives.
  private ProgressDialog pd = null;

  // Written by the interpretation worker before it posts its message, and read by
  // onShowInterpretation when that message is handled.
  private PromptBaseParamsAdapterR baseParamsText = null;

  // Stored as the long setting "LastOpenExamID", with 0 when nothing has been saved yet.
  public static long getLastOpenExamineID()
  {
    return Common.readLongSetting("LastOpenExamID", 0);
  }

  public static void setLastOpenExamineID(long ExamID)
  {
    Common.writeLongSetting("LastOpenExamID", ExamID);
  }

	// On a fresh start the view is set ready and auto start stays allowed. With saved state the
	// display thread reloads its state and auto start is blocked, so a recreated activity does not
	// begin a new recording by itself. Any exception here is only logged.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
    try
    {
      super.onCreate(savedInstanceState);
      Utils.iniSystemMetrics(this);

      setContentView(R.layout.displayer_layout);

      Toolbar toolbar = findViewById(R.id.toolbar);
      if (toolbar != null)
        setSupportActionBar(toolbar);

      if (getSupportActionBar() != null)
      {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(ProgramSettings.getAppIcon());
      }

      displayerView = findViewById(R.id.displayer);
      // Cached thread of the view; several methods fetch it again from displayerView before use.
      displayerThread = displayerView.getThread();

      if (savedInstanceState == null)
      {
        displayerView.setState(DisplayerView.STATE_READY);
        Logging.d(this.getClass().getName(),"SIS is null");
        bDisableAutoStart = false;
      }
      else
      {
        displayerThread.restoreState(savedInstanceState);
        displayerThread.readState(savedInstanceState);
        Logging.d(this.getClass().getName(),"SIS is nonnull");
        bDisableAutoStart = true;
      }

      // Created once and later attached as the action view of the timer menu item by
      // initTimerProperty and updateStopButton.
      timerView = new TextView(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logging.d(this.getClass().getName(),e.getMessage());
    }
	}

  // Reads the run mode from the intent extras each time the activity becomes visible and registers
  // for read callbacks, which onStop removes again. readFilters runs after readFromBundle, so the
  // speed and sensitivity arrays end up holding the settings values.
  protected void onStart()
	{
    super.onStart();

    Logging.d(this.getClass().getName(), "onStart");
    Intent intent = getIntent();
		readFromBundle(intent != null ? intent.getExtras() : null);
    OnCallbackImpl.getInstance().addReadCallbackListener(this);

    readFilters();
	}

  @Override
  protected void onStop()
  {
    super.onStop();

    Logging.d(this.getClass().getName(), "onStop");
    // Stops drawing while hidden; onRestart and onResume choose the state to return to.
    displayerView.setState(DisplayerView.STATE_NO_DRAW);
    OnCallbackImpl.getInstance().removeReadCallbackListener(this);

    setKeepScreenOn(this, false);
  }

  private void setKeepScreenOn(Activity activity, boolean keep)
  {
    ApplicationAtes.setKeepScreenOn(activity, keep);
  }

  // Restores the run mode and examination through readFromBundle, which acts only while bFromState
  // is true, then hands the bundle to the display thread.
  @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		Logging.d(this.getClass().getName(),"onRestoreInstanceState called");
    readFromBundle(savedInstanceState);
    displayerThread = displayerView.getThread();
    displayerThread.readState(savedInstanceState);
	}

	// Saves the mode, IDs and speed and sensitivity values, then lets the display thread add its
	// own state to the same bundle.
	@Override
	protected void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);

		Logging.d(this.getClass().getName(),"onSaveInstanceState called");
    saveToBundle(outstate);
    displayerThread = displayerView.getThread();
    displayerThread.saveState(outstate);
	}

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Re-applies the current derivation schema after a configuration change such as rotation.
    displayerView.setDerivations(DerivationSettings.getSchema());
  }

  // Returns at once when the bundle is null or bFromState is false, so nothing else changes. In
  // open mode it loads the examination by absolute ID and may clear its notifications; in
  // acquisition mode it builds an unsaved examination for the patient. Example: an examination ID
  // of -42 loads examination 42.
  private void readFromBundle(Bundle savedInstanceState)
	{
		if (savedInstanceState != null && bFromState)
		{
			for (int i = 0; i < 4; i++)
			{
				if (savedInstanceState.containsKey("Speed"+i))
					speeds[i] = savedInstanceState.getDouble("Speed" + i);

				if (savedInstanceState.containsKey("Sens"+i))
					senss[i] = savedInstanceState.getDouble("Sens" + i);
			}
		}
    else
			return;

		autoClose = false;

    bDemoDevice = SigDeviceHi.isDemoDevice(SigDeviceHi.getDeviceType());
    // A bundle without RUN_MODE yields 0, which selects open mode.
    bAcqMode = (savedInstanceState.getInt(RUN_MODE) == RUN_MODE_NEW_EXAM);

		if (!bAcqMode)
		{
			bDisableAutoStart = true;
			long examID = savedInstanceState.getLong(RUN_MODE_EXAMINE_ID);
			boolean fromNotification = savedInstanceState.getInt(FROM_NOTIFICATION) == 1;

			// A negative ID (as used for interpretation notifications) is made positive before
			// reading.
			setExamine(Database.readExam(this, Math.abs(examID)));
			if (fromNotification)
				removeNotification(savedInstanceState, examID);
		}
		else
		{
      // saveToBundle writes -1 when there is no patient, so the read then yields no patient and no
      // examination is created.
      McPatient patient = Database.readPatient(this, savedInstanceState.getLong(RUN_MODE_PATIENT_ID));

			if (patient != null)
      {
        examine = this.createExamine(patient);
        updateCaption();
      }

      displayerView.getThread().setStartingTextMode(bDemoDevice ? "[" + getResources().getText(R.string.demo_device_mode) + "]" : null);
    }
	}

  // Writes -1 IDs and an empty file name when there is no examination, so a later readFromBundle
  // finds nothing to load.
  private void saveToBundle(Bundle outStat)
	{
		if (outStat == null)
			return;

		outStat.putInt(RUN_MODE, bAcqMode ? RUN_MODE_NEW_EXAM : RUN_MODE_OPEN_EXAM);

		outStat.putLong(RUN_MODE_EXAMINE_ID, examine != null ? examine.getID() : -1);
		outStat.putString(RUN_MODE_EXAMINE_FILE, examine != null ? examine.getFileName() : "");
		outStat.putLong(RUN_MODE_PATIENT_ID, examine != null && examine.getPatient() != null ? examine.getPatient().getID() : -1);

		for (int i = 0; i < 4; i++)
		{
			outStat.putDouble("Speed"+i, speeds[i]);
			outStat.putDouble("Sens"+i, senss[i]);
		}
	}

	// Re-reads a viewed examination so an interpretation saved through the dialogs is reflected,
	// then refreshes the interpretation and print items from it.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean res = super.onPrepareOptionsMenu(menu);

		if (!bAcqMode && examine != null)
      examine = Database.readExam(this, examine.getID());

		boolean interpretationMode = hasDoctorInterpretation();

    setViewVisibility(R.id.menu_displayer_edit_interpretation, !bAcqMode && interpretationMode ? View.VISIBLE : View.GONE);
    setViewVisibility(R.id.menu_displayer_auto_interpretation, !bAcqMode && (!interpretationMode && isAutoInterpretationEnabled()) ? View.VISIBLE : View.GONE);
    // Thermal printing is offered only when viewing an examination, a printer is present and at
    // least one print part is selected.
    setViewVisibility(R.id.menu_displayer_print_exam, bAcqMode || !ThermoPrinters.isPresentPrinter(this) || ControlPanelSettings.getPrinterSelections() == 0 ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_print_doc_exam, bAcqMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||! ProgramSettings.fullVersion() ? View.GONE : View.VISIBLE);
    // PDF creation also requires a non-empty LAN directory for PDF printing.
    setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, bAcqMode || ! ProgramSettings.fullVersion() || SendSettings.getPDFPrintDirectoryLAN().length() == 0 ? View.GONE : View.VISIBLE);

		return res;
	}

	// For the hardware Menu key, refreshes the same items as onPrepareOptionsMenu and additionally
	// hides all print items in single-patient mode; returning false leaves the key unconsumed.
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
      if (!bAcqMode && examine != null)
        examine = Database.readExam(this, examine.getID());

      boolean interpretationMode = hasDoctorInterpretation();

      setViewVisibility(R.id.menu_displayer_edit_interpretation, !bAcqMode && interpretationMode ? View.VISIBLE : View.GONE);
			setViewVisibility(R.id.menu_displayer_auto_interpretation, !bAcqMode && (!interpretationMode && isAutoInterpretationEnabled()) ? View.VISIBLE : View.GONE);

			boolean singlePatient = ProgramSettings.isSinglePatientMode();
			setViewVisibility(R.id.menu_displayer_print_exam, singlePatient || bAcqMode || !ThermoPrinters.isPresentPrinter(this) || ControlPanelSettings.getPrinterSelections() == 0 ? View.GONE : View.VISIBLE);
			setViewVisibility(R.id.menu_displayer_print_doc_exam, singlePatient || bAcqMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||! ProgramSettings.fullVersion() ? View.GONE : View.VISIBLE);
			setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, singlePatient || bAcqMode || ! ProgramSettings.fullVersion() || SendSettings.getPDFPrintDirectoryLAN().length() == 0 ? View.GONE : View.VISIBLE);

			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	// Inflates the menu, keeps it in the menu field for setViewVisibility, sets visibility by
	// mode, fills the speed and sensitivity submenus, and schedules the one-time auto start.
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dislayer_menu, menu);
    this.menu = menu;

		boolean singlePatient = ProgramSettings.isSinglePatientMode();
		// The derivation switch is hidden for the wave device type, in single-patient mode, or
		// when hideDerivation reports that the device lacks standard or chest channels.
		if (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_WAVE || singlePatient || hideDerivation())
      setViewVisibility(R.id.menu_displayer_derivations, View.GONE);
		else
			menu.findItem(R.id.menu_displayer_derivations).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    setViewVisibility(R.id.menu_displayer_stop, View.GONE);

		// initTimerProperty needs the menu field, which is set just above.
		initTimerProperty();
    setViewVisibility(R.id.menu_displayer_timer, View.GONE);

    setViewVisibility(R.id.menu_displayer_start, bAcqMode ? View.VISIBLE : View.GONE);
    setViewVisibility(R.id.menu_displayer_send, bAcqMode || !ControlPanelSettings.isSendOn() ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_send_pdf, bAcqMode || !isSendPDFOn() ? View.GONE : View.VISIBLE);

		boolean interpretationMode = hasDoctorInterpretation();

    setViewVisibility(R.id.menu_displayer_edit_interpretation, bAcqMode || !interpretationMode ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_auto_interpretation, bAcqMode || interpretationMode || !isAutoInterpretationEnabled() ? View.GONE : View.VISIBLE);

    setViewVisibility(R.id.menu_displayer_print_exam, bAcqMode || !ThermoPrinters.isPresentPrinter(this) || ControlPanelSettings.getPrinterSelections() == 0 ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_print_doc_exam, bAcqMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||! ProgramSettings.fullVersion() ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, bAcqMode || ! ProgramSettings.fullVersion() || SendSettings.getPDFPrintDirectoryLAN().length() == 0 ? View.GONE : View.VISIBLE);

		if (! singlePatient)
		{
			menu.findItem(R.id.menu_displayer_sensitivity).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.findItem(R.id.menu_displayer_speed).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

    MenuItem sensMenu =	menu.findItem(R.id.menu_displayer_sensitivity);
    sensMenu.setTitle(ControlPanelSettings.getSensStrNoUnit(ControlPanelSettings.getSens()));

    MenuItem speedMenu = menu.findItem(R.id.menu_displayer_speed);
    speedMenu.setTitle(ControlPanelSettings.getSpeedStrNoUnit(ControlPanelSettings.getSpeed()));

    setViewVisibility(R.id.menu_displayer_sensitivity, singlePatient ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_speed, singlePatient ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_patient_edit, SendSettings.isAudioPatientEnabled() || singlePatient ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_open_exam, ProgramSettings.isSinglePatientMode() || bAcqMode ? View.GONE : View.VISIBLE);

		if (singlePatient)
		{
      setViewVisibility(R.id.menu_displayer_print_doc_exam, View.GONE);
      setViewVisibility(R.id.menu_displayer_print_exam, View.GONE);
      setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, View.GONE);
    }

    // Rebuilds the speed submenu from the configured strings; the item ID decides which
    // getSpeedValue index onOptionsItemSelected applies.
    SubMenu smenu = speedMenu.getSubMenu();
		if (smenu != null)
		{
			smenu.clear();
			CharSequence[] speedsStr = ControlPanelSettings.getSpeedItemsStr();
			for (int i = 0; i < speedsStr.length; i++)
			{
				MenuItem it = smenu.add(1, (i == 0 ? R.id.menu_item_view_speed1 : (i == 1) ? R.id.menu_item_view_speed2 : R.id.menu_item_view_speed3), 0, speedsStr[i]);
				it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				it.setCheckable(true);
				// An item is checked when its text equals the text of the current speed.
				it.setChecked(ControlPanelSettings.getSpeedStr(ControlPanelSettings.getSpeed()).toString().equals(speedsStr[i].toString()));
			}
			// An exclusive checkable group, so checking one item clears the others.
			smenu.setGroupCheckable(1, true, true);
		}

		smenu = sensMenu.getSubMenu();
		if (smenu != null)
		{
			smenu.clear();
			CharSequence[] sensesStr = ControlPanelSettings.getSensItemsStr();
			for (int i = 0; i < sensesStr.length; i++)
			{
				// Sensitivity items get IDs for indexes 0 to 3, which onOptionsItemSelected maps
				// to getSensValue(0) to getSensValue(3).
				MenuItem it = smenu.add(2, (i == 0 ? R.id.menu_item_view_sens1 : (i == 1) ? R.id.menu_item_view_sens2 : (i == 2) ? R.id.menu_item_view_sens3 : R.id.menu_item_view_sens4), 0, sensesStr[i]);
				it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				it.setCheckable(true);
				it.setChecked(ControlPanelSettings.getSensStr(ControlPanelSettings.getSens()).toString().equals(sensesStr[i].toString()));
			}
			smenu.setGroupCheckable(2, true, true);
		}

		if(bAcqMode)
			displayerView.getThread().setStartingTextMode(bDemoDevice ? "[" + getResources().getText(R.string.demo_device_mode) + "]" : null);

		// Auto start is scheduled after the menu exists, since onButtonStartClick and the
		// acquisition steps look up menu items.
		if (ControlPanelSettings.isAutoStartEnabled() && !bDisableAutoStart)
		{
      handlerTimer.postDelayed(TimerAutoStarter, AUTO_START_TIMER_DELAY_MS);
			bDisableAutoStart = true;
		}

		return true;
	}

  // Cancels the examination's notifications: tags "ATES"+id and "ATES Send/Receiver"+id with the
  // id cast to int. With the interpretation flag it also cancels the negated-id pair and shows the
  // interpretation after one second. Example: examID 42 cancels "ATES42" with id 42, and with the
  // flag also "ATES-42" with id -42.
  private void removeNotification(Bundle savedInstanceState, long examID)
  {
    NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    boolean showInterpretation = savedInstanceState.getInt(FROM_NOTIFICATION_INTERPRATATION) == 1;

    if (showInterpretation)
      handlerTimer.postDelayed(TimerAutoIntShow, 1000);

    notificationManager.cancel(NOTIFICATION_ATES_CLICK + examID, (int)examID);
    notificationManager.cancel("ATES Send/Receiver" + examID, (int)examID);

    if (showInterpretation)
    {
      notificationManager.cancel(NOTIFICATION_ATES_CLICK + (-examID), (int)(-examID));
      notificationManager.cancel("ATES Send/Receiver" + (-examID), (int)(-examID));
    }
  }

  // Returns true (hide the switch) unless the channel mask has both standard and chest channels,
  // and also when the view has no mask. During acquisition, a standard-only device on schema 3 is
  // switched to schema 1 as a side effect.
  private boolean hideDerivation()
	{
    short[] all = displayerView.GetAllChannelMask();
    if(all == null)
      return true;

		boolean std = hasStdDerivation(all);
		boolean chest = hasChestDerivation(all);

    if (bAcqMode && !chest && std && DerivationSettings.getSchema() == 3)
    {
      DerivationSettings.setSchema(1);
      displayerView.setDerivations(DerivationSettings.getSchema());
    }

    return !(chest && std);
	}

  // True when any mask entry before the last one is above 5; the last entry is never examined.
  // Example: {0, 1, 6, 9} is true because of the 6.
  private boolean hasChestDerivation(short[] pDerivations)
	{
		if (pDerivations == null)
			pDerivations = displayerView.GetAllChannelMask();
		if (pDerivations == null)
			return false;

		for (int i = 0; i < (pDerivations.length - 1); i++)
			if (pDerivations[i] > 5)
				return true;

		return false;
	}

	// True when any mask entry before the last one is 5 or less, the counterpart of
	// hasChestDerivation; both are true for a mixed mask.
	private boolean hasStdDerivation(short[] pDerivations)
	{
		if (pDerivations == null)
			pDerivations = displayerView.GetAllChannelMask();
		if (pDerivations == null)
			return false;

		for (int i = 0; i < (pDerivations.length - 1); i++)
			if (pDerivations[i] <= 5)
				return true;

		return false;
	}

	// PDF sending needs the feature switch, a non-empty server address and at least one of the two
	// non-empty recipient addresses.
	private boolean isSendPDFOn()
	{
		String email1 = SendSettings.getPDFEmail1();
		String email2 = SendSettings.getPDFEmail2();
		String emailServer = SendSettings.getPDFServerEmail();
		return SendSettings.isSendPDFOn() && (emailServer != null && emailServer.length() > 0) && ((email1 != null && email1.length() > 0) || (email2 != null && email2.length() > 0));
	}

  // Counts as a doctor interpretation only when the trimmed text is non-empty and is not wrapped
  // in square brackets, the form getGenComment writes. Example: "[Comment: x]" gives false, "Sinus
  // rhythm" true, and "[a] b" true because it does not end with "]".
  private boolean hasDoctorInterpretation()
	{
		return examine != null && examine.getInterpretation() != null && examine.getInterpretation().trim().length() > 0
      && (!examine.getInterpretation().trim().startsWith("[") || !examine.getInterpretation().trim().endsWith("]"));
	}

	private boolean isAutoInterpretationEnabled()
	{
		return ProgramSettings.fullVersion();
	}

	// Resets the timer to green "00:00" and attaches the text view; does nothing before the menu
	// is created.
	private void initTimerProperty()
	{
    MenuItem item = (menu != null) ? menu.findItem(R.id.menu_displayer_timer) : null;
    if (item != null)
    {
      if (timerView != null)
      {
        timerView.setTextAppearance(this, R.style.Ates_Timer_Green);
        timerView.setText("00:00");
      }

      item.setActionView(timerView);
      item.setTitle("00:00");
    }
	}

  // Posted after a successful device selection; passing true makes doAcquisition start the view
  // instead of selecting a device again.
  private final Runnable TimerAcq = () -> doAcquisition(true);
  // Created with the activity on the UI thread, so worker-thread results handled by
  // IncomingHandlerCallback run there.
  private final Handler handler = new Handler(new IncomingHandlerCallback());

  private int _deviceTestCount = 0;

	// Resets the per-run flags, takes HR mode and auto-record from settings, restores the stop
	// icon and timer, then starts through doAcquisition(false), which selects a device unless demo
	// acquisition is on.
	public void onButtonStartClick(View v)
	{
		sBadSignal = getResources().getText(R.string.bad_signal_detected).toString();
		stopIcon = false;
		bRecording = false;
		hrDetectedTime = 0;
		nLastBatteryTime = 0;
		// HR mode needs both HR settings on; it chooses which detector auto-record uses in
		// updateStopButton.
		HRMode = DerivationSettings.isHrOn() && DerivationSettings.isAcqHrOn();
		isAutoRecord = ControlPanelSettings.isAutoRecord();
    bDemoDevice = SigDeviceHi.isDemoDevice(SigDeviceHi.getDeviceType());

		if (menu != null)
		{
			MenuItem item;

			item = menu.findItem(R.id.menu_displayer_stop);
			if (item != null)
				item.setIcon(R.drawable.stop_del);
		}

		initTimerProperty();
		doAcquisition(false);
		displayerView.getThread().setSignalQuality("", null);

		if (ProgramSettings.isSinglePatientMode())
			displayerView.getThread().setStartingTextMode((bDemoDevice?"[" + getResources().getText(R.string.demo_device_mode) + "] ":"") + getResources().getText(R.string.connecting_to_device));
	}

	// Counts down device test cycles. At zero it forces a real stop by setting stopIcon first;
	// above zero it schedules the next start after one second; otherwise it shows the cycle
	// progress in the title and a toast.
	private final Runnable _TimerDeviceTestRestart = new Runnable()
	{
		public void run()
		{
			Logging.d(getClass().getName(),(1+_MAX_DEVICE_TEST_COUNT-_deviceTestCount) + "/" + _MAX_DEVICE_TEST_COUNT + ": Restarting device...");
			_deviceTestCount--;

			if (_deviceTestCount == 0)
			{
				// With stopIcon set, onButtonStopClick skips the switch to recording and stops
				// acquisition.
				stopIcon = true;
				onButtonStopClick(findViewById(R.id.menu_displayer_stop));
			}

			if(_deviceTestCount > 0)
        handlerTimer.postDelayed(_TimerDeviceTestStart, 1000);
			else
			{
				String s = (1+_MAX_DEVICE_TEST_COUNT-_deviceTestCount) + "/" + _MAX_DEVICE_TEST_COUNT;
				Logging.d(getClass().getName(),s + ": Stopping device...");

				s = (_MAX_DEVICE_TEST_COUNT-_deviceTestCount) + "/" + _MAX_DEVICE_TEST_COUNT;
				String cap = getCaption();
				ActionBar ab = getSupportActionBar();

				if(ab != null)
					ab.setTitle(s + " " + cap);

				Toast.makeText(getApplicationContext(), s + ": Stopping device...", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Shows the cycle progress in the title and a toast, then starts acquisition again while the
	// counter is not negative.
	private final Runnable _TimerDeviceTestStart = new Runnable()
	{
		public void run()
		{
			String s = (1 + _MAX_DEVICE_TEST_COUNT - _deviceTestCount) + "/" + _MAX_DEVICE_TEST_COUNT;
			Logging.d(getClass().getName(),s + ": Starting device...");

			String cap = getCaption();
			ActionBar ab = getSupportActionBar();

			if (ab != null)
				ab.setTitle(s + " " + cap);

			Toast.makeText(getApplicationContext(), s + ": Starting device...", Toast.LENGTH_SHORT).show();
			if (_deviceTestCount >= 0)
        onButtonStartClick(findViewById(R.id.menu_displayer_start));
		}
	};

	// Stop works in two steps unless stopIcon is set: while monitoring (acquisition time above 0
	// s, record time 0 s) the click starts recording and swaps the icon; otherwise acquisition
	// stops. Example: after 12 s of monitoring the first click starts recording, and a later click
	// stops.
	public void onButtonStopClick(View v)
	{
		Logging.d(this.getClass().getName(),"onButtonStopClick()");

		if (!stopIcon)
		{
			int monitorSecs = (int)displayerView.GetAcqTime();
			int recordSecs = (int)displayerView.GetRecordTime();

			MenuItem item = (menu != null) ? menu.findItem(R.id.menu_displayer_stop) : null;
			if (item != null && monitorSecs > 0 && recordSecs == 0) // still monitoring: start recording instead of stopping
			{
				displayerView.recordData(true);
				item.setIcon(R.drawable.recording);
				bRecording = true;
				return;
			}
		}

		displayerView.getThread().setStartingTextMode(bDemoDevice?"[" + getResources().getText(R.string.demo_device_mode) + "]":null);
		stopAcquisition();
	}

  // Posted by removeNotification to show the stored interpretation once the activity is up.
  private final Runnable TimerAutoIntShow = () -> onInterpretation(false);

  // Pauses the view and, when the examination's file exists on disk, stores the duration, saves
  // the examination, records it as last opened and switches to view mode. The menu is then set
  // according to whether a save happened, and postSave runs the follow-up actions.
  private void stopAcquisition()
	{
    bRunning = false;
		nECGWaitSecs = 0;

		displayerThread = displayerView.getThread();
		displayerView.setState(DisplayerView.STATE_PAUSE);
		displayerThread.setSignalQuality("", null);

    // An existing file is taken as proof that something was recorded; otherwise the activity stays
    // in acquisition mode and Start is shown again.
    boolean examineMode = (examine != null && examine.getFullFile().exists());

    if (examineMode)
    {
      examine.setDuration(displayerThread.getDuration());

      // saveExamine returns the record re-read from the database, or null, which skips storing the
      // last-open ID.
      examine = saveExamine(examine);
      if (examine != null)
        setLastOpenExamineID(examine.getID());

      bAcqMode = false;
    }

    setViewVisibility(R.id.menu_displayer_stop, View.GONE);
    setViewVisibility(R.id.menu_displayer_timer, View.GONE);

    setViewVisibility(R.id.menu_displayer_start, examineMode ? View.GONE : View.VISIBLE);

    setViewVisibility(R.id.menu_displayer_send, !examineMode || !ControlPanelSettings.isSendOn() ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_send_pdf, !examineMode || !isSendPDFOn() ? View.GONE : View.VISIBLE);

		boolean interpretationMode = hasDoctorInterpretation();

    setViewVisibility(R.id.menu_displayer_edit_interpretation, !examineMode || !interpretationMode ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_auto_interpretation, !examineMode || interpretationMode || !isAutoInterpretationEnabled() ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_print_exam, !examineMode || !ThermoPrinters.isPresentPrinter(this) || ControlPanelSettings.getPrinterSelections() == 0 ? View.GONE : View.VISIBLE);

    setViewVisibility(R.id.menu_displayer_print_doc_exam, !examineMode || !ProgramSettings.fullVersion() ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, !examineMode || !ProgramSettings.fullVersion() || SendSettings.getPDFPrintDirectoryLAN().length() == 0 ? View.GONE : View.VISIBLE);

    if (!ProgramSettings.isSinglePatientMode())
      setViewVisibility(R.id.menu_displayer_open_exam, View.VISIBLE);

    setKeepScreenOn(this, false);

    postSave(examineMode);
	}

	// Wraps a comment as "[prefix: comment]" with an optional trailing newline; a null or empty
	// comment gives "". Example: "tired" gives "[" + prefix + ": tired]".
	private String getGenComment(String comment, boolean bNewLine)
	{
		String s = "";
		if (comment != null && !comment.isEmpty())
			s = "[" + getResources().getString(R.string.displayer_examine_comment_prefix) + ": " + comment + "]" + (!bNewLine ? "" : "\n");

		return s;
	}

	// Outside the full multi-patient version, a saved examination first asks for a comment; both
	// buttons then continue to doPostSave. Without a save, or in the full version, doPostSave runs
	// at once.
	private void postSave(final boolean examineMode)
	{
		boolean fullMode = ProgramSettings.fullVersion() && !ProgramSettings.isSinglePatientMode();
		if (examineMode && !fullMode)
		{
			final View viewCommentInflater;
			final AutoCompleteTextView txtComment;
			final Spinner spinnerHistoryComments;

			viewCommentInflater = LayoutInflater.from(this).inflate(R.layout.examine_comment, null);
			txtComment = viewCommentInflater.findViewById(R.id.examineCommentText);
			spinnerHistoryComments = viewCommentInflater.findViewById(R.id.examineCommentSpinner);

			loadCommentHistoryData(txtComment, spinnerHistoryComments);

			spinnerHistoryComments.setSelection(-1);
			txtComment.setText("");
			spinnerHistoryComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onNothingSelected(AdapterView<?> arg0) {}
				public void onItemSelected(AdapterView<?> parent, View sSpinner, int pos, long id)
				{
					// The first spinner entry is the empty string that loadCommentHistoryData
					// prepends, so picking it clears the text.
					txtComment.setText(spinnerHistoryComments.getSelectedItem().toString());
				}
			});

			new AlertDialog.Builder(NativeDisplayerActivity.this)
        .setTitle(R.string.displayer_examine_comment)
        .setView(viewCommentInflater)
        .setPositiveButton(R.string.ok, (dialog, which) -> {
          String s = txtComment.getText().toString();

          // A non-empty comment is also written as a bracketed interpretation, which
          // hasDoctorInterpretation does not count as a doctor's text.
          NativeDisplayerActivity.this.examine.setComment(s);
          if (s.length() > 0)
            NativeDisplayerActivity.this.examine.setInterpretation(getGenComment(s, false));

          Database.updateExam(NativeDisplayerActivity.this, NativeDisplayerActivity.this.examine);
          // Re-read so examine holds the stored state before the follow-up actions use it.
          NativeDisplayerActivity.this.examine = Database.readExam(NativeDisplayerActivity.this, NativeDisplayerActivity.this.examine.getID());

          doPostSave(examineMode);
        })
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> doPostSave(examineMode))
        .show();

		}
		else
			doPostSave(examineMode);
	}

	// Fetches the stored comment list with 10 as the limit argument, prepends an empty entry, and
	// feeds the list to both the auto-complete field and the optional spinner.
	private void loadCommentHistoryData(AutoCompleteTextView cHistory, Spinner spinnerHistoryComments)
	{
		List<String> lstHistory = Database.getCommentList(this, 10);
		lstHistory.add(0, "");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstHistory);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cHistory.setAdapter(dataAdapter);

		if (spinnerHistoryComments != null)
		{
			ArrayAdapter<String> dataSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstHistory);
			dataSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerHistoryComments.setAdapter(dataSpinnerAdapter);
		}
	}

	// Schedules each enabled follow-up action one second after the previous one. Example: auto
	// send and auto print on, PDF off: send at 1000 ms and print at 2000 ms. When nothing is
	// scheduled, processAutoClose(null) decides about closing at once; otherwise the actions call
	// it when they finish.
	private void doPostSave(boolean examineMode)
	{
		autoClose = DisplaySettings.isAutoClose();
		int nActionPos = 1000;
		boolean bImmediateClose = true;

		if (examineMode && ControlPanelSettings.isAutoSend() && ControlPanelSettings.isSendOn())
		{
			handlerTimer.postDelayed(TimerAutoSend, nActionPos);
			nActionPos += 1000;
			bImmediateClose = false;
		}

		if (examineMode && isSendPDFOn() && SendSettings.isPDFAutoSend() && isSendPDFOn())
		{
			handlerTimer.postDelayed(TimerPDFAutoSend, nActionPos);
			nActionPos += 1000;
			bImmediateClose = false;
		}

		if (examineMode && ControlPanelSettings.isAutoPrint() && ThermoPrinters.isPresentPrinter(this) && ControlPanelSettings.getPrinterSelections() != 0)
		{
      handlerTimer.postDelayed(TimerAutoPrint, nActionPos);
			bImmediateClose = false;
		}

		if (bImmediateClose)
			processAutoClose(null);
	}

  // Closes the screen and tells the caller, through the DirectOpenExam extra, to open an
  // examination list.
  public void onOpenExamClick(View v)
	{
		prepareClose();

		Intent res = new Intent();
		res.putExtra("DirectOpenExam", true);
		setResult(RESULT_OK, res);
		finish();
	}

  // Loads all four speed and sensitivity slots from ControlPanelSettings into the static arrays.
  private void readFilters()
	{
		speeds[0] = ControlPanelSettings.getAutoSpeed(0);
		speeds[1] = ControlPanelSettings.getAutoSpeed(1);
		speeds[2] = ControlPanelSettings.getAutoSpeed(2);
		speeds[3] = ControlPanelSettings.getAutoSpeed(3);
		senss[0] = ControlPanelSettings.getAutoSens(0);
		senss[1] = ControlPanelSettings.getAutoSens(1);
		senss[2] = ControlPanelSettings.getAutoSens(2);
		senss[3] = ControlPanelSettings.getAutoSens(3);
	}

  // Writes the four slots back; called by prepareClose and TimerAutoClose before finishing.
  private void saveFilters()
	{
		ControlPanelSettings.setAutoSpeed(speeds[0], 0);
		ControlPanelSettings.setAutoSpeed(speeds[1], 1);
		ControlPanelSettings.setAutoSpeed(speeds[2], 2);
		ControlPanelSettings.setAutoSpeed(speeds[3], 3);
		ControlPanelSettings.setAutoSens(senss[0], 0);
		ControlPanelSettings.setAutoSens(senss[1], 1);
		ControlPanelSettings.setAutoSens(senss[2], 2);
		ControlPanelSettings.setAutoSens(senss[3], 3);
	}

  // Handles worker results on the UI thread. It always closes the progress dialog first, then
  // treats a PRINT_MESSAGE of "1" as print success and any other message as an interpretation
  // result.
  private class IncomingHandlerCallback implements Handler.Callback
	{
		public boolean handleMessage(Message m)
		{
			if (pd != null)
			{
				pd.cancel();
				pd = null;
			}

			String res = m.getData().getString(PRINT_MESSAGE);
			if (res != null)
			{
        boolean cancel = Progress.getInstance().isCancelled();
        // A cancelled print counts as success, so no error dialog appears and auto close can still
        // proceed.
        boolean bResult = cancel || res.equals("1");

				// Missing extra text reads as 0, which showPrintResult ignores.
				int nResMessageID = m.getData().getInt(PRINT_ADD_MESSAGE);
        if (!cancel)
           showPrintResult(bResult, cancel, nResMessageID);

        setKeepScreenOn(NativeDisplayerActivity.this, false);
				if (bResult)
          processAutoClose(findViewById(R.id.menu_displayer_print_exam));
			}
			else
			{
				String sInterpretation = m.getData().getString(INTERPRETATION_MESSAGE);
				boolean autoInterpretation = m.getData().getBoolean(INTERPRETATION_MESSAGE_TYPE);
				int nTafficType = m.getData().getInt(INTERPRETATION_TRAFFIC_TYPE);

				// Auto interpretation text is prefixed with the comment line; doctor mode passes
				// "" so the dialog falls back to the stored interpretation.
				if (sInterpretation != null)
					onShowInterpretation(autoInterpretation ? (getGenComment(examine.getComment(), true) + sInterpretation) : "", autoInterpretation, nTafficType);
			}

			return true;
		}
	}

  // Shows an error dialog only for a failed, not cancelled print, appending the extra message when
  // its resource ID is positive.
  private void showPrintResult(boolean bResult, boolean cancel, int nResMessageID)
	{
		if (pd != null)
		{
			pd.cancel();
			pd = null;
		}
    setKeepScreenOn(this, false);

    if (cancel)
      return;

    if (!bResult)
    {
      String message = getResources().getString(R.string.displayer_print_result_error);
      if (nResMessageID > 0)
        message += System.getProperty("line.separator") + getResources().getString(nResMessageID);

      // The last argument is the print-result title, which PromptDialogInterpretation.onOkClicked
      // checks with getTag to run processAutoClose.
      dlg = new PromptDialogInterpretation(this, R.string.displayer_print_result_title, 0, message, true, 0, R.string.displayer_print_result_title);
      dlg.show();
    }
	}

	// Opens the print-part selection; the PDF-creation menu action opens it in PDF mode, and its
	// OK stores the mask and calls doPrintExamDoc.
	public void printExamDoc(int actionID)
	{
    PrintTypesDialog dlgPrintConfiguration = new PrintTypesDialog(this, PrintSettings.getPrintTypesMask(), actionID == R.id.menu_displayer_create_print_pdf_exam);
    dlgPrintConfiguration.show();
	}

  // PDF mode prepares a PDFCreater with its listener and runs docExamPrint(true) 500 ms later;
  // other modes print through RemotePrint at once.
  public void doPrintExamDoc(boolean PDFMode)
  {
    if (PDFMode)
    {
      pdfPrinter = new PDFCreater();
      pdfPrinter.setPrintListener(new PDFPrintListener());
      pdfPrinter.prepare(this);
      handlerTimer.postDelayed(TimerPDFCreator, 500);
    }
    else
      docExamPrint(false);
  }

	// Turns the HR setting on for the print when it is off and remembers that in bHRSwitchNeed;
	// onPrintFinish, PDFPrintListener or the exception path turn it off again. The examination is
	// re-read and handed to the view before printing.
	protected void docExamPrint(boolean PDFMode)
	{
    bHRSwitchNeed = !DerivationSettings.isHrOn();
    if (bHRSwitchNeed)
    {
      DerivationSettings.setHrOn(true);
      try
      {
        // Pauses the calling thread 500 ms after switching HR on, before the examination is read.
        Thread.sleep(500);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
        return;
      }
    }

    examine = Database.readExam(this, examine.getID());
    displayerView.setExamine(examine);

    setKeepScreenOn(this, true);
    try
    {
      if (PDFMode)
      {
        // Reached directly from TimerPDFCreator normally with a creator already built; otherwise
        // one is created here.
        if (pdfPrinter == null)
        {
          pdfPrinter = new PDFCreater();
          pdfPrinter.setPrintListener(new PDFPrintListener());
        }
        pdfPrinter.doPrint(this, displayerView, examine, PrintSettings.getPrintTypesMask());
      }
      else
      {
        RemotePrint print = new RemotePrint();

        print.setPrintListener(this);
        print.doPrint(this, examine, PrintSettings.getPrintTypesMask());
      }
    }
    catch (Exception e)
    {
      if (bHRSwitchNeed)
        DerivationSettings.setHrOn(false);
    }
	}

  // A zero mask prints nothing. Bit 8 (interpretation) is kept only when interpretation printing
  // is on. Example: mask 15 with it off prints mask 7.
  public void printExam(int nPrintParts, boolean isAutoInterpretationPrint)
	{
		if (nPrintParts == 0)
			return;

		// bit 8 is the interpretation part
		if (!isAutoInterpretationPrint)
			nPrintParts &= ~8;

    onPrintExamClick(nPrintParts);
	}

	// Re-reads the examination and shows a progress dialog whose Cancel sets the interrupt on the
	// PrintCancelCallback installed as the Progress instance. After the Bluetooth permission
	// check, a printer without a connection step gets the ExaminePrinter thread at once; otherwise
	// the connection activity runs and its result arrives in onActivityResult.
	public void onPrintExamClick(int nPrintParts)
	{
		if (nPrintParts == 0)
			return;

		examine = Database.readExam(this, examine.getID());

		if (pd != null)
		{
			pd.cancel();
			pd = null;
		}

    Progress.setInstance(new PrintCancelCallback());

		pd = new ProgressDialog(this);
		pd.setTitle(R.string.displayer_print_progress_title);
		pd.setMessage(getResources().getString(R.string.displayer_print_progress_text));
		pd.setCancelable(false);
    // The button gets its real listener after show, since the button exists only then; a listener
    // set directly on the button keeps the dialog open after Cancel.
    pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);

		pd.show();

		final Button bCancel = pd.getButton(DialogInterface.BUTTON_NEGATIVE);
    bCancel.setOnClickListener(view ->
    {
      pd.setMessage(getResources().getString(R.string.displayer_print_progress_cancel_text));
      pd.setTitle(R.string.displayer_print_progress_cancel_title);
      ((PrintCancelCallback) Progress.getInstance()).setInterrupt(true);
      bCancel.setEnabled(false);
    });

		displayerView.setExamine(examine);
    setKeepScreenOn(this, true);
		bluetoothPermission.checkPermissions(Helper.PERMISSION_BLUETOOTH, allow ->
    {
      if (allow)
      {
        thermoPrnHelper = ThermoPrinters.getInstance();
        thermoPrnHelper.setActivity(this);

        if (!thermoPrnHelper.progressConnectEnabled())
        {
          ExaminePrinter ePrn = new ExaminePrinter(nPrintParts);
          ePrn.setPriority(Thread.MAX_PRIORITY);
          ePrn.start();
        }
        else
        {
          nThermoPrintParts = nPrintParts;
          thermoPrnHelper.startConnect(THERMO_PRINTER_CODE);
        }
      }
      else
        showPrintResult(false, true, 0);
      return Unit.INSTANCE;
    });
	}

  // Progress of the thermal print; the Cancel button sets the interrupt that the print reads.
  private static class PrintCancelCallback implements ru.jalberen.print.ProgressOperation
  {
    /**
     * Volatile, so the value set by the UI thread's Cancel button is seen by whichever thread
     * reads it.
     */
    private volatile boolean interrupt = false;

    void setInterrupt(boolean interrupt) { this.interrupt = interrupt; }

    @Override
    public boolean isCancelled() { return interrupt; }

    /**
     * Returns false once interrupted, telling the caller to stop.
     */
    @Override
    public boolean Progress(int progress) { return !interrupt; }
  }

  // Posted by doPrintExamDoc to run the PDF print after the creator has been prepared.
  private final Runnable TimerPDFCreator = () -> docExamPrint(true);
  private PDFCreater pdfPrinter = null;

  // Completion listener for the PDF creator: restores the HR setting and then sends or drops the
  // finished PDF.
  private class PDFPrintListener implements PrintEventListener
  {
    @Override
    public void onPrintStart() { }

    @Override
    public void onPrintFinish(final int resultCode)
    {
      if (bHRSwitchNeed)
        DerivationSettings.setHrOn(false);

      // The PDF is sent only when the creator reports PRINT_RESULT_OK. The creator is always
      // dropped, so the next PDF print builds a new one.
      if (pdfPrinter.getResultCode() == PrintEventListener.PRINT_RESULT_OK)
      {
        Sender sender = new Sender(NativeDisplayerActivity.this);
        sender.sendExaminePDF4Print(examine, pdfPrinter.getPDFFile(), NativeDisplayerActivity.this);
      }

      pdfPrinter = null;
    }
  }

  @Override
  public void onPrintStart()
  {
  }

  // Completion of a RemotePrint print; restores the HR setting that docExamPrint may have switched
  // on.
  @Override
  public void onPrintFinish(int resultCode)
  {
    if (bHRSwitchNeed)
      DerivationSettings.setHrOn(false);
  }

  // Prints the selected parts on the thermal printer in a fixed order: standard leads (bit 1),
  // chest leads (bit 2), rhythm (bit 4), interpretation (bit 8), and a closing part 6 after rhythm
  // without interpretation. The first failure ends the run with "0"; otherwise "1" is posted to
  // handler.
  private class ExaminePrinter extends Thread
	{
		/**
		 * Part code for the second Print call that doPrint makes after the requested part has
		 * succeeded.
		 */
		private static final int HT_PRINTER_PREPARED_BITMAP = 100;

		private final AtomicInteger res = new AtomicInteger();
    private final int nPrintParts;

    ExaminePrinter(int nPrintParts)
		{
			this.nPrintParts = nPrintParts;
		}

		/**
		 * Runs the connect and the Print call for the requested part on the UI thread, busy-waits
		 * until that lambda changes res from -1 to 0 or 1, then connects again and prints the
		 * prepared part from this thread. Returns true only when all steps succeed; an exception
		 * in the UI step counts as failure.
		 */
		private boolean doPrint(int nParts, boolean bIsFirstRec)
		{
			res.set(-1);

			runOnUiThread(() ->
            {
              try
              {
                boolean bResult = thermoPrnHelper.doConnect();
                if (bResult)
                  bResult = displayerThread.Print(nParts, ControlPanelSettings.getPrintSpeed(), ControlPanelSettings.getPrintSens(), ControlPanelSettings.getPrintLengthMm(), bIsFirstRec);

                res.set(!bResult ? 0 : 1);
              } catch (Exception e)
              {
                res.set(0);
              }
            });

			// The AtomicInteger makes the UI thread's write visible to this loop.
			while (res.get() == -1)
				Thread.yield();

			return (res.get() == 1 && thermoPrnHelper.doConnect() && displayerThread.Print(HT_PRINTER_PREPARED_BITMAP, ControlPanelSettings.getPrintSpeed(), ControlPanelSettings.getPrintSens(), ControlPanelSettings.getPrintLengthMm(), bIsFirstRec));
		}

		public void run()
		{
			String res = "0";

			if (!ThermoPrinters.isPresentPrinter(NativeDisplayerActivity.this))
      {
        returnResult(res);
        return;
      }

      short[] pAllDers = displayerView.GetAllChannelMask();
      boolean hasStd = hasStdDerivation(pAllDers);
      boolean hasChest = hasChestDerivation(pAllDers);

			// Standard and chest leads are joined into one part (code -1) when both exist, bits 1
			// and 2 are both set and the print length is at most 50 mm. Example: mask 3 at 50 mm
			// prints -1 once; at 60 mm it prints 0, then 2.
			boolean bJoinUnchecked = hasStd && hasChest && (nPrintParts & 3) == 3 && ControlPanelSettings.getPrintLengthMm() <= 50;
      boolean bIntReq = (nPrintParts & 8) == 8;

      // Timeout and flush size are reset to 0 before and after each part, and each part sets its
      // own values.
      thermoPrnHelper.setTimeout(0);
      thermoPrnHelper.setFlushSize(0);

      // Opens the print session only for printers with a connection step; returnResult closes it
      // under the same condition.
      if (thermoPrnHelper.progressConnectEnabled())
        displayerThread.PrintOpen();

      boolean bIsFirstRec = true;
      if (hasStd && (nPrintParts & 1) != 0)
      {
        // Standard and chest parts get half the printer's configured timeout; rhythm and
        // interpretation get the full timeout.
        thermoPrnHelper.setTimeout(PrintSettings.getPrintTimeout(thermoPrnHelper.getName())/2);

        boolean bResult = doPrint(bJoinUnchecked ? -1 : 0, true);

        thermoPrnHelper.setTimeout(0);
        thermoPrnHelper.setFlushSize(0);

        if (bResult)
          bIsFirstRec = false;
        else
        {
          returnResult(res);
          return;
        }
      }

      if (!bJoinUnchecked && (hasChest && (nPrintParts & 2) != 0))
      {
        thermoPrnHelper.setTimeout(PrintSettings.getPrintTimeout(thermoPrnHelper.getName())/2);
        boolean bResult = doPrint(2, bIsFirstRec);
        thermoPrnHelper.setTimeout(0);
        thermoPrnHelper.setFlushSize(0);

        if (bResult)
          bIsFirstRec = false;
        else
        {
          returnResult(res);
          return;
        }
      }

      boolean bRhythmPrinted = (nPrintParts & 4) != 0;
      if (bRhythmPrinted)
      {
        thermoPrnHelper.setTimeout(PrintSettings.getPrintTimeout(thermoPrnHelper.getName()));
        boolean bResult = doPrint(3, bIsFirstRec);
        thermoPrnHelper.setTimeout(0);
        thermoPrnHelper.setFlushSize(0);

        if (bResult)
          bIsFirstRec = false;
        else
        {
          returnResult(res);
          return;
        }
      }

			if (bIntReq)
			{
				thermoPrnHelper.setTimeout(PrintSettings.getPrintTimeout(thermoPrnHelper.getName()));
        // Only the interpretation part sets a flush size.
        thermoPrnHelper.setFlushSize(PrintSettings.getPrintFlushSize(thermoPrnHelper.getName()));
				boolean bResult = doPrint(4, bIsFirstRec);
        thermoPrnHelper.setTimeout(0);
        thermoPrnHelper.setFlushSize(0);

				if (bResult)
					bIsFirstRec = false;
				else
        {
          returnResult(res);
          return;
        }
			}

      // part 3 printed without the interpretation part after it
      boolean bFlush = bRhythmPrinted && !bIntReq;
			// The closing part is printed with the first-record flag false.
			if(bFlush && !doPrint(6, false))
      {
        returnResult(res);
        return;
      }

      res = "1";
			returnResult(res);
		}

		/**
		 * Closes the print session, stops and drops the printer helper, then posts the result;
		 * PRINT_ADD_MESSAGE is left out, so the handler reads 0 and adds no text.
		 */
		private void returnResult(String res)
		{
      if (thermoPrnHelper.progressConnectEnabled())
        displayerThread.PrintClose();

			if (thermoPrnHelper != null)
			{
				thermoPrnHelper.stop();
				thermoPrnHelper = null;
			}

			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(PRINT_MESSAGE, res);
			msg.setData(b);

			handler.sendMessage(msg);
		}
	}

	// Moves to the next derivation schema; with auto filters the speed and sensitivity menus are
	// refreshed from the settings.
	public void onDerivationsClick(View v)
	{
		displayerView.setDerivations(DerivationSettings.nextSchema());
    if (ControlPanelSettings.isAutoFilters())
      updateFiltersMenu();
	}

  private void updateFiltersMenu()
  {
    updateSpeedMenu(ControlPanelSettings.getSpeed());
    updateSensMenu(ControlPanelSettings.getSens());
  }

  // Sets the title and checks the first submenu item whose text equals the given speed's text; it
  // relies on the submenu holding the items in getSpeedItemsStr order, as onCreateOptionsMenu
  // builds them.
  private void updateSpeedMenu(double cfgSpeed)
  {
    MenuItem speedMenu = menu.findItem(R.id.menu_displayer_speed);
    speedMenu.setTitle(ControlPanelSettings.getSpeedStrNoUnit(cfgSpeed));
    SubMenu smenu = speedMenu.getSubMenu();

    if (smenu != null)
    {
      CharSequence[] speedsStr = ControlPanelSettings.getSpeedItemsStr();
      for (int i = 0; i < speedsStr.length; i++)
      {
        MenuItem item = smenu.getItem(i);

        if (ControlPanelSettings.getSpeedStr(cfgSpeed).toString().equals(speedsStr[i].toString()))
        {
          item.setChecked(true);
          break;
        }
      }
    }
  }

  // Same matching as updateSpeedMenu, for the sensitivity submenu.
  private void updateSensMenu(double cfgSens)
  {
    MenuItem sensMenu = menu.findItem(R.id.menu_displayer_sensitivity);
    sensMenu.setTitle(ControlPanelSettings.getSensStrNoUnit(cfgSens));
    SubMenu smenu = sensMenu.getSubMenu();

    if (smenu != null)
    {
      CharSequence[] sensesStr = ControlPanelSettings.getSensItemsStr();
      for (int i = 0; i < sensesStr.length; i++)
      {
        MenuItem item = smenu.getItem(i);

        if (ControlPanelSettings.getSensStr(cfgSens).toString().equals(sensesStr[i].toString()))
        {
          item.setChecked(true);
          break;
        }
      }
    }
  }

  // Opens the patient card fragment under the tag that PatientEditResult looks up; its result
  // comes back through getOnOKCancelClick.
  private void showPatientEditDialog()
	{
    PatientCard.newInstance(1, examine.getPatient().getID(), examine.getID(), false, false, true).show(getSupportFragmentManager(), "PATIENT_CARD_EDIT");
	}

  @Override
  public OnOKCancelClick getOnOKCancelClick(int nResult)
  {
    return new PatientEditResult();
  }

  // On OK, passes the card's patient ID to onActivityResult as a PATIENT_CARD_EDIT result, which
  // re-reads the examination and the caption; cancel does nothing.
  private class PatientEditResult implements OnOKCancelClick
  {
    @Override
    public void OKCancelClicked(boolean cancel)
    {
      if (cancel)
        return;

      Fragment fragment = getSupportFragmentManager().findFragmentByTag("PATIENT_CARD_EDIT");
      McPatient patient = (fragment instanceof PatientCard) ? ((PatientCard) fragment).getPatient() : null;

      Intent data = new Intent();
      data.putExtra("selectedPatients", new long[]{ patient != null ? patient.getID() : -1 });
      onActivityResult(PATIENT_CARD_EDIT, RESULT_OK, data);
    }

    @Override
    public void OKOtherClicked(int addButtonID, Object param)
    {
    }
  }

  // Maps menu actions to handlers. Start also resets the device test counter and Stop clears it,
  // so a manual stop ends any test cycle.
  @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemID = item.getItemId();
    if (itemID == R.id.menu_displayer_start)
		{
			_testStopping = false;
			_deviceTestCount = _MAX_DEVICE_TEST_COUNT;
			onButtonStartClick(findViewById(R.id.menu_displayer_start));
			return true;
		}
    else if (itemID == R.id.menu_displayer_stop)
		{
			_deviceTestCount = 0;
			onButtonStopClick(findViewById(R.id.menu_displayer_stop));
			return true;
		}
    else if (itemID == android.R.id.home)
		{
			// Home refuses to leave while the view is running, showing a toast instead.
			if (displayerView.isRunning())
				Toast.makeText(getApplicationContext(), R.string.displayer_stop_acquisition_first, Toast.LENGTH_SHORT).show();
			else
			{
				prepareClose();
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}
    else if (itemID == R.id.menu_displayer_open_exam)
		{
			onOpenExamClick(findViewById(R.id.menu_displayer_open_exam));
			return true;
		}
    else if (itemID == R.id.menu_displayer_derivations)
		{
			onDerivationsClick(findViewById(R.id.menu_displayer_derivations));
			return true;
		}
    else if (itemID == R.id.menu_item_view_sens1)
		{
			// Sensitivity items 1 to 4 map to sensitivity indexes 0 to 3, and speed items 1 to 3
			// to indexes 0 to 2.
			onSensChange(ControlPanelSettings.getSensValue(0));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_item_view_sens2)
		{
			onSensChange(ControlPanelSettings.getSensValue(1));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_item_view_sens3)
		{
			onSensChange(ControlPanelSettings.getSensValue(2));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_item_view_sens4)
		{
			onSensChange(ControlPanelSettings.getSensValue(3));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_item_view_speed1)
		{
			onSpeedChange(ControlPanelSettings.getSpeedValue(0));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_item_view_speed2)
		{
			onSpeedChange(ControlPanelSettings.getSpeedValue(1));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_item_view_speed3)
		{
			onSpeedChange(ControlPanelSettings.getSpeedValue(2));
			item.setChecked(true);
			return true;
		}
    else if (itemID == R.id.menu_displayer_edit_interpretation)
		{
			onInterpretation(false);
			return true;
		}
    else if (itemID == R.id.menu_displayer_auto_interpretation)
		{
			onAutoInterpretation();
			return true;
		}
    else if (itemID == R.id.menu_displayer_send)
		{
			onSend(findViewById(R.id.menu_displayer_send));
			return true;
		}
    else if (itemID == R.id.menu_displayer_send_pdf)
		{
			onSend(findViewById(R.id.menu_displayer_send_pdf));
		}
    else if (itemID == R.id.menu_displayer_patient_edit)
		{
			onPatientEdit(findViewById(R.id.menu_displayer_patient_edit));
			return true;
		}
    else if (itemID == R.id.menu_displayer_print_exam)
		{
			printExam(ControlPanelSettings.getPrinterSelections(), ControlPanelSettings.isAutoInterpretationPrint());
			return true;
		}
    else if (itemID == R.id.menu_displayer_print_doc_exam || itemID == R.id.menu_displayer_create_print_pdf_exam)
		{
			printExamDoc(item.getItemId());
			return true;
		}

		return false;
	}

	// Back refuses to leave once recording has at least one second. While only monitoring, it
	// stops acquisition (which saves when a file exists), cancels further GUI updates and polls
	// every 10 ms until the view stops, then closes.
	@Override
	public void onBackPressed()
	{
		if(displayerView.isRunning() && (int)(displayerView.GetRecordTime()) > 0)
			Toast.makeText(getApplicationContext(), R.string.displayer_stop_acquisition_first, Toast.LENGTH_SHORT).show();
		else
		{
			if (displayerView.isRunning())
			{
				stopAcquisition();
				try
				{
					// The cancel flag is permanent, so no later read callback updates the stop
					// button.
					doUpdateGUI.cancel();
					while (displayerView.isRunning())
					{
						Logging.d(this.getClass().getName(),"onBack: waiting...");
						Thread.sleep(10);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			prepareClose();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	// Lets the display thread and view shut down and saves the speed and sensitivity slots; run
	// before every finish except TimerAutoClose.
	private void prepareClose()
	{
		displayerView.getThread().prepareClose();
		displayerView.done();
		saveFilters();
	}

  public void onPatientEdit(View v)
	{
		showPatientEditDialog();
	}

	public void onAutoInterpretation()
	{
		onInterpretation(true);
	}

	// Re-reads the examination, shows a progress dialog and computes the interpretation on a new
	// thread; the result comes back through handler to onShowInterpretation.
	public void onInterpretation(final boolean autoInterpretation)
	{
		examine = Database.readExam(this, examine.getID());

    if (pd != null)
    {
      pd.cancel();
      pd = null;
    }

    pd = new ProgressDialog(this);
    pd.setTitle(autoInterpretation ? R.string.menu_displayer_auto_interpretation : R.string.displayer_interpretation_title);
    pd.setMessage(getResources().getString(autoInterpretation ? R.string.displayer_interpretation_calculation : R.string.displayer_interpretation_params_calculation));
    pd.show();

    Thread thInterpretation = new Thread(new CalculateInterpretationR(autoInterpretation));
    thInterpretation.setPriority(Thread.MAX_PRIORITY);
    thInterpretation.start();
	}

  // Shows the interpretation dialog with the given text, or the stored interpretation when the
  // text is empty. A print button is added when a printer is present. In auto mode the title is
  // colored by the traffic-light value.
  public void onShowInterpretation(String sInterpretation, boolean autoInterpretation, int nTrafficLightType)
	{
    examine = Database.readExam(this, examine.getID());

    int resAddButton = ThermoPrinters.isPresentPrinter(this) ? R.string.menu_displayer_print_exam_interpretation : 0;

		if (pd != null)
		{
			pd.cancel();
			pd = null;
		}

    // The neutral button is the doctor interpretation unless this is auto mode outside the full
    // version, where 0 is passed.
    dlg = new PromptDialogInterpretation(this,
            autoInterpretation ? R.string.displayer_auto_interpretation : R.string.displayer_doctor_interpretation,
            0, ("" + (sInterpretation.length() > 0 ? sInterpretation : examine.getInterpretation())), baseParamsText, true, resAddButton,
            (!autoInterpretation || ProgramSettings.fullVersion()) ? R.string.displayer_doctor_interpretation : 0);

    if(autoInterpretation)
		{
      dlg.setCustomTitle();
      // Anything other than red or yellow is shown green.
      dlg.setTitleColor(nTrafficLightType == InterpretationStrings.HT_INT_CB_OP_HR_RED ? Color.RED : nTrafficLightType == InterpretationStrings.HT_INT_CB_OP_HR_YELLOW ? Color.YELLOW : Color.GREEN);
    }

    dlg.show();
	}

	// Table of eight rows and two columns for the interpretation dialog: column 0 is the
	// measurement name, column 1 the value with its unit. The three arrays are read at the same
	// index and so must keep the same order.
	private class PromptBaseParamsAdapterR implements PromptBaseParamsAdapter
	{
    private final InterpretationStrings interpretationStrings;

		private final int[] strRes = {
			R.string.STR_MEAS_QRS,
			R.string.STR_MEAS_P,
			R.string.STR_MEAS_PQ,
			R.string.STR_MEAS_QT,
			R.string.STR_MEAS_Q_TC,
			R.string.STR_MEAS_QRS_AXE,
			R.string.STR_MEAS_P_AXE,
			R.string.STR_MEAS_T_AXE,
		};

		// base parameter ids, matching strRes order
		private final int[] strValueType = {
			InterpretationStrings.PT_QRS_DUR,
			InterpretationStrings.PT_P_DUR,
			InterpretationStrings.PT_PQ_INT,
			InterpretationStrings.PT_QT_INT,
			InterpretationStrings.PT_QTc_INT,
			InterpretationStrings.PT_QRS_AXE,
			InterpretationStrings.PT_P_AXE,
			InterpretationStrings.PT_T_AXE
		};

		/**
		 * Milliseconds for the five durations and intervals, degrees for the three axes.
		 */
		private final int[] strUnitRes = {
			R.string.STR_MEAS_MS,
			R.string.STR_MEAS_MS,
			R.string.STR_MEAS_MS,
			R.string.STR_MEAS_MS,
			R.string.STR_MEAS_MS,
			R.string.STR_DEGREE,
			R.string.STR_DEGREE,
			R.string.STR_DEGREE
		};

		PromptBaseParamsAdapterR(InterpretationStrings interpretationStrings)
		{
			this.interpretationStrings = interpretationStrings;
		}

		public String getText(int position, int col)
		{
			String res = "";

			if (col == 0) 
				res += String.format("%s", getString(strRes[position]));
			else if (col == 1)
			{
				String dval = interpretationStrings.getBaseParameterStr(strValueType[position]);
				// A value containing "--" is shown without a unit.
				res += String.format("%s %s", dval, dval.contains("--") ? "" : getString(strUnitRes[position]));
			}

			return res;
		}

		public int getCols()
		{
			return 2;
		}

		public int getRows()
		{
			return 8;
		}
	}

	// Background job: re-reads the examination, asks the view to fill the interpretation strings
	// (the last argument is true in doctor mode), and posts rhythm plus diagnosis text. On
	// failure, auto mode posts a fixed message and doctor mode posts "", so the dialog shows the
	// stored text.
	private class CalculateInterpretationR implements Runnable
	{
		private final boolean autoInterpretation;

		CalculateInterpretationR(boolean autoInterpretation)
		{
			this.autoInterpretation = autoInterpretation;
		}

		public void run()
		{
      InterpretationStrings interpretationStrings = new InterpretationStrings();
      boolean success;

      McExamine examine = Database.readExam(NativeDisplayerActivity.this, NativeDisplayerActivity.this.examine.getID());
      success = examine != null && displayerView.GetInterpretationStrings(interpretationStrings, examine, !autoInterpretation);
      Logging.d("onInterpretation", !success ? "interpretation error" : "base params: [" + interpretationStrings.getBaseParametersString() + "] desc strings: [" + interpretationStrings.getDescriptionStrings() +
          "] Rhythm strings: [" + interpretationStrings.getRhythmStrings() + "] Diag strings: [" + interpretationStrings.getDiagnosisStrings() +"]");

      // Set before the message is sent, so the UI thread finds it when building the dialog.
      baseParamsText = !success ? null : new PromptBaseParamsAdapterR(interpretationStrings) ;
			String infoText =! success ? (autoInterpretation ? getResources().getString(R.string.displayer_interpretation_impossible) : "") :
        interpretationStrings.getRhythmStrings() + "\n" + interpretationStrings.getDiagnosisStrings();

      returnResult(infoText, interpretationStrings.getTrafficLight());
		}

		private void returnResult(String sRes, int nTrafficLightType)
		{
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(INTERPRETATION_MESSAGE, sRes);
			b.putBoolean(INTERPRETATION_MESSAGE_TYPE, autoInterpretation);
			b.putInt(INTERPRETATION_TRAFFIC_TYPE, nTrafficLightType);
			msg.setData(b);

			handler.sendMessage(msg);
		}
	}

	// The helper decides whether to show the receivers dialog before sending.
	private void onSend(View v)
	{
		(new SendExamineHelper(v)).send(v);
	}

	// Sends to e-mail when the PDF button is passed. The CITO property is set to 1 only for this
	// send and then restored, so the stored value is unchanged. Auto close is checked afterwards.
	private void sendExamine(View v, boolean bSendCito)
	{
    Sender sender = new Sender(this);
		boolean toEmail = false;
		int nSendCitoOld = -1;

		if (findViewById(R.id.menu_displayer_send_pdf) == v)
			toEmail = true;

		// property 0 holds the CITO flag
		if (bSendCito)
		{
			nSendCitoOld = examine.getProperty(McExamine.PROP_CITO);
			examine.setProperty(McExamine.PROP_CITO, 1);
		}

		PDFPrintParams params = null;
		if (SendSettings.isSrvPrintLocalParamsOn())
		{
			// Local view settings for server-side PDF printing: sensitivity divided by 10, speed,
			// notch, a 70.0 low-pass value when on, a fixed high-pass value when on, and the
			// baseline option.
			params = new PDFPrintParams(ControlPanelSettings.getSens()/10.0,
																  ControlPanelSettings.getSpeed(),
																  ControlPanelSettings.isNotchOn(),
																  ControlPanelSettings.isLPOn() ? 70.0 : 0.0,
																  ControlPanelSettings.isHPOn() ? 0.0497359197162173 : 0.0,
																  SendSettings.isSrvPrintParamsBLOn()
			);
		}
    sender.sendExamine(examine, this, toEmail, params);

		if (bSendCito)
			examine.setProperty(McExamine.PROP_CITO, nSendCitoOld);

		processAutoClose(v);
	}

	// Closes one second later only when autoClose is on. A null view, an auto-print click, or
	// (without auto print) any send when PDF auto send is off or this is the PDF send allows
	// closing. Example: auto send and PDF auto send on, no auto print: the plain send returns
	// early and the following PDF send closes.
	private void processAutoClose(View v)
	{
		if (!autoClose)
			return;

		boolean bSend = (v != null && findViewById(R.id.menu_displayer_send_pdf) == v);
		boolean bSendAuto = (isSendPDFOn() && SendSettings.isPDFAutoSend());
		boolean bPrint = (ControlPanelSettings.isAutoPrint() && ThermoPrinters.isPresentPrinter(this));
		boolean bPrintClick = (v != null && findViewById(R.id.menu_displayer_print_exam) == v);

		if (v != null && (!bPrint || !bPrintClick) && (bPrint || (bSendAuto && !bSend)))
			return;

		handlerTimer.postDelayed(TimerAutoClose, 1000);
	}

  // Plain sends with the show-receivers option first open ReceiversDialog; on OK the chosen
  // receivers are saved and the CITO checkbox is passed on. PDF sends and other cases send at
  // once.
  private class SendExamineHelper implements OnOKCancelClick
	{
    private ReceiversDialog receiversCfg = null;
    private final View v;

		SendExamineHelper(View v)
		{
			this.v = v;
		}

		public void send(View v)
		{
			boolean isPdfBtn = findViewById(R.id.menu_displayer_send_pdf) == v;
			if(ReceiversListSettings.isShowReceiversBeforeSend() && !isPdfBtn)
			{
        receiversCfg = new ReceiversDialog(NativeDisplayerActivity.this);
				receiversCfg.setSendDialogVisible(false);
				receiversCfg.setSendCITOVisible(true);
				receiversCfg.setListModifiersVisible(false);

				receiversCfg.show();
        // The listener is attached after show; OKCancelClicked reads receiversCfg, which is set
        // only on this path.
        receiversCfg.setOnClickListener(this);
			}
			else
        sendExamine(v, false);
		}

		public void OKCancelClicked(boolean cancel)
		{
			if (cancel)
				return;

      ReceiversListSettings.setReceivers(receiversCfg.getReceivers());
      sendExamine(v, receiversCfg.isSendCITOChecked());
		}

		@Override
		public void OKOtherClicked(int addButtonID, Object param)
		{
		}
	}

	// Runnables posted by handlerTimer for auto start, the auto follow-up chain and closing.
	private final Runnable TimerAutoStarter = () -> onButtonStartClick(findViewById(R.id.menu_displayer_start));
	private final Runnable TimerAutoSend = () -> onSend(findViewById(R.id.menu_displayer_send));
	private final Runnable TimerPDFAutoSend = () -> onSend(findViewById(R.id.menu_displayer_send_pdf));
	private final Runnable TimerAutoPrint = () -> printExam(ControlPanelSettings.getPrinterSelections(), ControlPanelSettings.isAutoInterpretationPrint());
	// Saves the slots and finishes with RESULT_CANCELED.
	private final Runnable TimerAutoClose = () ->
  {
    saveFilters();
    setResult(RESULT_CANCELED);
    finish();
  };

	// Stores the new speed, reloads the slots from settings and makes the view re-read the
	// control-panel config.
	protected void onSpeedChange(double val)
	{
		MenuItem item = menu.findItem(R.id.menu_displayer_speed);
		item.setTitle(ControlPanelSettings.getSpeedStrNoUnit(val));
		ControlPanelSettings.setSpeed(val);
		readFilters();

    displayerView.setCPConfig();
  }

	protected void onSensChange(double val)
	{
		MenuItem item = menu.findItem(R.id.menu_displayer_sensitivity);
		item.setTitle(ControlPanelSettings.getSensStrNoUnit(val));
		ControlPanelSettings.setSens(val);
		readFilters();

    displayerView.setCPConfig();
  }

	@Override
	protected void onPause()
	{
    // Pauses the display thread and stops drawing while the activity is not in front.
    super.onPause();

    Logging.d(this.getClass().getName(),"onPause");
    displayerView.getThread().pause();
    displayerView.setState(DisplayerView.STATE_NO_DRAW);
    setKeepScreenOn(this, false);
	}

	@Override
	protected void onRestart()
	{
	 super.onRestart();

	 Logging.d(this.getClass().getName(),"onRestart");
	 // Returns to ready in acquisition mode and to paused when viewing; onResume then sets the
	 // final state.
	 displayerView.setState(bAcqMode ? DisplayerView.STATE_READY : DisplayerView.STATE_PAUSE);
	}

	@Override
	protected void onResume()
	{
    super.onResume();
    // Outside acquisition the state is STATE_PAUSE. In acquisition it depends on whether a run is
    // in progress; onPause and onStop set STATE_NO_DRAW.
    displayerView.setState(bAcqMode ? (bRunning ? DisplayerView.STATE_RUNNING : DisplayerView.STATE_READY) : DisplayerView.STATE_PAUSE);
  }

	// Adds the examination, re-reads it by the new ID, moves its audio into it and marks an
	// unexecuted referral as executed. Returns the re-read record, or null when it cannot be read.
	private McExamine saveExamine(McExamine examine)
	{
		long examineID = Database.addExam(this, examine);
		McExamine rm = Database.readExam(this,examineID);

		if(rm != null)
			ExportAtes.audioMove2Exam(rm.getPatient(), rm);

		if(rm != null)
		{
			McReferral referral = rm.getReferral();
			if(referral != null && !referral.getExecuted())
			{
				referral.setExecuted(true);
				Database.updateOrInsertReferral(this, referral);
			}
		}

		return rm;
	}

	// Answer to the RECORD_AUDIO request from deviceSelect: granted continues with device
	// selection; denied shows a toast and stops acquisition.
	@Override
	public void onRequestPermissionsResult(int requestCode,	String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				SigDeviceHi.deviceSelect(this, DEVICE_SELECT);
			else
			{
				Toast.makeText(this, R.string.displayer_record_audio_permission_renied, Toast.LENGTH_SHORT).show();
				onButtonStopClick(findViewById(R.id.menu_displayer_stop));
			}
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

  // Builds an unsaved examination for the patient: an unexecuted referral is attached, followed by
  // the next examination number, the ECG type, this device's ID, an empty interpretation, default
  // field values, a unique file name and the current date.
  private McExamine createExamine(McPatient patient)
	{
    McExamine ex = new McExamine();

    ex.setPatient(patient);
    if(patient.getReferral() != null && !patient.getReferral().getExecuted())
      ex.setReferral(patient.getReferral());

    ex.setExamNumber(Database.getNextExamNumber(NativeDisplayerActivity.this, patient));
    ex.setExamType(DBMetaData.EXAM_TYPE_ECG);
    ex.setTechnic(ProgramSettings.getProgramDeviceID());
    ex.setInterpretation("");

    DBFieldSettings dbFieldSettings = DBFieldSettings.Builder.create(DBFieldSettings.Type.Examine);
    for(int i = 0; i < ex.getFieldCount(); i++)
      ex.setFieldValue(i, dbFieldSettings.getFieldCurValue(i));

		ex.setFileName(Common.getUniqFileName(ex));
    ex.setRecordedDate(Calendar.getInstance().getTime());

    return ex;
	}

	// Dispatches results: a patient edit refreshes the examination, a device selection starts or
	// stops acquisition, and a selected patient or examination replaces the current one. A printer
	// connection either starts the print thread or posts a failure message naming the Bluetooth
	// cause.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == PATIENT_CARD_EDIT && resultCode == RESULT_OK)
		{
      examine = Database.readExam(this, examine.getID());
      displayerView.setExamine(examine);

      updateCaption();
    }
		else if (requestCode == DEVICE_SELECT)
		{
			if (resultCode == RESULT_OK)
			{
				Logging.d(this.getClass().getName(),"Connecting to Device: Connected");
				// Acquisition starts 30 ms later through TimerAcq, which skips device selection.
				handlerTimer.postDelayed(TimerAcq, ACQ_START_TIMER_DELAY_MS);
				_testStopping = false;
			}
			else
			{
				Logging.e(this.getClass().getName(),"Connecting to Device: ERROR Connect");
				Toast.makeText(ApplicationAtes.getAppContext(), R.string.device_not_ready, Toast.LENGTH_SHORT).show();
				onButtonStopClick(findViewById(R.id.menu_displayer_stop));
			}
		}
		else if (resultCode == RESULT_OK && requestCode == PATIENT_SELECT)
		{
			long patientId = 0;
			long selctedID[] = data.getLongArrayExtra("selectedPatients");

			// Only the first selected patient is used, and only an ID above 0 starts a new
			// acquisition.
			if (selctedID.length > 0)
        patientId = selctedID[0];

			if (patientId > 0)
			{
				McPatient patient = Database.readPatient(this, patientId);
				if(patient != null)
				{
          examine = createExamine(patient);

          updateCaption();
          doAcquisition(false);
        }
			}
		}
		else if (resultCode == RESULT_OK && requestCode == EXAMINE_SELECT)
		{
			long selctID = 0;
			long selctedID[] = data.getLongArrayExtra("selectedExams");

			// With no selected examination the ID stays 0.
			if (selctedID.length > 0)
        selctID = selctedID[0];

			setExamine(Database.readExam(this, selctID));
		}
		else if (resultCode == RESULT_OK && requestCode == VPN_SERVICE)
			Logging.d("onVPNOK","VPN dialog OK");
		else if (requestCode == THERMO_PRINTER_CODE)
		{
			if(resultCode == RESULT_OK)
			{
        setKeepScreenOn(this, true);
        ExaminePrinter ePrn = new ExaminePrinter(nThermoPrintParts);
        ePrn.setPriority(Thread.MAX_PRIORITY);
        ePrn.start();
      }
			else
			{
				if (thermoPrnHelper != null)
				{
					thermoPrnHelper.stop();
					thermoPrnHelper = null;
				}

				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString(PRINT_MESSAGE, "0");
        // The extra text says whether Bluetooth is absent or the connection failed; the handler
        // appends it to the error dialog.
        b.putInt(PRINT_ADD_MESSAGE, !BluetoothDevices.isBTPresent() ? R.string.displayer_print_result_bt_disabled_error : R.string.displayer_print_result_bt_error);
				msg.setData(b);

				handler.sendMessage(msg);
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

  // Enters acquisition mode and clears bFromState so later bundle reads are ignored, then writes
  // the current state into the intent extras. Without a prior device selection and outside demo
  // acquisition it selects a device, and TimerAcq starts the view later; otherwise the view starts
  // now. The menu then switches to the acquisition set.
  private void doAcquisition(boolean fromDevSelect)
	{
		bAcqMode = true;
		bFromState = false;
		autoClose = false;

		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle extras = new Bundle();
			saveToBundle(extras);
			intent.putExtras(extras);
		}

    bRunning = true;
		nECGWaitSecs = 0;
		nMonitorSecs = 0;
		nLastBatteryTime = 0;

		if (!fromDevSelect && !AcqSettings.isDemo())
			deviceSelect();
		else
		{
      displayerThread = displayerView.getThread();
      displayerView.doStart(examine);

      _testStopping = false;
    }

		setViewVisibility(R.id.menu_displayer_start, View.GONE);
    setViewVisibility(R.id.menu_displayer_stop, View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_timer, View.VISIBLE);

    setViewVisibility(R.id.menu_displayer_send, View.GONE);
    setViewVisibility(R.id.menu_displayer_send_pdf, View.GONE);

    setViewVisibility(R.id.menu_displayer_edit_interpretation, View.GONE);
    setViewVisibility(R.id.menu_displayer_auto_interpretation, View.GONE);

    setViewVisibility(R.id.menu_displayer_open_exam, View.GONE);

    setViewVisibility(R.id.menu_displayer_print_exam, View.GONE);
    setViewVisibility(R.id.menu_displayer_print_doc_exam, View.GONE);
    setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, View.GONE);

    // bAcqMode is true here, so the screen is kept on during acquisition.
    setKeepScreenOn(this, bAcqMode);
	}

  // Applies visibility both to the menu item and to any view with the same ID; either may be
  // absent, for example before the menu exists.
  private void setViewVisibility(int menuItemID, int visibility)
  {
    MenuItem item = (menu != null) ? menu.findItem(menuItemID) : null;
    if (item != null)
      item.setVisible(visibility == View.VISIBLE);

    View view = findViewById(menuItemID);
    if (view != null)
      view.setVisibility(visibility);
  }

  private void deviceSelect()
	{
		// The wave device needs RECORD_AUDIO before selection. The answer arrives in
		// onRequestPermissionsResult, where a denial stops acquisition.
		if (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_WAVE)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS);
			else
        SigDeviceHi.deviceSelect(this, DEVICE_SELECT);
		}
		else
			SigDeviceHi.deviceSelect(this, DEVICE_SELECT);
	}

	// Switches to view mode for the given examination, sets the view-mode menu and the heart rate
	// from the stored record, and stores the ID as last opened when the examination is not null.
	public void setExamine(McExamine mcExamine)
	{
		this.bAcqMode = false;
		this.examine = mcExamine;
    this.displayerView.setExamine(mcExamine);
    updateCaption();

    setViewVisibility(R.id.menu_displayer_stop, View.GONE);
    setViewVisibility(R.id.menu_displayer_timer, View.GONE);
    setViewVisibility(R.id.menu_displayer_start, View.GONE);
    setViewVisibility(R.id.menu_displayer_send, ControlPanelSettings.isSendOn() ? View.VISIBLE : View.GONE);

		boolean interpretationMode = hasDoctorInterpretation();

    setViewVisibility(R.id.menu_displayer_edit_interpretation, interpretationMode ? View.VISIBLE : View.GONE);
    setViewVisibility(R.id.menu_displayer_auto_interpretation, (!interpretationMode && isAutoInterpretationEnabled()) ? View.VISIBLE : View.GONE);

    setViewVisibility(R.id.menu_displayer_print_exam, (!ThermoPrinters.isPresentPrinter(this) || ControlPanelSettings.getPrinterSelections() == 0) ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_print_doc_exam, (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) || !ProgramSettings.fullVersion() ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.menu_displayer_create_print_pdf_exam, !ProgramSettings.fullVersion() || SendSettings.getPDFPrintDirectoryLAN().length() == 0 ? View.GONE : View.VISIBLE);

    setViewVisibility(R.id.menu_displayer_send_pdf, isSendPDFOn() ? View.VISIBLE : View.GONE);

    if (!ProgramSettings.isSinglePatientMode())
      setViewVisibility(R.id.menu_displayer_open_exam, View.VISIBLE);

    displayerView.getThread().setHR(displayerView.getThread().GetHR(true));

    if (mcExamine != null)
      setLastOpenExamineID(mcExamine.getID());
  }

  private void updateCaption()
  {
    String caption = getCaption();
    ActionBar ab = getSupportActionBar();
    if (ab != null)
      ab.setTitle(caption);
  }

	// Formats "code full name (N number, date)"; returns "" without an examination.
	protected String getCaption()
	{
		if (examine == null)
			return "";
		McPatient patient = examine.getPatient();
		return patient.getCode()+" "+patient.getFullName()+" (N "+examine.getExamNumber()+", "+examine.getRecordedDateAsString()+")";
	}

  // Example: the warning dismissed at 20 s of monitoring gives 26, so it reappears once monitoring
  // reaches the pulse interval plus 26 s.
  private int getECGWaitSecs()
	{
		return nECGWaitSecs + _NO_ECG_WAIT_SECS;
	}

	private boolean _testStopping = false;

	// Called for each read callback on the UI thread. It updates signal quality and battery,
	// handles auto-record detection and the no-ECG warning, switches the stop icon, stops at the
	// configured duration, refreshes the timer and stops on a cancelled run. Nothing happens
	// before the stop or timer menu items exist.
	private void updateStopButton()
	{
		MenuItem item = (menu != null) ? menu.findItem(R.id.menu_displayer_stop) : null;
    MenuItem recordItem = (menu != null) ? menu.findItem(R.id.menu_displayer_timer) : null;

    if (item == null && recordItem == null)
			return;

		MonitorInfo inf = displayerView.GetMonitorInfo();
		double dblRecTime = inf.getRecordTime();

		nMonitorSecs = (int)inf.getAcqTime();
		int nRecTime = (int)dblRecTime;

		// Once any record time is seen, the flag stays true for the run.
		bRecording = bRecording || (Math.abs(dblRecTime) > 1e-6);
		boolean bSignalBad = displayerView.getSignalQuality(pnElBreakageState) != 0;

		displayerView.getThread().setSignalQuality(bSignalBad ? (sBadSignal + " ") : "", bSignalBad ? pnElBreakageState : null );

    if (isBatteryCheckEnabled == -1)
      isBatteryCheckEnabled = (short) (displayerView.isBatteryCheckEnabled() ? 1 : 0);

		// The battery is polled at most every five seconds; nLastBatteryTime of 0 makes the first
		// poll immediate.
		if (isBatteryCheckEnabled == 1 && (System.currentTimeMillis() - nLastBatteryTime) > 5*1000) // five secs
		{
			short nBatteryLevel = displayerView.getBatteryLevel();
			displayerView.getThread().setBatteryLevel(nBatteryLevel);
			nLastBatteryTime = System.currentTimeMillis();
		}

		// Device test mode schedules one restart per run, guarded by _testStopping, and skips the
		// rest of the update.
		if (isDeviceTestMode() && nMonitorSecs > _DEVICE_TEST_RECORD_SECS)
		{
			if (!_testStopping)
			{
				_testStopping = true;
				Logging.d(this.getClass().getName(),"Device test restart " + _deviceTestCount + " secs=" + nMonitorSecs);
        handlerTimer.postDelayed(_TimerDeviceTestRestart, 100);
			}
			return;
		}

		if (nMonitorSecs > 0)
			displayerView.getThread().setHR(displayerView.getThread().GetHR(false));

		if (!isAutoRecord && nMonitorSecs > 0)
			displayerView.getThread().setStartingTextMode(bDemoDevice?("[" + getResources().getText(R.string.demo_device_mode).toString() + "]"):null);

		if (item != null)
		{
			if (isAutoRecord)
			{
				if (!stopIcon && !bRecording)
				{
					boolean bDetected = !HRMode ? displayerView.isAutoRecordDetected() : displayerView.isAutoECGDetected();
					if(nMonitorSecs > 0)
						displayerView.getThread().setStartingTextMode((bDemoDevice?("[" + getResources().getText(R.string.demo_device_mode).toString() + "] "):"") + getResources().getText(R.string.device_hr_detecting).toString());

					long millis = System.currentTimeMillis();
					if (bDetected)
					{
						// Without HR mode the detection time is backdated 2 s, so the 1.5 s hold
						// is already met and recording starts on the first detection. Example: now
						// 10000 ms gives 8000, a difference of 2000. HR mode waits 1.5 s after the
						// first detection.
						if (!HRMode)
							hrDetectedTime = millis - 2*1000; // set for avoiding appear warning dlg

						if(hrDetectedTime == 0)
							hrDetectedTime = millis;
						else if (millis - hrDetectedTime >= 1500)
						{
							setRecordOn();

							if(warning != null && warning.isShowing())
								warning.dismiss();
						}
					}
					else if(HRMode && nMonitorSecs >= DerivationSettings.getPulseInterval() + getECGWaitSecs())
					{
						if(warning == null || !warning.isShowing())
							showWarningDlg();
					}
				}

				if (nRecTime >= HR_DETECT_HOLD_SECS)
					displayerView.getThread().setStartingTextMode(bDemoDevice?("[" + getResources().getText(R.string.demo_device_mode).toString() + "]"):null);
			}

			// After 10 recorded seconds the stop icon marks that the next click or the duration
			// limit ends acquisition.
			if (!stopIcon && nRecTime >= 10)
			{
				stopIcon = true;
				item.setIcon(R.drawable.stop);
			}

			if (stopIcon && nRecTime >= ControlPanelSettings.getDuration())
			{
        // Goes through the stop item's action view when there is one, otherwise straight to
        // onButtonStopClick; with stopIcon set both stop acquisition.
        if (item.getActionView() != null)
          item.getActionView().performClick();
        else
          onButtonStopClick(null);
        return;
			}
		}

    if (recordItem != null)
    {
      // Shows monitoring seconds before recording and recorded seconds after, as minutes and
      // seconds within the hour. Example: 125 gives " 02:05 ", and 3725 also gives " 02:05 ".
      int nCurSecs = !bRecording ? nMonitorSecs : nRecTime;

      Formatter formatter = new Formatter();
      String timeText = formatter.format(" %02d:%02d ", (nCurSecs%3600)/60, (nCurSecs%60)).toString();
      formatter.close();

      timerView.setTextAppearance(this, bRecording ? R.style.Ates_Timer_Red : R.style.Ates_Timer_Green);
      timerView.setText(timeText);

      recordItem.setActionView(timerView);
      recordItem.setTitle(timeText);

      // A run cancelled by the monitor while the view is still running is stopped with stopIcon
      // forced on, and a toast reports the device as not ready.
      if (inf.isCancelled() && displayerView.isRunning())
      {
        Logging.d(this.getClass().getName(),"call on Stop()");
        stopIcon = true;
        if (item != null && item.getActionView() != null)
          item.getActionView().performClick();
        else
          onButtonStopClick(null);
        Toast.makeText(ApplicationAtes.getAppContext(), R.string.device_not_ready, Toast.LENGTH_SHORT).show();
      }
    }
	}

	// Starts recording by simulating a Stop click; stopIcon is false during auto-record, so
	// onButtonStopClick switches to recording when monitoring has begun and nothing is recorded
	// yet.
	private void setRecordOn()
	{
    MenuItem item = (menu != null) ? menu.findItem(R.id.menu_displayer_stop) : null;
    MenuItem recordItem = (menu != null) ? menu.findItem(R.id.menu_displayer_timer) : null;

    if (item == null && recordItem == null)
			return;

    if (item != null && item.getActionView() != null)
      item.getActionView().performClick();
    else
      onButtonStopClick(null);

		bRecording = true;
	}

  // OK postpones the warning by storing the current monitoring seconds; the other button starts
  // recording at once.
  private void showWarningDlg()
	{
		AlertDialog.Builder bdr = new AlertDialog.Builder(this);
		bdr.setTitle(R.string.warning_title);
		bdr.setMessage(R.string.displayer_warning_text);
		bdr.setPositiveButton(R.string.ok, (dialog, which) -> {
			nECGWaitSecs = nMonitorSecs;
			dialog.dismiss();
		});

		bdr.setNegativeButton(R.string.displayer_warning_record, (dialog, which) -> {
			dialog.dismiss();
			setRecordOn();
		});

		warning = bdr.create();
		warning.show();
	}

	private boolean isDeviceTestMode()
	{
		return false;
	}

  // Passed to runOnUiThread as a Runnable, so its run executes on the UI thread; after cancel it
  // does nothing.
  private final UpdateGUI doUpdateGUI = new UpdateGUI();

  private class UpdateGUI extends Thread
	{
		private boolean cancel = false;

		public void run()
		{
			if(!cancel)
        NativeDisplayerActivity.this.updateStopButton();
    }

		public void cancel()
		{
			cancel = true;
		}
	}

	// Ignored until the menu and its stop item exist, since updateStopButton works on menu items.
	@Override
	public void onRead(CallbackEvent e)
	{
		if (menu != null && menu.findItem(R.id.menu_displayer_stop) != null)
			runOnUiThread(doUpdateGUI);
	}

	@Override
	public void onCPChanged(CallbackEvent e)
	{
    // Control-panel changes made elsewhere refresh the speed and sensitivity menus.
    updateFiltersMenu();
	}

  // Print-part selection dialog: OK stores the chosen mask in PrintSettings and starts the
  // document or PDF print.
  private class PrintTypesDialog extends PrintConfiguration
	{
		private final boolean PDFMode;

    PrintTypesDialog(Context context, int nPrintTypesMask, boolean PDFMode)
		{
			super(context, nPrintTypesMask, false);

			this.PDFMode = PDFMode;
		}

    @Override
    public boolean onOkClicked(DialogInterface dialog)
    {
      PrintSettings.setPrintTypesMask(getSelection());
      doPrintExamDoc(PDFMode);
      return true;
    }

    @Override
    public void onNeutralClicked(DialogInterface dialog)
    {
      super.onNeutralClicked(dialog);
    }

    @Override
    public void onCancelClicked(DialogInterface dialog)
    {
      super.onCancelClicked(dialog);
    }

  }

  // Dialog for interpretations and print results. OK in edit mode saves the text to the
  // examination; in view mode the print-result dialog triggers auto close. The neutral button
  // either computes the auto interpretation or prints the interpretation part.
  private class PromptDialogInterpretation extends PromptDialog
	{
    PromptDialogInterpretation(Activity parent, int title, int imageID, String content, PromptBaseParamsAdapter _strData, boolean editMode, int addButtonID, int titleID)
		{
			super(parent, title, imageID, content, _strData, editMode, addButtonID, titleID);
		}

    PromptDialogInterpretation(Activity parent, int title, int imageID, String content, boolean editMode, int addButtonID, int titleID)
		{
			super(parent, title, imageID, content, editMode, addButtonID, titleID);
		}

		@Override
		public boolean onOkClicked(String sData)
		{
			if(!isViewMode())
			{
        examine.setInterpretation(sData);
        Database.updateExam(NativeDisplayerActivity.this, examine);
      }
			else if(getTag() == R.string.displayer_print_result_title)
        processAutoClose(NativeDisplayerActivity.this.findViewById(R.id.menu_displayer_print_exam));

			return true;
		}

		@Override
		public void onCancelClicked(DialogInterface dialog)
		{
			super.onCancelClicked(dialog);
		}

		@Override
    public void onNeutralClicked(DialogInterface dialog, String sData)
		{
			super.onNeutralClicked(dialog, sData);
			if(getTag() != R.string.displayer_doctor_interpretation)
			{
        // Computes the auto interpretation on a new thread 300 ms after showing the progress
        // dialog; the result arrives through handler.
        pd = new ProgressDialog(NativeDisplayerActivity.this);
        pd.setTitle(R.string.menu_displayer_auto_interpretation);
        pd.setMessage(NativeDisplayerActivity.this.getResources().getString(R.string.displayer_interpretation_calculation));
        pd.show();

        handlerTimer.postDelayed(() -> new Thread(new CalculateInterpretationR(true)).start(), 300);
      }
			else
			{
        // Mask 8 with interpretation printing on prints only the interpretation part, and no
        // closing part follows.
        printExam(8, true);
			}
		}
	}
}
