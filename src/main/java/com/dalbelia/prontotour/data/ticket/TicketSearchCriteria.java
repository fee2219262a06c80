/*
 * Holds flight search criteria and turns them into a JSONObject or a Hashtable for the search
 * request. The constructor fills two slots in each code and date list with sentinels: a shared
 * placeholder object for codes and the epoch for dates. The add methods replace slots by index,
 * and the conversion helpers skip any slot still holding its sentinel. For a one-way search, the
 * Hashtable form keeps only slot 0 of codes and dates, while the JSON form does not check
 * oneWaySearch.
 */
package com.dalbelia.prontotour.data.ticket;

import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketSearchCriteria  {
    public boolean 							oneWaySearch;
    public boolean 							directFlightsOnly;
    public String  							cabinClass;
    /**
     * Marks unset code slots. Since Object.equals compares identity, only this exact instance
     * counts as empty.
     */
    Object placeHolder = new Object();
    
    /**
     * Each element must be a Hashtable<String, String> with a PassengerTypeID and a numeric
     * PassengerCount string, because the passenger helpers cast and parse it that way.
     */
    public ArrayList<Object> 	passengerPieceInfo;
    public ArrayList<Object> departureCodes;
    public ArrayList<Object> arrivalCodes;
    public ArrayList<Date> departureDates;
    
	public TicketSearchCriteria() {
		super();
		passengerPieceInfo = new ArrayList<Object>();
		departureCodes = new ArrayList<Object>();
		arrivalCodes = new ArrayList<Object>();
		departureDates = new ArrayList<Date>();
		
		directFlightsOnly = true;
		
		// Each list gets two slots, so the add methods accept only index 0 or 1. Any other index
		// throws IndexOutOfBoundsException.
		departureCodes.add(placeHolder);departureCodes.add(placeHolder);
		arrivalCodes.add(placeHolder);arrivalCodes.add(placeHolder);
		departureDates.add(new Date(0));departureDates.add(new Date(0));


	}
	
	/**
	 * The code and date arrays are never null here, so DepartureCode, ArrivalCode and
	 * DepartureDate are always present, possibly empty. PassengerTypeInfo is left out when no
	 * passenger info was added. A null cabinClass removes the CabinClass key, as org.json does for
	 * null values.
	 */
	public JSONObject toJSON() throws JSONException {
		
		JSONObject jsonObject  = new JSONObject();
		
		JSONArray departCodesArray = getCodesJSON(this.departureCodes);
		if (departCodesArray != null) 
			jsonObject.put("DepartureCode", departCodesArray);
		
		JSONArray arrvCodesArray = getCodesJSON(this.arrivalCodes);
		if (arrvCodesArray != null) 
			jsonObject.put("ArrivalCode", arrvCodesArray);
		
		JSONArray departDatesArray = getDatesJSON(this.departureDates);
		if (departDatesArray != null) 
			jsonObject.put("DepartureDate", departDatesArray);
		
		
		jsonObject.put("DirectFlightsOnly", this.directFlightsOnly);
		jsonObject.put("CabinClass", this.cabinClass);
		
		JSONArray passInfoArray = getPassengerInfoJSON();
		if (passInfoArray != null) 
			jsonObject.put("PassengerTypeInfo", passInfoArray);
		
		return jsonObject;
	}
	
	
	/**
	 * Uses the same keys as toJSON, but codes and dates drop slot 1 on one-way searches. Hashtable
	 * rejects null values, so cabinClass must be set before this call.
	 */
	public Hashtable<String, Object> toHashTable() throws JSONException {
		
		Hashtable<String,Object> jsonObject  = new Hashtable<String,Object>();
		
		ArrayList<Hashtable<String, Object>> departCodesArray = getCodesList(this.departureCodes);
		if (departCodesArray != null) 
			jsonObject.put("DepartureCode", departCodesArray);
		
		ArrayList<Hashtable<String, Object>> arrvCodesArray = getCodesList(this.arrivalCodes);
		if (arrvCodesArray != null) 
			jsonObject.put("ArrivalCode", arrvCodesArray);
		
		ArrayList<String> departDatesArray = getDatesList(this.departureDates);
		if (departDatesArray != null) 
			jsonObject.put("DepartureDate", departDatesArray);
		
		
		jsonObject.put("DirectFlightsOnly", this.directFlightsOnly);
		jsonObject.put("CabinClass", this.cabinClass);
		
		ArrayList<Hashtable<String, Object>> passInfoArray = getPassengerInfoList();
		if (passInfoArray != null) 
			jsonObject.put("PassengerTypeInfo", passInfoArray);
		
		return jsonObject;
		
	}
	
	/**
	 * Skips dates that are not after the epoch, so unset slots are left out. For example, with
	 * oneWaySearch true and both slots set, only slot 0's date is returned, as a dd/MM/yyyy
	 * string.
	 */
	private ArrayList<String> getDatesList(ArrayList<Date> deptDates) {
		ArrayList<String> passInfoArray = new ArrayList<String>();
		
		for (int i = 0; i < deptDates.size(); i++) {
			Date dt = deptDates.get(i);
			if (dt.after(new Date(0))) {
				String dtString = AppUtility.dateToString(dt, "dd/MM/yyyy");
				if ((i == 0) || !oneWaySearch) {
					passInfoArray.add(dtString);
				}
			}
		}
				
		return passInfoArray;	

	}

	/**
	 * Skips only unset epoch dates, and keeps a set slot 1 even on one-way searches.
	 */
	private JSONArray getDatesJSON(ArrayList<Date> deptDates) {
		JSONArray passInfoArray = new JSONArray();
		
		for (int i = 0; i < deptDates.size(); i++) {
			Date dt = deptDates.get(i);
			if (dt.after(new Date(0))) {
				String dtString = AppUtility.dateToString(dt, "dd/MM/yyyy");
				passInfoArray.put(dtString);
			}
		}
		
		return passInfoArray;	
	}
	
	
	/**
	 * Returns the stored maps themselves, not copies, for each slot that no longer holds the
	 * placeholder. Slot 1 is kept only when oneWaySearch is false.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Hashtable<String, Object>> getCodesList(ArrayList<Object> codes) throws JSONException {
		
		ArrayList<Hashtable<String, Object>> passInfoArray = new ArrayList<Hashtable<String,Object>>();
		
		for (int i = 0; i < codes.size(); i++) {
			if(!codes.get(i).equals(placeHolder)	){
				
				Hashtable<String, Object> dict = (Hashtable<String, Object>) codes.get(i);
				if (i == 0) {	
					passInfoArray.add(dict);
				} else if (!oneWaySearch) {
					passInfoArray.add(dict);
				}
			}
		}		
		return passInfoArray;	

	}
	
	/**
	 * Rebuilds each set slot as a JSONObject with Code and CityInd. Each map must hold a Boolean
	 * CityInd, because it is unboxed.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getCodesJSON(ArrayList<Object> codes) throws JSONException {
		
		JSONArray passInfoArray = new JSONArray();
		
		for (int i = 0; i < codes.size(); i++) {
			if(!codes.get(i).equals(placeHolder)	){
				
				Hashtable<String, Object> dict = (Hashtable<String, Object>) codes.get(i);
				String code = (String) dict.get("Code");
				Boolean cityInd = (Boolean) dict.get("CityInd");
				JSONObject codeJsonObject = new JSONObject();
				codeJsonObject.put("Code", code);
				codeJsonObject.put("CityInd", cityInd.booleanValue());
				
				passInfoArray.put(codeJsonObject);
			}
		}		
		return passInfoArray;	

	}
	
	/**
	 * Returns null when no passenger info was added, so toJSON omits the key. PassengerCount
	 * strings are parsed, so "2" becomes 2, and a non-numeric string throws NumberFormatException.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getPassengerInfoJSON() throws JSONException {
		
		int count = passengerPieceInfo.size();
		JSONArray passInfoArray = null;
		
		if (count > 0) {
			passInfoArray = new JSONArray();
			
			for (int i = 0; i < count; i++) {
				Hashtable<String, String> passInfo = (Hashtable<String, String>) passengerPieceInfo.get(i);
				
				JSONObject passJSON = new JSONObject();
				passJSON.put("PassengerTypeID", passInfo.get("PassengerTypeID"));
				passJSON.put("PassengerCount", Integer.parseInt(passInfo.get("PassengerCount")));
				passInfoArray.put(passJSON);
			}
			
			return passInfoArray;
						
		}
		
		return passInfoArray;	
		

	}
	
	/**
	 * Works like getPassengerInfoJSON but builds Hashtables, with Integer.valueOf doing the
	 * parsing.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Hashtable<String, Object>> getPassengerInfoList() throws JSONException {
		
		int count = passengerPieceInfo.size();
		ArrayList<Hashtable<String, Object>> passInfoArray = null;
		
		if (count > 0) {
			passInfoArray = new ArrayList<Hashtable<String,Object>>();
			
			for (int i = 0; i < count; i++) {
				Hashtable<String, String> passInfo = (Hashtable<String, String>) passengerPieceInfo.get(i);
				
				Hashtable<String, Object> passJSON = new Hashtable<String, Object>();
				passJSON.put("PassengerTypeID", passInfo.get("PassengerTypeID"));
				passJSON.put("PassengerCount", Integer.valueOf(passInfo.get("PassengerCount")));
				passInfoArray.add(passJSON);
			}
			
			return passInfoArray;
						
		}
		
		return passInfoArray;	
		

	}
	
	
	/**
	 * Stores the code in the same Code and CityInd map shape that AirportItem.toDictionary
	 * produces.
	 */
	public void addDepartureCode(boolean cityInd, String code, int index) {
		
		Hashtable<String, Object> depatureDict = new Hashtable<String, Object>();
		depatureDict.put("CityInd", cityInd);
		depatureDict.put("Code", code);
		departureCodes.set(index, depatureDict);
		
	}
	
	public void addArrivalCode(boolean cityInd, String code, int index) {
		
		Hashtable<String, Object> depatureDict = new Hashtable<String, Object>();
		depatureDict.put("CityInd", cityInd);
		depatureDict.put("Code", code);
		arrivalCodes.set(index, depatureDict);
		
	}
	
	/**
	 * A date at or before the epoch is treated as unset by the conversion helpers.
	 */
	public void addDepartureDate(Date dt, int index) {
		departureDates.set(index, dt);
		
	}
}
