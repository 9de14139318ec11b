/*
 * Shows the about screen: a picture that opens the developer site, a link that opens the privacy
 * policy and a version line that opens the store page, all routed through the single onClick
 * handler by view id. When the layout has a toolbar, it replaces the hidden action bar and closes
 * the screen when tapped.
 */
package ru.jalberen.main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.jalberen.ECG.R;
import ru.jalberen.settings.ProgramSettings;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
        setContentView(R.layout.about); // разметка

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
            toolbar.setTitle(ProgramSettings.getAppTitle());
            toolbar.setLogo(ProgramSettings.getAppIcon());
            toolbar.setOnClickListener(v -> {
                finish();
            });
        }

        //--- отображаем картинку
		((ImageView)findViewById(R.id.about_image)).setOnClickListener(this);
        
        //--- отображаем текст ссылки на политику
        TextView text = findViewById(R.id.about_policy);
        text.setOnClickListener(this);
        // The empty href only makes the caption render as a link; the actual navigation is done in
        // onClick, not by the anchor.
        text.setText(Html.fromHtml("<a href=\"\">" + getResources().getString(R.string.policy_caption) + "</a>"));
        
        //--- отображаем версию программы
        String strVersion;
        text = findViewById(R.id.about_version);
        text.setOnClickListener(this);
    	// This fallback text stays on screen if the package lookup below throws.
    	text.setText(R.string.app_name_lite);
    	try {
    		PackageInfo pi  = getPackageManager().getPackageInfo(getPackageName(), 0);
    		ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
    		
			// Builds two lines: the application label, then the version caption followed by ": "
			// and versionName.
			strVersion = getPackageManager().getApplicationLabel(ai) + 
						System.getProperty("line.separator") + 
						getResources().getString(R.string.version) + ": " + pi.versionName;
						
			text.setText(strVersion);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{
		Intent intent;
		switch (view.getId())
		{
			case R.id.about_image:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(ProgramSettings.getDeveloperURL()));
				startActivity(intent);
				break;
        
			case R.id.about_policy:
				intent = new Intent(Intent.ACTION_VIEW);
				// The Micto build takes precedence; otherwise the full or lite policy address is
				// chosen by the version flag.
				if(ProgramSettings.isMictoVersion())
					intent.setData(Uri.parse(getResources().getString(R.string.micto_policy_url_full)));
				else
					intent.setData(Uri.parse(ProgramSettings.fullVersion() ? getResources().getString(R.string.policy_url_full) : 
	    						getResources().getString(R.string.policy_url_lite)));
				startActivity(intent);
				break;
            
			case R.id.about_version:
				// The store page is keyed by this package name, so it points at the build that is
				// actually installed.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
				startActivity(intent);
				break;
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();
        // Other items return false without passing to super, so they stay unhandled here.
        if (i == android.R.id.home)
        {
            finish();
            return true;
        }
        else
            return false;
    }    
}
