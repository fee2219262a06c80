/*
 * Screen navigation and alert helpers for the app. A lazily created single instance maps integer
 * screen codes to activity intents, starts them from the calling activity, and records the last
 * code and activity it used. While the pending-update flag is set, every LoadActivity call opens
 * the update screen instead. NotifyUpdate posts that screen to the UI thread of the recorded
 * activity unless it is already current. setCurrentActivity, setNeedsToShowUpdate and NotifyUpdate
 * lock on the shared instance rather than on this, so getSharedInstance must have run before them.
 */
package com.dalbelia.prontotour;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.fragments.AlertDialogFragment;

public class ScreenManager {

	private static ScreenManager sharedManager=null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * null check itself takes no lock.
	 */
	public static ScreenManager getSharedInstance()
	{
		if(sharedManager==null)
		{
			sharedManager=new ScreenManager();
		}	
		return sharedManager;
	}
	/**
	 * Screen codes are only compared with == in CreateActivityIntent. Codes without a branch
	 * there, such as AdvantageDetailActivity and PleaseUpdateActivity, produce a null intent.
	 */
	public static final int TicketSearchActivity=1;
	public static final int TicketSearchResultActivity=2;
	public static final int TicketSearchResultWebActivity=3;
	
	public static final int TourSearchActivity=11;
	public static final int TourSearchResultActivity=12;
	public static final int TourSearchResultWebActivity=13;
	

	public static final int AdvantageViewActivity=21;
	public static final int AdvantageDetailActivity=22;

	public static final int MenuActivity=999;

	public static final int MemberWebActivity=201;

	public static final int AirportAutoCompleteActivity=101;
	public static final int TourAutoCompleteActivity=102;
	
	public static final int TicketPassengerActivity=103;
	
	public static final int TicketFilterActivity=1001;
	
	public static final int PleaseUpdateActivity=4000;

	/**
	 * These are not the platform's Activity.RESULT_OK (-1), so compare them only with codes set
	 * from these constants.
	 */
	public static final int RESULT_OK=1;
	public static final int RESULT_CANCELED=0;
	
	/**
	 * The last code passed to LoadActivity, or PleaseUpdateActivity once the update screen is
	 * launched. NotifyUpdate reads it so the update screen is not stacked twice.
	 */
	int currentActivityID=0;
	FragmentActivity currentActivity=null;
	boolean isTablet=false;
	boolean needsShowUpdate=false;

	
	public void setCurrentActivity(FragmentActivity activity)
	{
		synchronized (sharedManager) 
		{
			currentActivity=activity;
		}
		
	}
	
	/**
	 * Reduces the version string to its whole major number, for example "2.3.1" gives 2.3, which
	 * floors to 2. A null or unparsable string falls into the empty catch and yields 0.
	 */
	public static int getAppVersion(Context ctx)
	{
		int result=0;
		String version=DataManager.getAppVersionString(ctx);
		
		try
		{
			if(version.contains("."))
			{
				int fIndex=version.indexOf(".");
				int lIndex=version.lastIndexOf(".");
				if(fIndex!=lIndex)
				{
					// With two or more dots, keeps one character after the first dot so parseFloat
					// sees a single dot, for example "12.34.5" becomes "12.3".
					version=version.substring(0, fIndex+2 );
				}
			}
		
			float versionF =Float.parseFloat(version);
			result=(int) Math.floor(versionF);
		}
		catch(Exception e)
		{
			
		}
		
		return result;
	}
	
	public boolean isTablet()
	{
		return isTablet;
	}
	
