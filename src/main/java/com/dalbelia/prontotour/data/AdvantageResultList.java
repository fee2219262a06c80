/*
 * Holds the advantage items parsed from one response together with that response's error number
 * and message.
 */
package com.dalbelia.prontotour.data;

import java.util.ArrayList;

public class AdvantageResultList {

	ArrayList<AdvantageItem> list;
	public String errorNumber;
	public String error;
	
	public ArrayList<AdvantageItem> getList() {
		return list;
	}
	public void setList(ArrayList<AdvantageItem> list) {
		this.list = list;
	}
	
	/**
	 * The list is created with initial capacity 10 on the first add.
	 */
	public void addItem(AdvantageItem adv) {
		if ( this.list == null) {
			this.list = new ArrayList<AdvantageItem>(10);
		}
		this.list.add(adv);
	}
}
