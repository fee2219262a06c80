/*
 * Fetches one airline logo for one ticket-result row and puts it into that row's logo view. The
 * background step tries the disk cache first, then downloads from the given URL. A downloaded
 * image is saved to disk and added to the DataManager logo table. The field icon carries the
 * result from doInBackground to onPostExecute, which runs on the UI thread.
 */
package com.dalbelia.prontotour.adapter;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbelia.prontotour.data.DataManager;
import com.dorsabex.filesystem.FileManager;
import com.dorsabex.httpmanager.DownloadManager;
import com.dorsabex.httpmanager.HttpConnection;
import com.dorsabex.httpmanager.HttpRequest;
import com.dorsabex.httpmanager.HttpResponse;

import java.io.ByteArrayInputStream;

public class IconDownloader extends AsyncTask <Void,Void,Void>{
	TicketResultListAdapter.TicketResultViewHolder viewHolder;
	String iconCachePath;
	String airlineCode;
	String iconName;
	String downloadUrl;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask runs these two one after
	 * the other.
	 */
	Drawable icon = null;
	

	public IconDownloader(TicketResultListAdapter.TicketResultViewHolder vh, String airlineCode, String requestUrl, String iconName){
		viewHolder = vh;
		this.downloadUrl = requestUrl;
		this.iconName = iconName;
		this.airlineCode = airlineCode; 
		iconCachePath = DownloadManager.getDownloadDirPath();
		icon=null;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Only the disk cache is checked here, not the in-memory logo table.
		icon = getIconFromCache();
		if (icon==null) {
			
			if (downloadUrl != null) {
				HttpConnection conn = new HttpConnection();
				HttpRequest req = new HttpRequest();
				req.setRequestUrl(downloadUrl);
				req.setRequestMethod("GET");
				req.setRequestType(HttpRequest.SYNC_REQUEST);
				try {
					HttpResponse response = conn.sendSyncRequest(req);
					if (response.getResponseError() == null) {
						ByteArrayInputStream is = new ByteArrayInputStream(
								response.getResponseData());
						icon = Drawable.createFromStream(is, iconName);
						if (icon != null) {
							saveIcon(response.getResponseData(), iconName);
						}
					}
				} catch (Exception e) {
					// The error is logged and icon stays null, so nothing is stored or shown.
					Log.d("IconDownloader", e.getMessage());
				}

				if (icon != null) {
					// Reached only after a download, so icons that came from the disk cache are
					// not added to the table by this task.
					DataManager.addToAirlineLogoTable(iconName, icon);
				}
			}
		}

		return null;
		
	}

	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		if (viewHolder==null)
			return;
		// Rows get recycled. If the holder was rebound to another airline before the download
		// finished, currentAirlineCode no longer matches and the stale logo is dropped. For
		// example, if the task was started for "TK" but the row now shows "PC", nothing is set.
		if (icon!=null && airlineCode.equals(viewHolder.currentAirlineCode)) {
			viewHolder.logoView.setImageDrawable(icon);
		}
		
	}
	
	
	private Drawable getIconFromCache() {
		Drawable dr = null;
		try {
			// Same naming rule as saveIcon: "TK.png" maps to "TK_png.jpg". Any exception,
			// including a missing file, gives null.
			String appIcon = this.iconName.replace('.', '_') + ".jpg";
			byte[] responseData = FileManager.readFile(DownloadManager.getDownloadDirPath(),appIcon);
			if (responseData != null) {
				ByteArrayInputStream is = new ByteArrayInputStream(responseData);				
				dr = Drawable.createFromStream(is, iconName);
			}			
		} catch (Exception e) {
		}
		return dr;
	}

	private void saveIcon(byte[] responseData, String iconName) {
		if (responseData != null) {
			String appIconName = iconName.replace('.', '_') + ".jpg";
			FileManager.saveFile(iconCachePath,appIconName, responseData);						
		}
	}
	
}
