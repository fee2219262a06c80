/*
 * List adapter that shows each SearchAdapterItem as a row with a title and a subtitle. Rows are
 * recycled through a view holder kept in the row's tag, and row ids come from each item's
 * getItemID.
 */
package com.dalbelia.prontotour.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbelia.prontotour.R;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
	
	static class ViewHolder {
		public TextView titleTextView;
		public TextView subTitleTextView;
	}

	Activity ownerActivity; 
	ArrayList<SearchAdapterItem> list;
	
	public SearchListAdapter(Activity activity,ArrayList<SearchAdapterItem> list){
		this.list = list;
		ownerActivity = activity;		
	}

	/**
	 * Empties the very list passed to the constructor, so the caller's reference sees it empty
	 * too. The change is announced even when the list is null.
	 */
	public void clearList(){
		if (list!=null)
			list.clear();
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return (list==null) ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list==null) ? null:list.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's id, which is lazily filled from its hashCode when 0.
		return (list==null) ? 0:list.get(position).getItemID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list==null)
			return null;
		View rowView = convertView;
		SearchAdapterItem item = list.get(position);

		ViewHolder viewHolder = null; 
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) ownerActivity
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.search_list_item, parent, false);
			
			//create viewHolder
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView)rowView.findViewById(R.id.ListItemTitleTextView);
			viewHolder.subTitleTextView = (TextView)rowView.findViewById(R.id.ListItemSubTitleTextView);
			rowView.setTag(viewHolder);
		} 
		else {
			// Works because every row this adapter inflates has its holder set as the tag just
			// above.
			viewHolder = (ViewHolder)rowView.getTag();			
		}

		//update UI
		viewHolder.titleTextView.setText(item.getTitleText());
		viewHolder.subTitleTextView.setText(item.getSubTitleText());

		return rowView;
	}

	
}
