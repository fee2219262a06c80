/*
 * Describes one passenger type and its count, and converts between JSON and a Hashtable using the
 * same five keys, so toObject can read back what toJson writes.
 */
package com.dalbelia.prontotour.data.ticket;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassengerType {
	
    public String passengerTypeID;
    public String passengerType;
    public String passengerAgeDetail;
    public int passengerCount;
    public int defaultValue;

    
    

	/**
	 * With org.json, putting a null value removes the key, so unset string fields are left out of
	 * the result.
	 */
	public JSONObject toJson() throws JSONException {

		JSONObject jsonObject  = new JSONObject();	
		jsonObject.put("PassengerTypeID", 	this.passengerTypeID);
		jsonObject.put("PassengerType", 	this.passengerType);
		jsonObject.put("PassengerAgeDetail",this.passengerAgeDetail);
		jsonObject.put("PassengerCount", 	this.passengerCount);
		jsonObject.put("DefaultValue", 		this.defaultValue);
		
		return jsonObject;
		
	}

	/**
	 * Hashtable rejects null values, so the three string fields must be set before this call. The
	 * two ints are boxed.
	 */
	public Hashtable<String, Object> toDictionary() {
		Hashtable<String,Object> jsonObject = new Hashtable<String,Object>();
		jsonObject.put("PassengerTypeID", this.passengerTypeID);
		jsonObject.put("PassengerType", this.passengerType);
		jsonObject.put("PassengerAgeDetail", this.passengerAgeDetail);
		jsonObject.put("PassengerCount", this.passengerCount);
		jsonObject.put("DefaultValue", this.defaultValue);
		
		return jsonObject;
	}
	
	/**
	 * All five keys are required. getInt throws JSONException when PassengerCount or DefaultValue
	 * is missing or not numeric.
	 */
	public void toObject(JSONObject jsonObject)  throws JSONException {

		this.passengerTypeID = jsonObject.getString("PassengerTypeID");
		this.passengerType = jsonObject.getString("PassengerType");
		this.passengerAgeDetail = jsonObject.getString("PassengerAgeDetail");
		this.passengerCount = jsonObject.getInt("PassengerCount");
		this.defaultValue = jsonObject.getInt("DefaultValue");
	
	}
}
