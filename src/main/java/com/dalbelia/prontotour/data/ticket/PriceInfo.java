/*
 * Reads one price option from JSON. All four keys are required, and the total is narrowed from
 * double to float, so it can lose precision.
 */
package com.dalbelia.prontotour.data.ticket;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo {
	public int    quota 		 ;
	public String referenceID	 ;
	public String classType		 ;
	public float  totalPrice	 ;
	
	public void toObject(JSONObject jsonObject) throws JSONException {
		quota = jsonObject.getInt("Quota");
		referenceID = jsonObject.getString("ReferenceID");
		classType = jsonObject.getString("ClassType");
		totalPrice = (float) jsonObject.getDouble("TotalPrice");

	}
}
