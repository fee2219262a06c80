/*
 * Screen locked to portrait whatever the tablet flag says. On every start it registers itself with
 * ScreenManager, shows a fixed warning alert through ScreenManager.showAlert and starts
 * LoginService.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;

import com.dalbelia.prontotour.service.LoginService;

public class PleaseUpdateActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_please_update);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_please_update, menu);
		return true;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		
		// The alert is raised on every start, so coming back to this screen shows it again.
		ScreenManager.showAlert(this, "Uyarı", "Yeni bir sürüm var! LŸtfen uygulamayı Google Play'den güncelleyiniz.");
		
		// LoginService starts on the first start too, unlike MenuActivity, which skips it then.
		Intent intent = new Intent(this, LoginService.class);
		startService(intent);
	}

}
