/*
 * Runs a one-shot device connection test when the screen is created. In demo mode it skips device
 * selection and calls its own result handler with RESULT_OK. Otherwise it asks SigDeviceHi for
 * device selection under DEVICE_SELECT. The result handler shows an alert with the outcome, and
 * its OK button closes the screen.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.utils.Logging;

public class DeviceTestActivity extends AppCompatActivity {
	/**
	 * Request code given to SigDeviceHi.deviceSelect and matched in onActivityResult; demo mode
	 * passes it in directly.
	 */
	private final static int DEVICE_SELECT = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_test);
		// reConnect is false here, so outside demo mode this opens device selection.
		doAcquisition(false);
	}

	private void doAcquisition(boolean reConnect) {

		// Запускаем подключение к устройству либо переподключение
		if (AcqSettings.isDemo())
		{
			// The handler never reads the Intent, so a null one is fine, and demo mode always
			// reports success.
			onActivityResult(DEVICE_SELECT, Activity.RESULT_OK, null);
		} else {
			// Only a first attempt opens selection; with reConnect true this branch does nothing.
			if (!reConnect && !AcqSettings.isDemo())
				deviceSelect();
		}
	}

	// Вывод диалога выбора устройства
	private void deviceSelect() {
		SigDeviceHi.deviceSelect(this, DEVICE_SELECT);
	}

	private void stopAcqusition() {
		SigDeviceHi.getInstance().stop();
	}

	// обработчик результатов исполнения диалогов
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == DEVICE_SELECT)
		{
			AlertDialog.Builder deviceTestAlert = new AlertDialog.Builder(DeviceTestActivity.this);
			deviceTestAlert.setTitle(R.string.device_test_title);
			if (resultCode == Activity.RESULT_OK)
			{
				// Попробовали соединиться с устройством
				Logging.d(getClass().getName(), "Connecting to Device: Connected");
				deviceTestAlert.setMessage(R.string.device_test_ok);
				stopAcqusition();
			} else
			{
				// Попытка соединения не удалась
				Logging.e(getClass().getName(), "Connecting to Device: ERROR Connect");
				Toast.makeText(ApplicationAtes.getAppContext(), R.string.device_not_ready, Toast.LENGTH_SHORT).show();
				deviceTestAlert.setMessage(R.string.device_test_error);
			}
			deviceTestAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// RESULT_OK is returned for both success and failure; the outcome is shown
					// only in the dialog text.
					setResult(RESULT_OK);
					finish();
				}
			});
			deviceTestAlert.show();
		}
	}
}
