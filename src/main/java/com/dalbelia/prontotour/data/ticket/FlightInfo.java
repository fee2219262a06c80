/*
 * Parses one flight leg from JSON into public fields and builds its airline image URL through the
 * shared DataManager. toObject fills the codes, descriptions and dates. getImageUrlString then
 * passes airlineImg together with isDomestic, which stays true here and is cleared by the
 * FlightSegments subclass.
 */
package com.dalbelia.prontotour.data.ticket;

import com.dalbelia.prontotour.data.DataManager;
import com.dorsabex.utility.AppUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightInfo {
	
	

	public String		flightNo;
	public String		airlineImg;
	public String		deptDesc;
	public String		deptCode;
	public String		arrvDesc;
	public String		arrvCode;
	public Date			deptDate;
	public Date			arrvDate;
	public String		operAirline;
	public boolean		isDomestic   = true; 
	
	
	public void toObject(JSONObject jsonObject) throws JSONException {
		
		
		// These five keys, plus DeptDate and ArrvDate, are required. getString throws
		// JSONException when any of them is absent, and the fields read before that point keep
		// their new values.
		flightNo = jsonObject.getString("FlightNo");   
		deptCode = jsonObject.getString("DeptCode"); 
		deptDesc = jsonObject.getString("DeptDesc");
		arrvCode = jsonObject.getString("ArrvCode"); 
		arrvDesc = jsonObject.getString("ArrvDesc");
		
		
		// Pipe characters become spaces, so "A|B" is stored as "A B".
		try {
			deptCode = deptCode.replace('|', ' '); 
			deptDesc = deptDesc.replace('|', ' ');
			arrvCode = arrvCode.replace('|', ' ');
			arrvDesc = arrvDesc.replace('|', ' ');
		} catch (Exception e) {
			
		}

		// optString yields an empty string when OperAirline is missing.
		operAirline = jsonObject.optString("OperAirline");
		
		String deptDateString = jsonObject.getString("DeptDate");
		String arrvDateString = jsonObject.getString("ArrvDate");
		
		// Both dates are parsed with a day-first pattern that includes hours and minutes.
		deptDate = AppUtility.stringToDate(deptDateString, "dd/MM/yyyy HH:mm");
		arrvDate = AppUtility.stringToDate(arrvDateString, "dd/MM/yyyy HH:mm");
		
		if (jsonObject.optString("ImgName") != null) {
			airlineImg = jsonObject.optString("ImgName");	
		}

	}
	
	/**
	 * Delegates to DataManager, passing the isDomestic flag along with the image name.
	 */
	public String getImageUrlString() {
		return DataManager.getSharedInstance().getImagePathUrl(this.airlineImg, isDomestic);
	}
}
