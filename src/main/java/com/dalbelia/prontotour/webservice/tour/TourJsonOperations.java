/*
 * Turns raw tour service responses into result objects, checking errors at three levels: the
 * transport response, the JSON result, and an Error object inside the service payload. Both
 * parsers read the ServiceResult object through getResponseObject. When that object wraps its
 * content in a "d" object, they read from the wrapped object instead. Completion parsing throws on
 * a payload error, whereas package search records the error on the list it returns.
 */
package com.dalbelia.prontotour.webservice.tour;

import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dalbelia.prontotour.data.tour.TourResultList;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dorsabex.json.JSONResult;
import com.dorsabex.webservice.JSONServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourJsonOperations {

	/**
	 * Returns null when there is no payload object or no TourCompletion array. Otherwise it
	 * returns the items that parsed, since any item whose conversion throws is skipped. Malformed
	 * JSON is rethrown as JSONWebServiceException with the parser message as its code.
	 */
	public static ArrayList<TourCompletionResult> getTourCompletionResults(JSONServiceResponse response) throws JSONWebServiceException {
		ArrayList<TourCompletionResult> list = null;
		if (response.getErrorCode() == null) {
			JSONResult result = response.getResponseResult();
			if (result.getErrorCode() == null) {
				try {
					JSONObject jsonObject = getResponseObject(result);
					if (jsonObject != null) {
						JSONObject dResponse = jsonObject.optJSONObject("d");
						if (dResponse != null) jsonObject = dResponse;

						JSONArray toursCompletion = jsonObject.optJSONArray("TourCompletion");
						if (toursCompletion != null) {
							int count = toursCompletion.length();
							list = new ArrayList<TourCompletionResult>();
							for (int i =0; i<count;i++) {
								try {
									JSONObject tourJson = toursCompletion.getJSONObject(i);
									TourCompletionResult item = new TourCompletionResult();
									item.toObject(tourJson);
									list.add(item);
								}
								catch (Exception e) {

								}
							}
						}
						// The Error object is checked after the items are read, so a payload with
						// both items and an Error yields the exception and the parsed list is
						// discarded.
						JSONObject errorJson = jsonObject.optJSONObject("Error");
						if (errorJson != null) {
							String errDesc = errorJson.optString("ErrorDescription");
							String errNumber = errorJson.optString("ErrorNumber");
							JSONWebServiceException ex = new JSONWebServiceException();
							ex.setErrorCode(errNumber);
							ex.setErrorMessage(errDesc);
							throw ex;
						}
					}
				} catch (JSONException e) {
					JSONWebServiceException ex = new JSONWebServiceException();
					ex.setErrorCode(e.getMessage());
					ex.setErrorMessage("Servis verilerinde bir problem var.");
					ex.setOperationType(1);
					throw ex;
				}
			}
			else {
				JSONWebServiceException ex = new JSONWebServiceException();
				ex.setErrorCode(result.getErrorCode());
				ex.setErrorMessage("Sunucuya erişimde problem yaşanıyor.");
				ex.setOperationType(1);
				throw ex;
			}
		}
		else {
			JSONWebServiceException ex = new JSONWebServiceException();
			ex.setErrorCode(response.getErrorCode());
			ex.setErrorMessage(response.getErrorDescription());
			ex.setOperationType(1);
			throw ex;
		}
		return list;
	}

	/**
	 * Creates the TourResultList as soon as a payload object exists, so an empty list rather than
	 * null is returned when no Item array is present; null comes back only when getResponseObject
	 * returns null.
	 */
	public static TourResultList getSearchPackageTourList(
			JSONServiceResponse response) throws JSONWebServiceException {

		TourResultList list = null;
		if (response.getErrorCode() == null) {
			JSONResult result = response.getResponseResult();
			if (result.getErrorCode() == null) {
				try {
					JSONObject jsonObject = getResponseObject(result);
					if (jsonObject != null) {
						JSONObject dResponse = jsonObject.optJSONObject("d");
						if (dResponse != null) jsonObject = dResponse;
						list = new TourResultList();
						JSONArray toursCompletion = jsonObject.optJSONArray("Item");
						if (toursCompletion != null) {
							int count = toursCompletion.length();
							
							for (int i =0; i<count;i++) {
								try {
									JSONObject tourJson = toursCompletion.getJSONObject(i);
									list.addToList(tourJson);									
								}
								catch (Exception e) {

								}
							}
						}
						// Payload errors are stored on the list instead of being thrown. optString
						// yields an empty string for a missing field, which TourWebService treats
						// as no error.
						JSONObject errorJsonObject = jsonObject.optJSONObject("Error");
						if (errorJsonObject != null) {
							list.setError(errorJsonObject.optString("ErrorDescription"));
							list.setErrorCode(errorJsonObject.optString("ErrorNumber"));
						}
					}
				} catch (JSONException e) {
					JSONWebServiceException ex = new JSONWebServiceException();
					ex.setErrorCode(e.getMessage());
					ex.setErrorMessage("");
					ex.setOperationType(2);
					throw ex;
				}
			}
			else {
				JSONWebServiceException ex = new JSONWebServiceException();
				ex.setErrorCode(result.getErrorCode());
				ex.setErrorMessage("");
				ex.setOperationType(1);
				throw ex;
			}
		}
		else {
			JSONWebServiceException ex = new JSONWebServiceException();
			ex.setErrorCode(response.getErrorCode());
			ex.setErrorMessage(response.getErrorDescription());
			ex.setOperationType(1);
			throw ex;
		}
		return list;
	}

	/**
	 * Returns null for a null result or a result with no object. getJSONObject throws
	 * JSONException when ServiceResult is missing or is not an object, and the callers convert
	 * that exception.
	 */
	private static JSONObject getResponseObject(JSONResult result) throws JSONException {
		JSONObject responseJSON = null;
		if (result != null) {
			JSONObject jsonObject = result.getObjectResult();
			if (jsonObject != null) {
				responseJSON = jsonObject.getJSONObject("ServiceResult");
			}
		}
		return responseJSON;
	}
}
