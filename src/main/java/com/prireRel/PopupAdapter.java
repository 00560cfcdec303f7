/*
 * Shows an array of strings as dialoglistitem rows. The row at selectedIndex gets the
 * list_item_connected color and every other row gets the selector_popup_list drawable. Item ids
 * are simply positions.
 */
package com.prireRel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupAdapter extends BaseAdapter{

	   /**
	    * Starts at 0, so row 0 is highlighted until setSelectedItem is called; -1 turns the
	    * highlight off.
	    */
	   private int selectedIndex;
	   private Context context;
	   private LayoutInflater mInflater;
	  String[] data = null;

	   public PopupAdapter(Context context, String[] list) {
	      this.context = context;
	      this.data = list;
	      mInflater = LayoutInflater.from(context);
	   }

	   public int getCount() {
	      return data.length;
	   }

	   public Object getItem(int i)
	   {
	      return data[i];
	   }

	   public long getItemId(int i)
	   {
	      return i;
	   }

	   public void setSelectedItem(int i) 
	   { 
	      selectedIndex = i; 
	   }

	   public View getView(int position, View convertView, ViewGroup parent)
	   {
		   LinearLayout item;

		   // Rows are reused when possible; both branches below reset the background, so a
		   // recycled highlighted row does not keep its color.
		   if (convertView == null)
		   {
			   item = (LinearLayout) mInflater.inflate(R.layout.dialoglistitem, parent, false);
		   }
		   else
		   {
			   item = (LinearLayout) convertView;
		   }

	       TextView text = (TextView) item.findViewById(R.id.text);
	       text.setText(data[position]);

	      if (selectedIndex != -1 && position == selectedIndex) 
	      {
	    	  item.setBackgroundColor(context.getResources().getColor(R.color.list_item_connected));
	      } 
	      else 
	      {
	         item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_popup_list));
	      }
	      return item;
	   }
}
