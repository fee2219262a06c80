/*
 * Parses an international flight segment. It adds the marketing and operating airline, equipment,
 * designator and class availability to the FlightInfo fields. The constructor clears isDomestic,
 * which TicketRequest.addFlights checks before casting a FlightInfo to this type, and which
 * getImageUrlString passes to DataManager.
 */
package com.dalbelia.prontotour.data.ticket;

import com.dorsabex.utility.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightSegments extends FlightInfo {
	
	public String		marAirlineCode;
	public String		marAirlineDesc;
	public String		equipTypeDesc;
	public String		desigCode;
	public String		operAirlineCode;
	public ClassAvailability classAvailable;
	
	public FlightSegments()    {
		this.isDomestic	= false;
	}
	/**
	 * Replaces the parent's parsing entirely and reads ArrvAirportDesc and DeptAirportDesc into
	 * the code fields. Every key is optional and is read as an empty string when absent, except
	 * DeptDate and ArrvDate, whose absence throws JSONException.
	 */
	@Override
	public void toObject(JSONObject jsonObject) throws JSONException {
		
		this.arrvDesc	= jsonObject.optString("ArrvDesc"); 
		this.arrvCode	= jsonObject.optString("ArrvAirportDesc"); 
		this.operAirline= jsonObject.optString("OperAirlineDesc");
		this.marAirlineCode     = jsonObject.optString("MarAirlineCode");
		this.operAirlineCode    = jsonObject.optString("OperAirlineCode");
		this.marAirlineDesc     = jsonObject.optString("MarAirlineDesc");
		this.airlineImg		= jsonObject.optString("MarAirlineImg");
		this.equipTypeDesc	= jsonObject.optString("EquipTypeDesc");
		this.desigCode			= jsonObject.optString("DesigCode");
		// ClassAvail is parsed only when present, and its own required keys then apply.
		if (jsonObject.opt("ClassAvail") != null) {
			this.classAvailable = new ClassAvailability();
			this.classAvailable.toObject(jsonObject.optJSONObject("ClassAvail"));
		}
		this.flightNo	= jsonObject.optString("FlightNo");   
		this.deptDesc	= jsonObject.optString("DeptDesc");
		this.deptCode	= jsonObject.optString("DeptAirportDesc"); 
		this.deptDate 	= AppUtility.stringToDate(jsonObject.getString("DeptDate"), "dd/MM/yyyy HH:mm");
		this.arrvDate 	= AppUtility.stringToDate(jsonObject.getString("ArrvDate"), "dd/MM/yyyy HH:mm");
		
		
		// Applies the same pipe-to-space cleanup as the parent, after all fields are read.
		try {
			deptCode = deptCode.replace('|', ' '); 
			deptDesc = deptDesc.replace('|', ' ');
			arrvCode = arrvCode.replace('|', ' ');
			arrvDesc = arrvDesc.replace('|', ' ');
		} catch (Exception e) {
			
		}
		
	}
	
}
