/*
 * Logs in to the ticket web service on a background thread each time the service is started, at
 * most once per 15-minute window. onStartCommand loads the saved config and then starts a job that
 * checks lastCallDt under a lock on the service. When a login is due, the job copies the returned
 * parameters and the passenger and class lists into the shared DataManager, saves them, and
 * compares the server version with the app version to set the update flag on ScreenManager. A
 * failed or empty login clears lastCallDt, so the next start tries again.
 */
package com.dalbelia.prontotour.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.LoginResultItem;
import com.dalbelia.prontotour.webservice.ticket.TicketWebService;
import com.dorsabex.utility.AppUtility;

import java.util.Date;

public class LoginService extends Service {
	
	Date lastCallDt;
	boolean relogin;
	
	//	15 mins in milliseconds
	static long expireTicks = 15 * 60 * 1000;	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	  public void onCreate() {
	    super.onCreate();	    
	    AppUtility.setAppContext(this);	    
	    lastCallDt = null;
	    relogin = true;
	}
	
	@Override
	   public int onStartCommand(Intent intent, int flags, int startId) {
	    super.onStartCommand(intent, flags, startId);
	    DataManager dm = DataManager.getSharedInstance();
	    dm.readConfigData(this);
	    
	    Runnable loginJob = new Runnable() {
			@Override
			public void run() {		
			// One login job at a time: a second start waits, then finds the login just made.
			synchronized (LoginService.this) {
			if(lastCallDt != null){
				Date dtNow = new Date();
				long diffTicks = dtNow.getTime() - lastCallDt.getTime();
				// No login is made inside the window: a start 10 minutes after the last call skips
				// it, while one at 16 minutes logs in and restarts the window.
				if(expireTicks > diffTicks){
					relogin = false;
				}
				else{
					relogin = true;
					lastCallDt = dtNow;
				}
			}
			else{
				lastCallDt = new Date();
				relogin = true;
			}
			
			if(relogin){			
			DataManager dm = DataManager.getSharedInstance();
			TicketWebService wService = new TicketWebService();
			try {
				LoginResultItem item = wService.login();
				if(item != null){		
				dm.globalParamaters = item.globalParameters;
				dm.setPassengerList(item.passengerTypes);
				dm.setTicketClassList(item.classTypes);
				dm.setDefaultTicketClassType(item.defaultClassTypes);
				dm.saveConfigData(LoginService.this);
				if(item.wsVersion != null){
					
					int version = ScreenManager.getAppVersion(LoginService.this);
					// The server version is floored before the comparison, so "3.7" counts as 3. A
					// non-numeric value throws, is caught below and clears lastCallDt.
					float f = Float.parseFloat(item.wsVersion);
					int wsVersion = (int)Math.floor(f);
				    if(wsVersion != version){
				    	ScreenManager.getSharedInstance().setNeedsToShowUpdate(true);
				    	ScreenManager.getSharedInstance().NotifyUpdate();
				    }else{
				    	ScreenManager.getSharedInstance().setNeedsToShowUpdate(false);
				    }
				}				
				}
				else{
					lastCallDt = null;
				}
				
			} catch (Exception e) {
				lastCallDt = null;
			}			
			}
			}
		}			
		};
			
		new Thread(loginJob).start();
		return START_STICKY;
	}	
	
}
