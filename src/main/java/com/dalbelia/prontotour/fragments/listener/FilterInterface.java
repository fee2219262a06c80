package com.dalbelia.prontotour.fragments.listener;

import android.content.Intent;

/**
 * Callback raised by the filter button inside the web view; the implementer redraws the search
 * screen from the given Intent.
 */
public interface FilterInterface {

	/*
	* woebviewin icinde filtrele tusuna basildiginda bu interface'in methodu cagrilir.
	* screen manager fragment'tan gelen bu call'u alir ve search screen'i yeniden basar.
	* */
	public void showFilter(Intent trip);
}
