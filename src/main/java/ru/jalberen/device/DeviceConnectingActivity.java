/*
 * Shows a connecting screen with a progress indicator and finishes itself with RESULT_OK as soon
 * as it starts, or with RESULT_CANCELED if the close button is pressed first.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ru.jalberen.ECG.R;

public class DeviceConnectingActivity extends Activity {
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String DEVICE_NAME	= "device_name";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_connecting);

		// Default result, so leaving by back reports cancellation.
		setResult(Activity.RESULT_CANCELED);

		Button button = (Button)findViewById(R.id.button_close);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				connectResult(false);				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.connecting_to_usb_device);
		// Reports success on every start; no connection work happens here.
		connectResult(true);
	}
	
	/**
	 * Hides the progress indicator, sets OK with an empty intent or CANCELED, and finishes.
	 */
	protected void connectResult(boolean res){
		setProgressBarIndeterminateVisibility(false);
		if(res){
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
		}
			
		else{
			setResult(Activity.RESULT_CANCELED);
		}
        finish();		
	}
}
