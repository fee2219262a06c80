/*
 * Adapter for the main menu list. Each string in the list becomes a row with that text and an icon
 * picked by matching the label. Rows are recycled through a view holder stored in the view's tag,
 * so the child views are looked up only when a row is first inflated.
 */
package com.dalbelia.prontotour.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.prontotour.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	Activity ownerActivity;
	ArrayList<String> list;
	/**
	 * Caches the row's child views so a recycled row does not call findViewById again.
	 */
	static class MenuViewHolder {
		public TextView menuItemTextView;
		public ImageView menuItemImageView;
	}
	
	public MenuListAdapter(Activity activity,ArrayList<String> list){
		this.list = list;
		ownerActivity = activity;
			
	}
	
	@Override
	public int getCount() {
		return (list==null) ?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for a position outside the list; the framework only asks for positions below
		// getCount.
		return (list==null) ? null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null list gives a count of 0, so this branch is not expected to be reached during
		// normal list layout.
		if (list==null)
			return null;
		
		View rowView = convertView;
		String item = list.get(position);
		
		MenuViewHolder viewHolder = null;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) ownerActivity
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.menu_item_view, parent, false);			
			//create viewHolder
			viewHolder = new MenuViewHolder();
			viewHolder.menuItemTextView = (TextView)rowView.findViewById(R.id.MenuTextView);
			viewHolder.menuItemImageView = (ImageView)rowView.findViewById(R.id.MenuImageView); 			
			rowView.setTag(viewHolder);
		} 
		else {
			// Valid only because every row this adapter inflates gets its holder set as the tag
			// just above.
			viewHolder = (MenuViewHolder)rowView.getTag();			
		}
		
		// Text and image are set on every call, including for recycled rows. A label with no icon
		// yields null, which clears the icon left over from the row's earlier use.
		Drawable img = getItemDrawable(item);
		//update UI
		viewHolder.menuItemTextView.setText(item);
		viewHolder.menuItemImageView.setImageDrawable(img);
			
		return rowView;
	}

	/**
	 * Compares against four fixed labels, exactly and case-sensitively. Any other label gets null,
	 * meaning no icon.
	 */
	Drawable getItemDrawable(String menuName){
		Drawable dr = null;
		if (menuName.equals("Uçak Bileti")){
			dr =  ownerActivity.getResources().getDrawable(R.drawable.ticket_cell_image);			
		}
		else if (menuName.equals("Paket Tur")){
			dr = ownerActivity.getResources().getDrawable(R.drawable.tour_cell_image);			
		}
		else if (menuName.equals("Fırsatlar")) {
			dr = ownerActivity.getResources().getDrawable(R.drawable.adv_cell_image);			
		}
		else if (menuName.equals("Bizi Arayın")){
			dr = ownerActivity.getResources().getDrawable(R.drawable.click2call);			
		}
		
		return dr;
	}
	
}
