/*
 * Main screen that routes the user to patient selection, the exam list, settings, a device check
 * and the exam display, each started for a result with one of the request-code constants and
 * handled back in onActivityResult. Intents received at creation and in onNewIntent can carry
 * patient records to create or update, with a request to start monitoring one of them, or a
 * notification payload handed to FCMReceiverAction. Most actions first pass canProcess, which runs
 * the device registration check. A new exam goes through startNewExam, which either opens the
 * display directly or first shows the audio note dialog, whose OK callbacks then open the display;
 * patID carries the patient between these steps.
 */
package ru.jalberen.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.audio.RecordPatientAudioDlg;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.db.ui.examine.ExamListActivity;
import ru.jalberen.db.ui.patient.PatientListActivity;
import ru.jalberen.device.DeviceRegister;
import ru.jalberen.device.JniSigDevice;
import ru.jalberen.device.SigDevice;
import ru.jalberen.device.SigDeviceHi;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.fcm.FCMReceiverAction;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.settings.VendorSettings;
import ru.jalberen.settings.ui.FragmentSettingsActivity;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.WeekReferenceHandler;
import ru.jalberen.utils.permissions.Helper;

/**
 * Главный экран программы
 */
public class EasyECGActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OnOKCancelClick
{
	private static final String TAG = "EasyECGActivity";
	
	// Константы процедур программы
	private static final int PATIENT_SELECT = 1;			// выбираем пациента
	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them, and
	 * DEVICE_REGISTER_CHECK and DEVICE_SELECT results are forwarded to deviceRegister and
	 * deviceTest.
	 */
	private static final int EXAMINE_SELECT = 2;			// выбираем обследование
	private static final int SETTINGS = 5;					// работает настройки
	private static final int DEVICE_REGISTER_CHECK = 6;		// проверка регистрации устройства
	private static final int DISPLAYER_EXAMINE = 7;			// работает окно обследования
	private static final int DEVICE_SELECT = 8;				// выбираем устройство: тип (БЛ/WiFi), серийник

	// Константы работы с аудио
	private static final int PATIENT_AUDIO_DLG = 0;
	private static final byte[] SALT = {0x00, 0x00, 0x00, 0x00,
		      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Patient of the exam being started; set before the audio dialog is shown and read again by
	 * its callbacks, so it must hold the right ID until the display is launched.
	 */
	private long patID;								// ID пациента для аудио примечания
	private RecordPatientAudioDlg cardDlgAudio = null;			// окно для аудио примечания
	private DeviceRegister deviceRegister = null;				// контроль регистрации устройства
	
	/**
	 * Kept as a field only so onActivityResult can forward the device selection result to the
	 * running test.
	 */
	private DeviceTest deviceTest = null;				// тест устройство

	private Helper bluetoothPermission = new Helper(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
				
		// One specific device model gets its own layout; every other model uses the common one.
		if(Build.MODEL.equals("MT0739D"))
            setContentView(R.layout.main_qoo);	// разметка главного окна программы - если это КУПОЛ qoo
		else
            setContentView(R.layout.main);		// разметка главного окна программы - все остальные

        // The device test button is hidden outside the full version.
        if (!ProgramSettings.fullVersion()) {
            Button buttonDeviceTest = findViewById(R.id.buttonDeviceTest);
            if (buttonDeviceTest != null)
                buttonDeviceTest.setVisibility(View.GONE);
        }
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
            toolbar.setTitle(ProgramSettings.getAppTitle());
            toolbar.setLogo(ProgramSettings.getAppIcon());
            toolbar.setNavigationIcon(null);
            toolbar.setOnClickListener(view -> {
                Intent intent = new Intent(EasyECGActivity.this, AboutActivity.class);
                startActivity(intent);
            });
        }
        
		// Stops the title-bar progress indicator.
		setWaitScreen(false);

		// Инициализируем настройки конрольной панели
        ControlPanelSettings.read();

        // Инициализируем настройки отсылки заключения
        SendSettings.read();

		// Инициализируем настройки по умолчанию
		ProgramSettings.setDefaultFullSettings();

		// Must be created before processIntent runs, because processEntry calls canProcess, which
		// skips the registration check entirely while deviceRegister is null.
		deviceRegister = new DeviceRegister(this);

        VendorSettings.INSTANCE.updateVendorDefaultSettings();

        processIntent(getIntent());

	}

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the "last exam" button only when the remembered exam ID is positive and the exam
        // still exists in the database; the spacer view takes its place when the button is hidden,
        // so the layout keeps its spacing.
        McExamine exam = null;
        long examID = NativeDisplayerActivity.getLastOpenExamineID();
        Button button = findViewById(R.id.buttonShowLastExam);
        if (button != null)
        {
            if (examID > 0)
                exam = Database.readExam(this, examID);
            boolean examExists = exam != null;
            button.setVisibility(examExists ? View.VISIBLE : View.GONE);
            View view = findViewById(R.id.buttonShowLastExamSpace);
            if (view != null)
                view.setVisibility(examExists ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();
        if (i == android.R.id.home)
        {
            startActivity(new Intent(EasyECGActivity.this, AboutActivity.class));
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }    

    @Override
	public void onBackPressed()
	{
		// Lite version behaves as usual; the full version swallows Back when this app is the
		// preferred home screen, so the launcher cannot be closed that way.
		if(!ProgramSettings.fullVersion()){
			super.onBackPressed();
			return;
		}
		if(isMyAppLauncherDefault())
			return;
		super.onBackPressed();
	}

    /**
     * Asks the package manager for preferred HOME activities, restricted to this package; a
     * non-empty result means this app has been chosen as the default launcher.
     */
    public boolean isMyAppLauncherDefault() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();

        // You can use name of your package here as third argument
        packageManager.getPreferredActivities(filters, activities, myPackageName);

        return !activities.isEmpty();
    }

    @Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

        processIntent(intent);
	}          
	
