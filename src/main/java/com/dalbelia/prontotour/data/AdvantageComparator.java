/*
 * Sorts advantage items by ascending advantageOrder, so order 1 comes before order 3.
 */
package com.dalbelia.prontotour.data;

import java.util.Comparator;

public class AdvantageComparator implements Comparator<AdvantageItem> {

	@Override
	public int compare(AdvantageItem lhs, AdvantageItem rhs) {
		
		Integer lhsVal = new Integer(lhs.advantageOrder);
		Integer rhsVal = new Integer(rhs.advantageOrder);
		
		return lhsVal.compareTo(rhsVal);
	}

}
