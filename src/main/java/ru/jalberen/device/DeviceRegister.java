/*
 * Registers the current device type with a server through a dialog that asks for two
 * four-character IDs. doCheck decides whether registration is needed; if so, it clears the stored
 * flag and shows the dialog on the UI thread. The login button sends the IDs together with program
 * and Android identifiers through HTTPProgressActivityHelper. onResponse parses the JSON reply,
 * stores the registered state on success and shows a toast. The checking and checkResult flags are
 * shared by all paths, and isRegistered is true only when no check is pending and the last one
 * succeeded.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import ru.jalberen.ECG.R;
import ru.jalberen.http.HTTPProgressActivityHelper;
import ru.jalberen.http.HTTPUtils;
import ru.jalberen.http.OnHTTPResult;
import ru.jalberen.http.Pair;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.NetworkUtil;

public class DeviceRegister implements OnHTTPResult {
	private Activity activity = null;
	/**
	 * True while a dialog or request is pending; doCheck ignores calls while it is set.
	 */
	private boolean checking = false;
	private boolean checkResult = false;
	private Button btnLogin = null;
	private Button btnCancel = null;
	private EditText txtUD1 = null;
	private EditText txtUD2 = null;
	/**
	 * Combined IDs in the form first-second, stored as the registered value when the server
	 * accepts.
	 */
	private String uuid = null;
	private HTTPProgressActivityHelper helper = null;

//=====================================================
	public DeviceRegister(Activity a) {
		setActivity(a);
	}
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

//=====================================================
	public void doCheck(){
		// When registration is disabled, not needed or already done for this type, the result is
		// success at once and no dialog appears.
		if (checking) return;
		if (ProgramSettings.deviceRegisterEnabled()
				&& SigDeviceHi.isNeedRegistrationCurrent()
				&& !ProgramSettings.isDeviceRegistered(SigDeviceHi.getDeviceType())){
			checking = true;
			activity.runOnUiThread(checkThread);
		}else{
			checking = false;
			checkResult = true;			
		}
	}
	/**
	 * Marks the device type unregistered before asking, so a cancelled dialog leaves it
	 * unregistered; checking is briefly false because it is passed as the registered value.
	 */
	Runnable checkThread = new Runnable(){

		@Override
		public void run() {
			checking = false;
			ProgramSettings.setDeviceRegistered("", SigDeviceHi.getDeviceType(), checking);
			checking = true;
			setWaitScreen(true);
			showRegisterDlg();
		}
		
	};
	public boolean isRegistered(){
		return checking==false && checkResult;
	}	
