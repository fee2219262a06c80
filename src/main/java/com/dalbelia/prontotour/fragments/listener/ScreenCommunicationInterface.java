package com.dalbelia.prontotour.fragments.listener;

import android.content.Intent;

/**
 * Bridges a web-view link tap and activity results, which arrive at the container rather than this
 * list, back to the screens.
 */
public interface ScreenCommunicationInterface {
	
	/*
	* web view screende bir link'e tıklandıktan sonra transactionu baslatan method
	* */
	public void goBackFromWebDetail(String urlString);

	/*
	* Listview uzerinde bir activity baslatıldığında, onsctivity result called ihtiyacımız oluyor.
	* parenti olmadigimiz icin bcontainera bu methodu ekleyeceğiz.
	* MF fragment'tan gelen calli kendi alanimiz icinde yakaliyoruz.
	* */
	public void TicketOptionResults(int requestCode, int resultCode, Intent data);

}
