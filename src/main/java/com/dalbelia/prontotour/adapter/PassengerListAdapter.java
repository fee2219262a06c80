/*
 * Lets the user pick how many passengers of each type to book, with a plus and a minus button on
 * each row. Counts live in countList, which runs parallel to list, index for index, and starts
 * from each type's defaultValue. The button listeners find the row by matching the label on screen
 * against the passenger types and then update the count and its text view.
 * getSelectedPassengerCount hands the final counts back, keyed by type ID.
 */
package com.dalbelia.prontotour.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.ticket.PassengerType;

import java.util.ArrayList;
import java.util.Hashtable;

public class PassengerListAdapter extends BaseAdapter {

	static class PassengerViewHolder {
		public TextView typeTextView;
		public TextView countTextView;
		public Button incrementButton;
		public Button decrementButton;
	}

	Activity ownerActivity; 
	/**
	 * The constructor calls size() on this list, so it must not be null when the adapter is built.
	 */
	ArrayList<PassengerType> list;
	/**
	 * countList.get(i) is always the count for list.get(i). Nothing else changes the list's size,
	 * so the two stay aligned.
	 */
	ArrayList<Integer> countList;

	/**
	 * One listener serves every row. The button's tag holds that row's view holder, and that is
	 * how the click finds its row.
	 */
	View.OnClickListener incbuttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PassengerViewHolder vh = (PassengerViewHolder)v.getTag();
			String typePassenger = (String)vh.typeTextView.getText();
			int index = -1;
			int count = countList.size();
			for (int i = 0; i < count; i++) {
				PassengerType passengerType = list.get(i);
				// Matching is done on the label text, so if two types had the same label, the
				// first one would always be chosen.
				if (passengerType.passengerType.equals(typePassenger)) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				int val = countList.get(index);
				// There is no upper limit; the count grows by one on each tap.
				val++;
				countList.set(index, val);
				vh.countTextView.setText(String.valueOf(val));
			}
		}
	};

	View.OnClickListener decbuttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PassengerViewHolder vh = (PassengerViewHolder)v.getTag();
			String typePassenger = (String)vh.typeTextView.getText();
			int index = -1;
			int count = countList.size();
			for (int i = 0; i < count; i++) {
				PassengerType passengerType = list.get(i);
				if (passengerType.passengerType.equals(typePassenger)) {
					index = i;
					break;
				}
			}
			// Counts never drop below zero. For example, with a child count of 0, pressing minus
			// leaves it at 0 and the text view is not touched.
			if (index > -1 && countList.get(index) > 0) {
				int val = countList.get(index);
				val--;
				countList.set(index, val);
				vh.countTextView.setText(String.valueOf(val));
			}
		}
	};
	
	
	public PassengerListAdapter(Activity activity,ArrayList<PassengerType> list){
		this.list = list;
		ownerActivity = activity;
		
		countList = new ArrayList<Integer>();
		
		// Seeds the counts. With defaults adult 1 and child 0, countList starts as [1, 0].
		int count = list.size();
		for (int i = 0; i < count; i++) {
			PassengerType item = list.get(i);
			countList.add(Integer.valueOf(item.defaultValue));
		}
		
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
		// The id comes from the PassengerType object's hashCode, not from its position.
		return (list==null) ? 0:list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list==null)
			return null;
		View rowView = convertView;
		PassengerType item = list.get(position);

		
		PassengerViewHolder viewHolder = null;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) ownerActivity
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.passenger_list_item, parent, false);
			
			//create viewHolder
			viewHolder = new PassengerViewHolder();
			viewHolder.typeTextView = (TextView)rowView.findViewById(R.id.passengerTypeTextView);
			viewHolder.countTextView = (TextView)rowView.findViewById(R.id.PassengerCountTextView);
			viewHolder.decrementButton = (Button)rowView.findViewById(R.id.decrementButton);
			viewHolder.incrementButton = (Button)rowView.findViewById(R.id.incrementButton);
			// The buttons must carry the holder before any click arrives, because the listeners
			// cast v.getTag() to PassengerViewHolder.
			viewHolder.incrementButton.setTag(viewHolder);
			viewHolder.decrementButton.setTag(viewHolder);
			
			viewHolder.incrementButton.setOnClickListener(incbuttonListener);
			viewHolder.decrementButton.setOnClickListener(decbuttonListener);
			
			rowView.setTag(viewHolder);
		} 
		else {
			viewHolder = (PassengerViewHolder)rowView.getTag();			
		}

		// The count is read by position, so a recycled row shows the count of the type it is now
		// bound to, not its earlier one.
		String countString = String.valueOf(countList.get(position));
		
		//update UI
		viewHolder.typeTextView.setText(item.passengerType);
		viewHolder.countTextView.setText(countString);

		return rowView;
	}

	/**
	 * Builds a new table on each call. For example, counts [2, 1] for type IDs "ADT" and "CHD"
	 * give {ADT=2, CHD=1}. A duplicate ID keeps only the last count.
	 */
	public Hashtable<String,Integer> getSelectedPassengerCount(){
		Hashtable<String,Integer> dict =new Hashtable<String, Integer>();
		
		int count = list.size();
		for (int i = 0; i < count; i++) {
			PassengerType type = list.get(i);
			Integer tc = countList.get(i);
			dict.put(type.passengerTypeID, tc);
		}
		
		return dict;
	}
}
