/*
 * Orders PriceInfo objects by totalPrice, ascending. Float.compare places NaN totals after all
 * numeric ones.
 */
package com.dalbelia.prontotour.data;

import com.dalbelia.prontotour.data.ticket.PriceInfo;

import java.util.Comparator;

public class PriceInfoComparator implements Comparator<PriceInfo>{

	public PriceInfoComparator ()
	{
		
	}
	
	@Override
	public int compare(PriceInfo lhs, PriceInfo rhs) {
		return Float.compare(lhs.totalPrice, rhs.totalPrice);
	}

}