//	=====================================================	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
	}
	
	private HTTPProgressActivityHelper getHelper(){
		if(helper==null){
			helper = new HTTPProgressActivityHelper(activity,this);
		}
		return helper;
	}
	/**
	 * Only url and tuples are used; the request is always sent with the http flag true and no data
	 * object.
	 */
	public void doRequest(String url,boolean http,ArrayList<String>tuples, Object data){
		getHelper();
		helper.doRequest(url,true,tuples,null,
				R.string.pref_server_registration_title,R.string.pref_server_registration);
	}

	@Override
	public void onResponse(String data, boolean error) {
		String body = null;
		ArrayList<Pair> list = null;
		if(data!=null) {
			body = HTTPUtils.getBodyText(data);
			Logging.d("body", body);
			list = HTTPUtils.parseJSON(body, "device-parameters");
			// A reply that reaches parsing replaces the incoming error flag.
			error = list==null || list.isEmpty();
			// Cleared so that only error-status can supply the message from here on.
			if(!error) body = null;
		}
		if(!error){
			checkResult = false;
			for (Pair pair: list){
				String s = pair.getValueString();
				if (pair.getKey().equals("audio-device-registration-result")){
					try{
						int res = Integer.parseInt(s);
						checkResult = (res>0);
					}catch (NumberFormatException e){
						checkResult = false;
					}
				}else if (pair.getKey().equals("error-status")) {
					body = s;
				}
			}
			error = !checkResult;
		}
		if(error){
			// On a parse failure the raw body text becomes the error message
			data = HTTPUtils.getErrorStr(body);
		}else{
			ProgramSettings.setDeviceRegistered(uuid, SigDeviceHi.getDeviceType(), true);
			if (!ProgramSettings.fullVersion()) {
				SigDeviceHi.setDeviceType(4);
			}
		}
		// On error the message follows a line break when present, as in error text, colon,
		// newline, server message.
		Toast.makeText(activity,error?
				activity.getResources().getString(R.string.pref_server_registration_error)+
				((data!=null)?":\n"+data:""):activity.getResources().getString(R.string.pref_server_registration_ok),
				Toast.LENGTH_LONG).show();
		// Clearing checking lets isRegistered report checkResult and lets doCheck run again.
		checking = false;
		setWaitScreen(false);
	}
	protected void setWaitScreen(boolean isWaitScreen){
		activity.setProgressBarIndeterminateVisibility(isWaitScreen);
	}

	private void showRegisterDlg(){
        final Dialog login = new Dialog(getActivity());

		login.setContentView(R.layout.audio_register_dialog);

        login.setTitle(R.string.pref_uuid_login_registration_title);
		btnLogin = (Button) login.findViewById(R.id.btnLogin);
		btnCancel = (Button) login.findViewById(R.id.btnCancel);
		this.txtUD1 = (EditText) login.findViewById(R.id.audio_reg_uuid1);
		this.txtUD2 = (EditText) login.findViewById(R.id.audio_reg_uuid2);
		btnLogin.setEnabled(false);
		// Each field is sized to fit five zero glyphs plus its padding.
		float px = this.txtUD1.getPaint().measureText("00000");
		this.txtUD1.setWidth(this.txtUD1.getPaddingLeft() + this.txtUD1.getPaddingRight() + (int) (px));
		px = this.txtUD2.getPaint().measureText("00000");
		this.txtUD2.setWidth(this.txtUD2.getPaddingLeft() + this.txtUD2.getPaddingRight() + (int) (px));
		this.txtUD1.addTextChangedListener(new OnIDChange(this.txtUD1));
		this.txtUD2.addTextChangedListener(new OnIDChange(this.txtUD2));
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.checkInetConnection(getActivity())){
					Common.showAlert(getActivity(),R.string.warning_title,R.string.sender_no_connection);
				} else if (txtUD1.getText().toString().trim().length()>0 &&
						txtUD2.getText().toString().trim().length()>0) {
					// Example: 1A2B and 3C4D give 1A2B-3C4D, which is sent as both regserver and
					// audiodeviceid.
					uuid = txtUD1.getText().toString().trim()+"-"+
							txtUD2.getText().toString().trim();
					// Entries alternate key, value, key, value.
					ArrayList<String> tuples = new ArrayList<String>();
					tuples.add("login");
					tuples.add("YOUR_LOGIN");
					tuples.add("password");
					tuples.add("YOUR_PASSWORD");
					tuples.add("serial");
					tuples.add(ProgramSettings.getProgramID());
					tuples.add("regserver");
					tuples.add(uuid);
					tuples.add("androiddeviceid");
					tuples.add(Settings.Secure.getString(getActivity().getContentResolver(),
							Settings.Secure.ANDROID_ID));
					tuples.add("audiodeviceid");
					tuples.add(uuid);
					tuples.add("devicetype");
					tuples.add(ProgramSettings.getRegistrationDevice(SigDeviceHi.getDeviceType()));
					login.dismiss();
					doRequest(HTTPUtils.getAudioDeviceRegURL(), true, tuples, null);
				}else{
					// Fields that trim to empty end the check as failed.
					checking = false;
					checkResult = false;
					setWaitScreen(false);
					Toast.makeText(getActivity(),R.string.pref_device_registration_uuid_empty,Toast.LENGTH_LONG).show();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checking = false;
				checkResult = false;
				setWaitScreen(false);
				login.dismiss();
			}
		});
		// Dismissing the dialog by back ends the check as failed, as Cancel does.
		login.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				checking = false;
				checkResult = false;
				setWaitScreen(false);
			}
		});
		login.show();
	}

	/**
	 * Enables login only when both fields hold exactly four characters, and moves focus to the
	 * second field once the first reaches four.
	 */
	private class OnIDChange implements TextWatcher {
		EditText source = null;
		public OnIDChange(EditText source) {
			this.source = source;
		}
		@Override
		public void afterTextChanged(Editable s) {
			boolean ud1Caption = txtUD1.getText().toString().length()==4;
			boolean ud2Caption = txtUD2.getText().toString().length()==4;
			if (source==txtUD1 && ud1Caption)
				txtUD2.requestFocus();
			btnLogin.setEnabled(ud1Caption && ud2Caption);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// not implements
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// not implements
		}
	}

}
