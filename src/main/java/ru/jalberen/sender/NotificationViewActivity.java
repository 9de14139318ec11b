/*
 * Shows a notification's text and error detail, passed as the intent extras "text" and
 * "detail_error", joined by a newline; a missing extra appears as the word "null".
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.jalberen.ECG.R;

public class NotificationViewActivity extends Activity {
	
	private TextView txttext;
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationview);
		Intent intent = getIntent();
		text = intent.getStringExtra("text") + "\n" + intent.getStringExtra("detail_error");
		txttext = (TextView) findViewById(R.id.ntext);
		txttext.setText(text);
	}
}
