/*
 * Static helpers for date formatting and arithmetic, and for reading device and network details
 * through a Context stored in a static field. setAppContext must run before the device and network
 * methods, because each of them calls getAppContext() and uses the result. getConnectionInterface
 * has no try block, so a missing context throws to its caller. The other lookups catch the failure
 * and return a fallback literal. The date helpers log their failures and return null.
 */
package com.dorsabex.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtility 
{
	/**
	 * Null until setAppContext runs; it is shared by every lookup below.
	 */
	private static Context context = null;
	public static void setAppContext(Context appContext) { context  = appContext; }
	public static Context getAppContext() { return context; }
	
    /**
     * The pattern follows SimpleDateFormat rules in the default locale. A bad pattern or a null
     * date is caught, logged, and yields null.
     */
    public static String dateToString(Date dt, String format)
	{
		String dtStr = null;
		
		try
		{
			SimpleDateFormat df = new SimpleDateFormat(format);
			dtStr = df.format(dt);
		}
		catch (Exception e)
		{
			Log.d("com.korvus.utility.AppUtility", "dateToString::" + e.getMessage());
		}
	
		return dtStr;
	}
	
	/**
	 * Returns null when the text does not match the pattern, because the ParseException is caught.
	 * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
	 */
	public static Date stringToDate(String dtString, String format)
	{
		Date dt = null;
		
		try
		{
			SimpleDateFormat df = new SimpleDateFormat(format);
			dt = df.parse(dtString);
		}
		catch  (Exception e)
		{
			Log.d("com.korvus.utility.AppUtility", "stringToDate::" + e.getMessage());
		}
		
		return dt;
	}
	
	/**
	 * type is a Calendar field constant and value may be negative; for example, addToDate(d,
	 * Calendar.HOUR, -2) gives two hours before d. A null dt throws from setTime.
	 */
	public static Date addToDate(Date dt, int type, int value)
	{
		Calendar calendar = Calendar.getInstance(); 
	    calendar.setTime(dt);
	    calendar.add(type, value);
	    return calendar.getTime();
	}
	
	/**
	 * Same arithmetic, starting from the current time in the default time zone.
	 */
	public static Date addToNow(int type, int value)
	{
		Calendar calendar = Calendar.getInstance(); 
	    calendar.add(type, value);
	    return calendar.getTime();
	}
	
	public static String getMacAddressOfWifi()
    {
    	// Kept only when a step below throws, for example when there is no context.
    	String macAddress = "00-00-00-00";
    	
    	try
    	{
                WifiManager wifiManager = (WifiManager) AppUtility.getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
    	}
    	catch (Exception e)
    	{
            Log.d("com.korvus.utility.AppUtility", "getMacAddressOfWifi::" + e.getMessage());
    	}
        
        return macAddress;
    } 
	
	/**
	 * Returns "Other" when no network is active or when its type is neither mobile nor Wi-Fi.
	 */
	public static String getConnectionInterface()
    {
		String network = "Other";
		ConnectivityManager connMgr = (ConnectivityManager)AppUtility.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo current = connMgr.getActiveNetworkInfo();
		if (current == null)
			return network;
		if (current.getType() == android.net.ConnectivityManager.TYPE_MOBILE)
			network = "mobile";
		else if (current.getType() == android.net.ConnectivityManager.TYPE_WIFI)
			network = "wifi";
		
		return network;
    }
	
	public static String getAndroidId()
    {
    	// The catch below is silent, so this value means the lookup threw.
    	String androidID = "0000";
    	
    	try
    	{
    		androidID = Settings.Secure.getString(AppUtility.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	catch (Exception e)
    	{
    		
    	}
    
    	return androidID;
    }
	
	public static String getIMEI()
    {	
        String imei = "0000";
        
        try
        {
                TelephonyManager telephonyManager = (TelephonyManager)AppUtility.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Can throw SecurityException without the phone-state permission; that case falls
                // back to "0000".
                imei = telephonyManager.getDeviceId();
        }
        catch (Exception e)
        {
                
        }

        return imei;
    }
}
