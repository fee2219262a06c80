/*
 * Orders ticket search results by price, lowest first. Float.compare places NaN above every
 * number.
 */
package com.dalbelia.prontotour.data;

import com.dalbelia.prontotour.data.ticket.TicketSearchResultItem;

import java.util.Comparator;

public class FlightPriceComparator implements Comparator<TicketSearchResultItem>{

	public FlightPriceComparator()
	{
		
	}
	@Override
	public int compare(TicketSearchResultItem lhs,
			TicketSearchResultItem rhs) {
		return Float.compare(lhs.price, rhs.price);
	}

}
