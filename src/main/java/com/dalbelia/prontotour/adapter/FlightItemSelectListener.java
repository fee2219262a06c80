/*
 * Callback that reports the position of a chosen flight item.
 */
package com.dalbelia.prontotour.adapter;

public interface FlightItemSelectListener {
	void FlightItemSelected(int selectedItemPosition);
}