	/**
	 * Short-circuit order: a notification payload is examined only when the intent did not carry
	 * patient data that was processed.
	 */
	private boolean processIntent(Intent intent)
	{
		return processEntry(intent) || processFCMNotification(intent);
	}

    /**
     * An intent counts as a notification when its extras hold "interpretation" or "response"; the
     * handler gets DISPLAYER_EXAMINE, the code onActivityResult checks for the DirectOpenExam
     * flag.
     */
    private boolean processFCMNotification(Intent intent)
    {
        if (intent == null)
            return false;

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            Object interp = bundle.get("interpretation");
            Object response = bundle.get("response");

            if (interp != null || response != null)
            {
                FCMReceiverAction fcm = new FCMReceiverAction(this, DISPLAYER_EXAMINE);
                fcm.handle(bundle);
                return true;
            }
        }

        return false;
    }

    /**
     * Creates or updates patients described by intent extras and returns true when at least one
     * patient code was read. Nothing is imported if the device is not registered.
     */
    private boolean processEntry(Intent intent)
    {
        if (canProcess(true) != PROCESS_OK)
            return false;
        
        if (intent == null)
            return false;
        
        boolean patientExists;
        // Without "PATIENTS" a single patient is read from unsuffixed keys; with it, keys get a
        // suffix per patient, e.g. PATIENTS = 2 reads PATIENT_CODE_N1 and PATIENT_CODE_N2.
        int count = intent.getIntExtra("PATIENTS", -1);
        boolean manyPatients = false;
        if (count != -1)
            manyPatients = true;

        boolean gotPatients = false;
        McPatient patientStartMonitor = null;
        
        for (int ii = 0; ii < (manyPatients ? count : 1); ++ii)
        {
            String suffix = manyPatients ? "_N" + (ii + 1) : "";

            String pCode = intent.getStringExtra("PATIENT_CODE" + suffix);

            // A missing or blank code ends the whole import with false; patients already saved in
            // earlier iterations stay saved, but no monitoring is started.
            if (pCode == null)
                return false;

            if (pCode.trim().isEmpty())
                return false;
            
            gotPatients = true;

            // ищем пациента в базе по коду
            McPatient patientForSearch = new McPatient();
            patientForSearch.setCode(pCode);
            // Looks the patient up by code; when found, the first match is updated, otherwise a
            // new record is added below.
            List<McPatient> patients = Database.readPatients(this, patientForSearch, null);
            patientExists = patients != null && !patients.isEmpty();
            McPatient patient;
            if (patientExists)
                patient = patients.get(0);		// такой пациент уже есть
            else
                patient = new McPatient();

            patient.setCode(pCode);

            String val = null;
            
            val = intent.getStringExtra("PATIENT_LNAME" + suffix);
            // Only extras that are present overwrite fields, so an update keeps existing values
            // for anything not sent.
            if (val != null)
                patient.setLastName(val);
            val = intent.getStringExtra("PATIENT_MNAME" + suffix);
            if (val != null)
                patient.setMiddleName(val);
            val = intent.getStringExtra("PATIENT_FNAME" + suffix);
            if (val != null)
                patient.setFirstName(val);
            val = intent.getStringExtra("PATIENT_COMMENT" + suffix);
            if (val != null)
                patient.setNotes(val);

            // дату рождения
            int d = intent.getIntExtra("PATIENT_BIRTH_DATE_DAY" + suffix, -1);
            int m = intent.getIntExtra("PATIENT_BIRTH_DATE_MONTH" + suffix, -1);
            int y = intent.getIntExtra("PATIENT_BIRTH_DATE_YEAR" + suffix, -1);
            // The date is set only when all three parts are given; the month is passed to Calendar
            // unchanged, so it is read as zero-based (0 is January), and the time is cleared to
            // midnight.
            if (d != -1 && m != -1 && y != -1)
            {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, d);
                cal.set(Calendar.MONTH, m);
                cal.set(Calendar.YEAR, y);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                patient.setBirthDate(cal.getTime());
            }

            // пол
            int sex = intent.getIntExtra("PATIENT_SEX" + suffix, -1);
            if (sex != -1)
                patient.setSex(sex);
        
            if (patientExists)
                Database.updatePatient(this, patient);
            else
                Database.addPatient(this, patient);

            boolean start = intent.getBooleanExtra("START_MONITOR" + suffix, false);

            // When several patients ask for monitoring, the last one in the loop wins.
            if (start)
            {
                patientStartMonitor = patient;
            }
        }
          
        // The exam is not started while the screen is off.
        if (patientStartMonitor != null && !ApplicationAtes.isScreenOff())
            this.startNewExam(patientStartMonitor.getID());

        return gotPatients;
    }
	
	public void onButtonNewExam(View view)
	{
		if (canProcess(true) != PROCESS_OK)
			return;

		// In single-patient mode the configured patient is used directly; -1 means none is
		// configured yet.
		if (ProgramSettings.isSinglePatientMode())
		{
			long singlePatientID = ProgramSettings.getSinglePatientID();
			if (singlePatientID == -1)
            {
                Toast.makeText(getApplicationContext(), R.string.single_mode_no_patient, Toast.LENGTH_SHORT).show();
				return;
            }

			startNewExam(singlePatientID);
		}
		else
        {
            // With audio notes enabled, an anonymous patient is created instead of choosing one;
            // it is added first to get its ID, then its code becomes program ID plus that ID, e.g.
            // program ID "A" and new ID 42 give code "A42".
            if (SendSettings.isAudioPatientEnabled())
            {
                McPatient patient = new McPatient();
                patient.setCode(ProgramSettings.getProgramID());
                // here we add patient and then set Code
                Database.addPatient(this, patient);
                patID = patient.getID();
                patient.setCode(ProgramSettings.getProgramID() + patID);
                Database.updatePatient(this, patient);
                // patID is read again after the update, then startNewExam shows the audio dialog
                // for this patient.
                patID = patient.getID();
                startNewExam(patID);
            }
            else
            {
            	startActivityForResult(new Intent(this, PatientListActivity.class), PATIENT_SELECT);
            }
        }
	}

	public void onButtonLastExam(View view)
	{
		if (canProcess(true) != PROCESS_OK)
			return;

        // Re-reads the exam so that a removed exam is silently ignored instead of being opened.
        long examID = NativeDisplayerActivity.getLastOpenExamineID();
        if (examID > 0)
        {
            McExamine exam = Database.readExam(this, examID);
            if (exam == null)
                return;
            openExam(examID);
        }

	}

	public void onButtonDeviceTest(View view)
	{
		if (canProcess(true) != PROCESS_OK)
			return;

		testDevice();
	}

    private void openExam(long examID)
    {
        Intent intentNew = new Intent(this, NativeDisplayerActivity.class);
        intentNew.putExtra("run mode", NativeDisplayerActivity.RUN_MODE_OPEN_EXAM);
        intentNew.putExtra("examine ID", examID);
        startActivityForResult(intentNew, DISPLAYER_EXAMINE);
    }

	private void testDevice()
	{
        // Each press builds a new test whose constructor immediately begins device selection.
        deviceTest = null;
		deviceTest = new DeviceTest(this);
	}
	
	public void onButtonSettings(View view)
	{
		// The full version skips the registration check for settings; the lite version requires
		// it.
		if (canProcess(!ProgramSettings.fullVersion()) != PROCESS_OK)
			return;
        
 		// Secret settings are turned off before entering and again on return in onActivityResult.
 		ProgramSettings.setSecretMode(false);		// ставим обычный режим, в котором секретные настройки недоступны

        // Settings open only after Bluetooth permission is granted; a refusal leaves the user on
        // this screen.
        bluetoothPermission.checkPermissions(Helper.PERMISSION_BLUETOOTH, (Boolean granted) -> {
            if (granted)
            {
                Intent settingsIntent = new Intent(this, FragmentSettingsActivity.class);
                startActivityForResult(settingsIntent, SETTINGS);
            }
            return Unit.INSTANCE;
        });
	}

	public void onButtonExamList(View view)
	{
        if (canProcess(true) != PROCESS_OK)
            return;
        
		startActivityForResult(new Intent(this, ExamListActivity.class), EXAMINE_SELECT);
	}

	/**
	 * Диалог аудио примечания к пациенту
	 */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
       // showDialog reuses the dialog created once in onCreateDialog, so the current patient ID
       // has to be pushed into it each time it is shown.
       switch (id)
       {
           case PATIENT_AUDIO_DLG:
               cardDlgAudio.setPatientID(patID);
               break;
           default:
           	break;
       }
    }
	
	/**
	 * Диалог аудио примечания к пациенту
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dlg = null;
	    switch (id) {
	    case PATIENT_AUDIO_DLG:
	    	// Created on the first showDialog call; this activity serves as the OK/Cancel
	    	// listener, and its callbacks launch the display.
	    	cardDlgAudio = new RecordPatientAudioDlg(patID, this, this);
	    	dlg = cardDlgAudio.createDlg(id, ProgramSettings.isSinglePatientMode());
	        break;
	    default:
        	break;
	    }
	    return dlg;
	}
	

	/** receive catch from sub-window **/
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		if (requestCode == SETTINGS)	// возврат из настроек
		{
            ProgramSettings.setSecretMode(false);	// снимаем режим секретных настроек
	    }
		
        if (resultCode == Activity.RESULT_OK && requestCode == PATIENT_SELECT)
        {
            // Takes the last selected patient; an empty selection gives 0, which startNewExam
            // rejects.
            long[] patients = intent.getLongArrayExtra("selectedPatients");
            long selectedPatient = 0;
            if (patients.length > 0)
                selectedPatient = patients[patients.length - 1];
            patID = selectedPatient;
            startNewExam(patID);
        }
        
        if (resultCode == Activity.RESULT_OK && requestCode == EXAMINE_SELECT)
        {
            // Takes the first selected exam; 0 from an empty selection opens nothing.
            long[] exams = intent.getLongArrayExtra("selectedExams");
            long selectedExam = 0;
            if (exams.length > 0)
                selectedExam = exams[0];
            if (selectedExam > 0)
                openExam(selectedExam);
        }
        
        if (resultCode == Activity.RESULT_OK && requestCode == DISPLAYER_EXAMINE)
        {
            // After the display closes, the exam list opens when the display reports a direct open
            // from a notification.
            boolean isFCMDirectOpenExam = intent.getBooleanExtra("DirectOpenExam", false);
            if (isFCMDirectOpenExam)
                onButtonExamList(null);
        }
        
        if(requestCode == DEVICE_REGISTER_CHECK && deviceRegister != null)
			deviceRegister.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode == DEVICE_SELECT && deviceTest != null)
        	deviceTest.onActivityResult(requestCode, resultCode, intent);
        
        // Called last, after every request code has been handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }	
    
    /**
     * Обработка нажатий кнопок диалога аудио примечания
     **/
	@Override
    public void OKCancelClicked(boolean canceled)
    {
    	// Cancel leaves the user on the main screen; any other dialog button also opens the
    	// display.
    	if (! canceled)
            startDisplayActivity(patID);
    }
	@Override
	public void OKOtherClicked(int whichButton, Object object)
	{
        startDisplayActivity(patID);
	}
	
	// команды перехода в другие режимы
	private static final int PROCESS_OK = 0;			// продолжения работы
	private static final int PROCESS_NOT_LICENSE = 1;	// нет лицензии
	private static final int PROCESS_NOT_BILLING = 2;	// нет связи с биллингом
	private static final int PROCESS_NOT_REGISTER = 3;	// нет регистрации в сервере Атес
	/**
	 * Only the registration check can fail here; when needRegistration is false, or no
	 * deviceRegister exists, the result is always PROCESS_OK.
	 */
	private int canProcess(boolean needRegistration)
	{
        int result = PROCESS_OK;
    
		// устройство не зарегистрировано
        if (deviceRegister != null && needRegistration)
        {
            deviceRegister.doCheck();
            if (!deviceRegister.isRegistered())
                return PROCESS_NOT_REGISTER;
        }
		
		return result;
	}
	
	/**
	 * Запуск нового сеанса для пациента
	 */
	private void startNewExam(long patID)
    {
		// Non-positive IDs are ignored, which covers the 0 produced by an empty patient selection.
		if(patID <= 0)
			return;
		
        // Stored before the lookup so the audio dialog and its callbacks use this patient.
        this.patID = patID;
		
        {
        	McPatient patient = Database.readPatient(this, patID);
            if (patient == null)
            {
                Toast.makeText(getApplicationContext(), R.string.single_mode_no_patient, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (SendSettings.isAudioPatientEnabled())
            showDialog(PATIENT_AUDIO_DLG);
        else
            startDisplayActivity(patID);
    }
	
	private void startDisplayActivity(long patID)
	{
        // The display receives the new-exam mode and the patient; its result comes back under
        // DISPLAYER_EXAMINE.
        Intent intentNew = new Intent(this, NativeDisplayerActivity.class);
        intentNew.putExtra("run mode", NativeDisplayerActivity.RUN_MODE_NEW_EXAM);
        intentNew.putExtra("patient ID", patID);
        startActivityForResult(intentNew, DISPLAYER_EXAMINE);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Re-reads the control panel and report-sending settings whenever any preference changes.
		ControlPanelSettings.read();
        // Инициализируем настройки отсылки заключения
        SendSettings.read();
	}

	protected void setWaitScreen(boolean setOn)
	{
		setProgressBarIndeterminateVisibility(setOn);
	}

	public static void doOpen(Activity activity)
	{
		activity.startActivity(new Intent(activity, EasyECGActivity.class));
	}
	
	/**
     * Обработчик для отложенного выполнения задач
     */
    private static final int MESSAGE_ALLOW = 1;
	/**
	 * Used by DeviceTest to delay the battery query after a device is connected.
	 */
	private final WeekReferenceHandler<EasyECGActivity> handlerTimer = new WeekReferenceHandler<>(this);
	
	/**
	 * Runs a one-off device check: selects a device, then reports the battery level in a dialog.
	 * The result of device selection reaches it through the outer onActivityResult.
	 */
	private class DeviceTest
	{
		private Activity context = null;
		private AlertDialog.Builder warningDlg = null;
		private ProgressDialog progDialog = null;
		private JniSigDevice jniSigDevice = null;
		
		DeviceTest(Activity con)
		{
			context = con;
			doAcquisition(false);
		}

		private void doAcquisition(boolean doBlueTooth)
		{
			warningDlg = new AlertDialog.Builder(context);
			warningDlg.setTitle(R.string.device_test_title);
			warningDlg.setPositiveButton(R.string.ok, (d, w) ->
			{ d.dismiss(); });
			
			// In demo mode no real device is chosen: a successful selection is simulated by
			// calling onActivityResult directly, with a null intent.
			if (AcqSettings.isDemo())
			{
				onActivityResult(DEVICE_SELECT, Activity.RESULT_OK, null);
			}
			else if (!doBlueTooth)
				deviceSelect();
		}

		private void deviceSelect() 
		{ 
			SigDeviceHi.deviceSelect(context, DEVICE_SELECT);
		}
		
		/**
		 * Battery percentage below which a low-charge warning is appended.
		 */
		static final int DEVICE_BATTERY_LOW_LEVEL = 30; 		// %
		
		private void stopAcqusition()
		{
			SigDevice device = SigDeviceHi.getInstance();
			if(device != null)
				device.stop();
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent resultsIntent)
		{
			if(requestCode == DEVICE_SELECT)
			{
				// A successful connection starts the battery check; any other result shows a toast
				// and the error dialog.
				if(resultCode == Activity.RESULT_OK)
				{
					Logging.d(getClass().getName(), "Connecting to Device: Connected");
					showBatteryDialog();
				}
				else
				{
					Logging.e(getClass().getName(), "Connecting to Device: ERROR Connect");
					Toast.makeText(ApplicationAtes.getAppContext(), R.string.device_not_ready, Toast.LENGTH_SHORT).show();
                    warningDlg.setMessage(R.string.device_test_error);
                    warningDlg.show();
				}
			}
		}
		
		private void showBatteryDialog()
		{
			// The progress dialog stays up until the delayed runnable runs about one second later.
			progDialog = ProgressDialog.show(
                    context, "", getResources().getString(R.string.device_battery_level_progress), true);
			
			jniSigDevice = new JniSigDevice();
        	
			handlerTimer.postDelayed(showBatteryDialogRunnable, 1000);
		}
		
		private final Runnable showBatteryDialogRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					short battLevel = -1;
					// The level stays -1 when the device cannot be initialised or battery checking
					// is disabled, and then only the plain success text is shown.
					boolean enabled = jniSigDevice.init() && jniSigDevice.isBatteryCheckEnabled();
					if(enabled)
						battLevel = jniSigDevice.getBatteryLevel();
					if(battLevel >= 0)
					{
						StringBuffer msg = new StringBuffer();
						msg.append(getResources().getString(R.string.device_test_ok)).append(" ");
						msg.append(getResources().getString(R.string.device_battery_level)).append(" ");
						msg.append(battLevel);
						msg.append(getResources().getString(R.string.percent));
						
						// For example a level of 25 gives the success text with "25" and the
						// percent sign, followed by a blank line and the low-battery warning.
						if(battLevel < DEVICE_BATTERY_LOW_LEVEL)
						{	String lineSeparator = System.getProperty("line.separator");
							msg.append(lineSeparator).append(lineSeparator);
							msg.append(getResources().getString(R.string.device_battery_low_level));
						}
						
						warningDlg.setMessage(msg.toString());
                    }
					else warningDlg.setMessage(R.string.device_test_ok);
					
					// Releases the native device and stops acquisition before the result dialog
					// appears.
					jniSigDevice.done();
					
					stopAcqusition();
					progDialog.dismiss();
					warningDlg.show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};

	}
}
