/*
 * At application start, before any activity is created, stores the application context in
 * AppUtility and calls ScreenManager.getSharedInstance() once, ignoring its result.
 */
package com.dalbelia.prontotour;

import android.app.Application;
import android.content.Context;

import com.dorsabex.utility.AppUtility;

public class ProntoApplication extends Application
{
	@Override
	public void onCreate() 
    {
        Context context = getApplicationContext();
        AppUtility.setAppContext(context);
        
        ScreenManager.getSharedInstance();
    }
}
