/*
 * Turns a service reply into an AdvantageResultList. A transport error code skips parsing and
 * yields a list holding only that error. Otherwise the JSON under "ServiceResult", and under an
 * optional "d" wrapper, is read for an "Item" array and an "Error" object. Both may be present, so
 * one list can carry items and an error at once.
 */
package com.dalbelia.prontotour.webservice.advantage;

import com.dalbelia.prontotour.data.AdvantageItem;
import com.dalbelia.prontotour.data.AdvantageResultList;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dorsabex.json.JSONResult;
import com.dorsabex.webservice.JSONServiceResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvantageJsonOperations {

	/**
	 * Throws when the reply cannot be read, and returns null when it has neither "Item" nor
	 * "Error". A transport error code instead yields a list that carries only errorNumber and error.
	 */
	public static AdvantageResultList getAdvResultList(JSONServiceResponse response) throws JSONWebServiceException{
		AdvantageResultList advResultList = null;
		if (response.getErrorCode() == null) {
			JSONResult result = response.getResponseResult();
			JSONObject contentJSON;
			try {
				contentJSON = getResponseObject(result);
				if (contentJSON != null) {
					// Some replies nest the payload one level deeper under "d"; when it is
					// present, "Item" and "Error" are looked up inside it instead.
					JSONObject dResponse = contentJSON.optJSONObject("d");
					if (dResponse != null) {
						contentJSON = dResponse;
					}
					JSONArray advantage = contentJSON.optJSONArray("Item");
					if (advantage != null) {
						advResultList = new AdvantageResultList();
						int count = advantage.length();
						for(int i=0; i<count;i++){
							AdvantageItem adv = new AdvantageItem();
							adv.toObject(advantage.optJSONObject(i));
							// Items failing checkValidity are dropped, so five entries with two
							// invalid ones yield a list of three.
							if(adv.checkValidity()){
								advResultList.addItem(adv);
							}
						}
					}
					JSONObject errorJson = contentJSON.optJSONObject("Error");
					if (errorJson != null) {
						// Reuses the list from the "Item" branch when one was built, so the error
						// fields sit beside the parsed items.
						if (advResultList == null) {
							advResultList = new AdvantageResultList();
						}
						advResultList.error = errorJson.optString("ErrorDescription");
						advResultList.errorNumber = errorJson.optString("ErrorNumber");
					}
				}
			} catch (Exception e) {
				// Any failure while reading, JSON or otherwise, leaves here as a
				// JSONWebServiceException with code "JSONException".
				JSONWebServiceException jsonExp = new JSONWebServiceException();
				jsonExp.setErrorCode("JSONException");
				if(e != null && e.getMessage()!= null){
					jsonExp.setErrorMessage(e.getMessage());
				}
				else{
					jsonExp.setErrorMessage("Servis iletisim hatasi olustu.Lutfen Daha sonra tekrar deneyin.");
				}
				throw jsonExp;
			}
		}else{
			advResultList  = new AdvantageResultList();
			advResultList.errorNumber = response.getErrorCode();
			advResultList.error = response.getErrorDescription();
		}
		return advResultList;
	}
	
	/**
	 * Returns null when the result or its object is absent; a missing "ServiceResult" key makes
	 * getJSONObject throw instead.
	 */
	private static JSONObject getResponseObject(JSONResult result) throws JSONException {
		JSONObject responseJSON = null;
		if(result != null){		
			JSONObject jsonObject = result.getObjectResult();
			if (jsonObject != null) {
				responseJSON = jsonObject.getJSONObject("ServiceResult");
			}
		}
		return responseJSON;
	}
}