	public void setTablet(boolean value)
	{
		isTablet=value;
	}
	
	
	/**
	 * Only the two search screens get NEW_TASK and CLEAR_TOP, so an existing instance is brought
	 * forward and the screens above it are removed. Unknown codes return null, and LoadActivity
	 * would pass that null straight to startActivity.
	 */
	public Intent CreateActivityIntent(int ActivityType,Context context)
	{
		Intent result=null;
		
		if(ActivityType==TicketSearchActivity)
		{
			result=new Intent(context, TicketActivity.class);
			result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if(ActivityType==TicketSearchResultActivity)
		{
			result=new Intent(context, TicketResultActivity.class);
		}
		else if(ActivityType==TicketSearchResultWebActivity)
		{
			result=new Intent(context, TicketResultWebActivity.class);
		}
		else if(ActivityType==TourSearchActivity)
		{
			result=new Intent(context,TourActivity.class);
			result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if(ActivityType==TourSearchResultActivity)
		{
			result=new Intent(context, TourResultActivity.class);
		}
		else if(ActivityType==TourSearchResultWebActivity)
		{
			result=new Intent(context, TourResultWebActivity.class);
		}
		else if(ActivityType==AdvantageViewActivity)
		{
			result=new Intent(context, AdvantageActivity.class);
		}
		else if(ActivityType==MenuActivity)
		{
			result=new Intent(context,MenuActivity.class);
		}
		else if(ActivityType==AirportAutoCompleteActivity)
		{
			result=new Intent(context,AirportActivity.class);
		}
		else if(ActivityType==TourAutoCompleteActivity)
		{
			result=new Intent(context,TourAutoCompleteActivity.class);
		}
		else if(ActivityType==TicketPassengerActivity)
		{
			result=new Intent(context,PassengerSelectActivity.class);
		}
		else if(ActivityType==TicketFilterActivity)
		{
			result=new Intent(context,FlightFilterActivity.class);
		}
		else if(ActivityType==MemberWebActivity)
		{
			result=new Intent(context,MemberActivity.class);
		}
		return result;
	}
	
	/**
	 * While an update is pending, the requested code and intent are ignored. Otherwise the code
	 * and caller are recorded before starting, so NotifyUpdate later targets the caller.
	 */
	public void LoadActivity(int ActivityType,Intent intent,FragmentActivity context)
	{
		if(needsShowUpdate)
		{
			LoadUpdateNotificationActivity(context);
		}
		else
		{
			currentActivityID=ActivityType;
			currentActivity=context;
			context.startActivity(intent);
		}
	}
	
	public void LoadUpdateNotificationActivity(FragmentActivity context)
	{
		// Set before starting, so a later NotifyUpdate sees the update screen as current and
		// returns without launching it again.
		currentActivityID=PleaseUpdateActivity;
		Intent intent=new Intent(context, PleaseUpdateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public void loadTicketActivity(FragmentActivity caller)
	{
		// Does nothing when the ticket search screen is already the current one: the caller is
		// the screen that shows the tab.
		if(!(caller instanceof TicketActivity))
		{
			Intent intent=CreateActivityIntent(TicketSearchActivity, caller);
			LoadActivity(TicketSearchActivity, intent, caller);
		}
	}
	
	public void loadTourActivity(FragmentActivity caller)
	{
		// Same guard as loadTicketActivity: nothing happens when the caller is already the tour
		// search screen.
		if(!(caller instanceof TourActivity))
		{
			Intent intent=CreateActivityIntent(TourSearchActivity, caller);
			LoadActivity(TourSearchActivity, intent, caller);
		}
	}
	
	
	
	/**
	 * Returns the dialog without showing it; the caller must call show().
	 */
	public static AlertDialog createSingleAlertDialog(FragmentActivity ownerActivity,String title, OnClickListener ok,CharSequence[] contents)
	{
		Builder builder=createAlertBuilder(ownerActivity,title, ok, contents);
		
		AlertDialog alert = builder.create();
		return alert;
	}
	
	public static AlertDialog createMultiAlertDialog(FragmentActivity ownerActivity,String title, OnMultiChoiceClickListener ok,CharSequence[] contents)
	{
		Builder builder=createAlertBuilder(ownerActivity,title, ok, contents);
		
		AlertDialog alert = builder.create();
		return alert;
	}
	
	
	public static void showAlert(FragmentActivity caller, String title, String message)
	{
		
		AlertDialog.Builder builder=createAlertBuilder(caller, title,message);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showAlertDialog(FragmentActivity caller, String title, String message)
	{
		AlertDialogFragment alert=new AlertDialogFragment(caller, title, message);
		// Shown through the support fragment manager under the tag "ShowAlert".
		alert.show(caller.getSupportFragmentManager(), "ShowAlert");	
	}

	public static Builder createAlertBuilder(FragmentActivity caller,String title, String message)
	{
		AlertDialog.Builder builder=new Builder(caller);
		builder.setMessage(message);
		builder.setTitle(title);
		// With cancel turned off, back and outside taps leave the dialog open, so the empty
		// "Tamam" button is the only way to close it.
		builder.setCancelable(false);
		builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener () 
		{
		    public void onClick(DialogInterface dialog, int id)
		    {
		        
		    }
		});

		return builder;
	}

	public static Builder createAlertBuilder(FragmentActivity ownerActivity,String title, OnClickListener ok,CharSequence[] contents)
	{
		AlertDialog.Builder builder=new Builder(ownerActivity);
		builder.setTitle(title);
		// An index of -1 leaves no item preselected; ok runs on each tap, with the tapped index.
		builder.setSingleChoiceItems(contents, -1, ok);
		return builder;
	}
	
	public static Builder createAlertBuilder(FragmentActivity ownerActivity,String title, OnMultiChoiceClickListener ok,CharSequence[] contents)
	{
		AlertDialog.Builder builder=new Builder(ownerActivity);
		builder.setTitle(title);
		// A null checked array starts every item unchecked.
		builder.setMultiChoiceItems(contents, null, ok);
		return builder;
	}
	
	
	public void loadMemberMenu(FragmentActivity caller)
	{
		// On tablets this call does nothing.
		if(!isTablet)
		{
			Intent intent=CreateActivityIntent(MemberWebActivity, caller);
			LoadActivity(MemberWebActivity, intent, caller);
		}
	}
	
	public void loadMainMenu(FragmentActivity caller)
	{
		if(!isTablet)
		{
			// Starts MainActivity but records MenuActivity as the current code.
			Intent intent=new Intent(caller, MainActivity.class);
			LoadActivity(MenuActivity, intent, caller);
		}
	}
	
	/**
	 * Only sets the flag read by LoadActivity; navigation to the update screen happens in
	 * NotifyUpdate or on the next LoadActivity call.
	 */
	public void setNeedsToShowUpdate(boolean value)
	{
		synchronized (sharedManager) 
		{
			needsShowUpdate=value;
		}
	}
	
	public boolean needsToShowUpdate()
	{
		return needsShowUpdate;
	}
	
	/**
	 * Does not read the update flag. It returns without effect when no activity has been recorded
	 * or the update screen code is current. The Runnable reads currentActivity when it runs, not
	 * when posted, and every exception is swallowed.
	 */
	public void NotifyUpdate()
	{
		synchronized (sharedManager) 
		{
			try
			{
				if(currentActivity!=null)
				{
					if(currentActivityID!=PleaseUpdateActivity)
					{
						currentActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run()
							{
								try
								{
									LoadUpdateNotificationActivity(currentActivity);
								}
								catch(Exception e)
								{
									
								}		
							}
						});
						
					}
				}
			}
			catch (Exception e) {
			}

		}
			
		
	}
}
