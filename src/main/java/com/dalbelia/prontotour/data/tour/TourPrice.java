/*
 * Holds a tour price read from JSON and formats it for display; forDouble 450 with currency "EUR"
 * prints as "450.0 EUR".
 */
package com.dalbelia.prontotour.data.tour;

import org.json.JSONException;
import org.json.JSONObject;

public class TourPrice {
	
	public String currency;
	public String type;
	public float forDouble;
	
	void toObject(JSONObject jsonObject) throws JSONException{
		currency = jsonObject.getString("Currency");
		type = jsonObject.getString("Type");
		forDouble = (float) jsonObject.getDouble("ForDouble");
	}
	
	public String priceToString(){
		return String.valueOf(forDouble) + " " + currency;
	}
}
