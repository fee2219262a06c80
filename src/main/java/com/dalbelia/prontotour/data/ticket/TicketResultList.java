/*
 * Collects parsed ticket search results that share one currency and one domestic flag. setDomestic
 * and currency must be set before addTicketToList, because each item receives the flag in its
 * constructor and the currency when it is added.
 */
package com.dalbelia.prontotour.data.ticket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketResultList {
	
	boolean isDomestic;
	public String currency;
	public String error;
	public String errorNumber;
	public String flightSearchId;
	public String referenceId;
	ArrayList<TicketSearchResultItem> list;

	public TicketResultList() {
		this.list = null;
	}
	
	/**
	 * A null object is ignored, and an item whose construction or parsing throws is not added. The
	 * list stays null, so getList returns null, until the first non-null object arrives.
	 */
	public void addTicketToList(JSONObject jsonObject) throws JSONException {
		
		if (jsonObject != null) {
			if (list == null) {
				list= new ArrayList<TicketSearchResultItem>();
			}
			try {
				TicketSearchResultItem item = new TicketSearchResultItem(this.isDomestic);
				item.toObject(jsonObject);
				item.currency = this.currency;
				list.add(item);
			} catch (Exception e) {
				
			}			
		}
		
	}


	public ArrayList<TicketSearchResultItem> getList() {
		return list;
	}
	
	public boolean isDomestic() {
		return isDomestic;
	}

	public void setDomestic(boolean isDomestic) {
		this.isDomestic = isDomestic;
	}
}
