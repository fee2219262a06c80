/*
 * Serializable data holder for one search-list row: a title, a subtitle, an id, a type code and an
 * attached object.
 */
package com.dalbelia.prontotour.adapter;

import java.io.Serializable;

public class SearchAdapterItem implements Serializable{
	private static final long serialVersionUID = 7893261520171938020L;
	
	/**
	 * Codes for objectType, from 1 to 5. A new item starts at 0, which matches none of them.
	 */
	public static final int TourItem=1;
	public static final int FlightItem=2;	
	public static final int TicketClassItem=3;
	public static final int TicketStopClassItem = 4;
	public static final int AirportItem = 5;
	
	String titleText;
	String subTitleText;
	long itemID;
	/**
	 * Serializing the item also serializes this object, so it must be Serializable too.
	 */
	Object relatedObject;
	int objectType;
	
	public SearchAdapterItem(){
		titleText = "";
		subTitleText = "";
		itemID = 0;
	}
	
	public String getTitleText() {
		return titleText;
	}
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}
	public String getSubTitleText() {
		return subTitleText;
	}
	public void setSubTitleText(String subTitleText) {
		this.subTitleText = subTitleText;
	}
	public long getItemID() {
		// Zero means no id has been set, so the hashCode is used and stored. Later calls return
		// that same value unless setItemID changes it, and setting 0 brings the fallback back.
		if (itemID==0)
			itemID = this.hashCode();
		
		return itemID;
	}
	public void setItemID(long itemID) {
		this.itemID = itemID;
	}
	public Object getRelatedObject() {
		return relatedObject;
	}
	public void setRelatedObject(Object relatedObject) {
		this.relatedObject = relatedObject;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
	
	
}
