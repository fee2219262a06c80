/*
 * Collects tour search results parsed from JSON objects; the caller sets the error text and code
 * separately.
 */
package com.dalbelia.prontotour.data.tour;

import java.util.ArrayList;

import org.json.JSONObject;

public class TourResultList {
	String error;
	String errorCode;
	ArrayList<TourSearchResultItem> list = null;
	
	/**
	 * The list is created on the first non-null object and stays null until then; an object whose
	 * parsing throws is dropped without notice.
	 */
	public void addToList(JSONObject jsonObject){
		if(jsonObject != null){
			if(list == null){
				list = new ArrayList<TourSearchResultItem>();
			}
			try {
				TourSearchResultItem item = new TourSearchResultItem();
				item.toObject(jsonObject);
				list.add(item);
			} catch (Exception e) {	}			
		}
	}
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public ArrayList<TourSearchResultItem> getList() {
		return list;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
