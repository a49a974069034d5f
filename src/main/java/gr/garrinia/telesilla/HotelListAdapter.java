/*
 * Adapts an array of hotel names into rows: each call inflates the hotel_list layout and puts the
 * name at that position into its text view.
 */
package gr.garrinia.telesilla;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HotelListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	View view;

	public HotelListAdapter(Context context, String[] values) {
		super(context, R.layout.hotel_list, values);
		this.context = context;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.hotel_list, parent, false);
		TextView hotellist_txtView = (TextView) view
				.findViewById(R.id.hotellist_txtview);
		// Positions here are the adapter's own and start at 0; the ListView header is counted
		// outside the adapter.
		hotellist_txtView.setText(values[position]);
			
		return view;
	}
}
