/*
 * Lists hotel names from HotelService under a non-selectable logo header. A tap stores the chosen
 * hotel's id in HotelService, then opens SideMenuFragmentActivity, passing along the alertMessage
 * this activity received, and finishes.
 */
package gr.garrinia.telesilla;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class HotelListActivity extends ListActivity{

	String alertMessage;
	String[] hotelname, hotelid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		alertMessage = getIntent().getStringExtra("alertMessage");
				
		// setting the header of the activity
		View header  = View.inflate(this, R.layout.logo, null );
		// The header is added as not selectable, so tapping the logo does not reach
		// onListItemClick.
		getListView().addHeaderView(header,"logo", false);
			
		// some more design touches
		getListView().setCacheColorHint(0);
		getListView().setBackgroundResource(R.drawable.bg_480_800);

		// changing the dividers
		getListView().setDivider(null);
		// adding some space between main menu text.
		getListView().setPadding(20, 10, 20, 10);
		
		hotelname = HotelService.getHotelName();	
		
		// initialize layout
		HotelListAdapter adapter = new HotelListAdapter(this, hotelname);
		setListAdapter(adapter); 		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		hotelid = HotelService.getHotelId();
		// position 0 is the header
		HotelService.setHotelIdChoice(hotelid[position-1]);
		Intent itnt = new Intent(this, SideMenuFragmentActivity.class);
		itnt.putExtra("alertMessage", alertMessage);
        startActivity(itnt);
		// Finishing keeps this list off the back stack once a hotel is chosen.
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
	   this.finish();
	} 
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
