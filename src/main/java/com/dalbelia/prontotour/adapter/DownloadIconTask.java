/*
 * Loads icons for a batch of result items on a background thread and shows each one in the list as
 * soon as it is ready. Each item tries four sources in order: the icon it already holds, the
 * shared in-memory logo table in DataManager, a file cached on disk, and finally an HTTP GET of
 * the item's icon URL. A downloaded image is written back to the disk cache only if it decodes.
 * Each icon that is found is handed back to the UI thread, which refreshes the adapter so the rows
 * redraw.
 */
package com.dalbelia.prontotour.adapter;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ResultItem;
import com.dorsabex.filesystem.FileManager;
import com.dorsabex.httpmanager.DownloadManager;
import com.dorsabex.httpmanager.HttpConnection;
import com.dorsabex.httpmanager.HttpRequest;
import com.dorsabex.httpmanager.HttpResponse;

import java.io.ByteArrayInputStream;

public class DownloadIconTask extends AsyncTask<ResultItem, Void, Void> {

	/**
	 * May be null; when it is, icons are still looked up, but none is stored on the items or
	 * announced.
	 */
	BaseAdapter mAdapter;
	String iconCachePath;
	
	public DownloadIconTask(BaseAdapter baseAdapter){
		mAdapter = baseAdapter;
		iconCachePath = DownloadManager.getDownloadDirPath();
	}
	
	@Override
	protected Void doInBackground(ResultItem... apps) {

		for (ResultItem app : apps) {
			// Items that already carry a drawable are skipped, so running the task again over the
			// same items costs nothing for them.
			if (app.getIconDrawable() != null)
				continue;
			
			Drawable dr = DataManager.getAirlineLogoDrawable(app.getIconName()); 
			if (dr == null) {
				dr = getIconFromCache(app);
			}
			if (dr == null) {
				String requestUrl = app.getIconUrl();
				if (requestUrl != null) {
					HttpConnection conn = new HttpConnection();
					HttpRequest req = new HttpRequest();
					req.setRequestUrl(requestUrl);
					req.setRequestMethod("GET");
					// A blocking request is acceptable here because doInBackground runs off the UI
					// thread.
					req.setRequestType(HttpRequest.SYNC_REQUEST);
					try{
						HttpResponse response = conn.sendSyncRequest(req);
						if (response.getResponseError() == null) {
							ByteArrayInputStream is = new ByteArrayInputStream(response.getResponseData());				
							dr = Drawable.createFromStream(is, app.getIconName());
							// Only bytes that decode into a drawable are saved, so the disk cache
							// never holds a file that cannot be read back as an image.
							if (dr != null) {
								saveIcon(response.getResponseData(),app);
							}
						}
					}
					catch(Exception e){
						// String.valueOf turns a null message into "null". The failure is only
						// logged, and the loop goes on to the next item.
						Log.d("DownloadIconTask", String.valueOf(e.getMessage()));
					}
					
					
				}
			}
				
			if (dr != null && mAdapter!=null) {
				app.setIconDrawable(dr);
				DataManager.addToAirlineLogoTable(app.getIconName(),dr);
				// Each call makes AsyncTask run onProgressUpdate on the UI thread, so rows refresh
				// one icon at a time rather than after the whole batch.
				this.publishProgress();
			}

		}
		return null;
	}
	
	private void saveIcon(byte[] responseData, ResultItem app) {
		if (responseData != null) {
			// Cache file name: dots become underscores and ".jpg" is appended, so "TK.png" is
			// stored as "TK_png.jpg". getIconFromCache must build the same name.
			String appIconName = app.getIconName().replace('.', '_') + ".jpg";
			FileManager.saveFile(iconCachePath,appIconName, responseData);						
		}
	}

	/**
	 * Returns null both when no file is cached and when reading or decoding throws, because the
	 * exception is swallowed.
	 */
	private Drawable getIconFromCache(ResultItem app) {
		Drawable dr = null;
		try {
			String appIcon = app.getIconName().replace('.', '_') + ".jpg";
			byte[] responseData = FileManager.readFile(iconCachePath,appIcon);
			if (responseData != null) {
				ByteArrayInputStream is = new ByteArrayInputStream(responseData);				
				dr = Drawable.createFromStream(is, app.getIconName());
			}
			
		} catch (Exception e) {
		}
		return dr;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		if (mAdapter!=null) 
			mAdapter.notifyDataSetChanged();
	}
}
