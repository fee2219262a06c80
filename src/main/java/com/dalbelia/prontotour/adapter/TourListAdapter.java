/*
 * Binds tour search results to list rows showing a title built from region and region group, a
 * start-end date range, the description and a formatted price. Rows are recycled through a
 * TourViewHolder kept as the row tag, and getTourId maps a position back to the result's
 * identifier. getCount reads the list size on every call, so it follows changes to the list.
 */
package com.dalbelia.prontotour.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.tour.TourSearchResultItem;

import java.util.ArrayList;

public class TourListAdapter extends BaseAdapter {

	ArrayList<TourSearchResultItem> list;
	Activity ownerActivity;

	/**
	 * Cached text views of one inflated row, looked up once per inflation and reused when the row
	 * is recycled.
	 */
	static class TourViewHolder {
		public TextView titleTextView;
		public TextView datesTextView;
		public TextView descTextView;
		public TextView priceTextView;
	}

	public TourListAdapter(Activity owner, ArrayList<TourSearchResultItem> list) {
		super();
		this.list = list;
		this.ownerActivity = owner;
	}

	@Override
	public int getCount() {
		return (this.list != null) ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (this.list == null) ? null : this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from the result object's hashCode rather than its position.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With no list there are no rows, so null is returned.
		if (this.list == null) {
			convertView = null;
		} else {

			TourSearchResultItem item = this.list.get(position);
			
			// building view and view holder
			View rowView = convertView;
			TourViewHolder viewHolder;
			if (rowView == null) {

				LayoutInflater inflater = (LayoutInflater) this.ownerActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.tour_result_item, parent,
						false);
				viewHolder = new TourViewHolder();
				viewHolder.titleTextView = (TextView) rowView
						.findViewById(R.id.tourTitleTextView);
				viewHolder.datesTextView = (TextView) rowView
						.findViewById(R.id.tourDatesTextView);
				viewHolder.descTextView = (TextView) rowView
						.findViewById(R.id.tourDescTextView);
				viewHolder.priceTextView = (TextView) rowView
						.findViewById(R.id.tourPriceTextView);

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (TourViewHolder) rowView.getTag();
			}

			String tourTitleString = item.region + " " + item.regionGroup;
			// Dates are joined exactly as stored, start then end with a hyphen between, without
			// reformatting.
			String tourDateString = item.startDate + "-" + item.endDate;

			viewHolder.titleTextView.setText(tourTitleString);
			viewHolder.datesTextView.setText(tourDateString);
			viewHolder.descTextView.setText(item.tourExp);
			viewHolder.priceTextView.setText(item.price.priceToString());
			
			return rowView;
		}
		return convertView;
	}

	/**
	 * Returns the result identifier for the row at position; the list must be non-null and the
	 * position in range.
	 */
	public String getTourId(int position) {
		TourSearchResultItem item = this.list.get(position);
		return item.resultID;
	}
	
}
