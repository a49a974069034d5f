/*
 * Supplies groups and child rows for an expandable side menu. Groups are Parent entries, and their
 * children are title strings. Each child row gets an icon chosen from its group title and its own
 * title. Most icons are bundled drawables. The language row and the social-network and booking
 * rows load bitmaps from the app folder, using external storage when mounted and the internal
 * files dir otherwise. The parent list is held in a static field, so every instance uses the list
 * last passed to a constructor.
 */
package gr.garrinia.telesilla;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

 public class SideMenuAdapter extends BaseExpandableListAdapter {

	String mTitle;
	/**
	 * Static, so each new adapter replaces the list for all instances.
	 */
	public static ArrayList<Parent> mParent;
	Boolean	isSDPresent;
	TextView textView;
	ImageView imgView;
	private LayoutInflater inflater;

	public SideMenuAdapter(Context context, ArrayList<Parent> parent) {
        mParent = parent;
        inflater = LayoutInflater.from(context);
	  }
	@Override
	public int getGroupCount() {
		// Group and child counts come straight from the Parent list, so it must be filled before
		// the list view asks for them.
		return mParent.size();
	}
	

	@Override
	public int getChildrenCount(int groupPosition) {
		return mParent.get(groupPosition).getArrayChildren().size();
	}
	

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the title string, which getGroupView shows through toString.
		return mParent.get(groupPosition).getTitle();
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mParent.get(groupPosition).getArrayChildren().get(childPosition);
	}
	

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so they change when the list changes, which matches hasStableIds
		// returning false.
		return groupPosition;
	}
	

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so children in different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	

	@Override
	public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new holder is attached as the view's tag on every call.
		ViewHolder holder = new ViewHolder(); 
		holder.groupPosition = 0;   
		final View v;
		// A recycled row is reused. Otherwise one is inflated without attaching it, because the
		// list view adds it itself.
		if(convertView == null) {
				v = inflater.inflate(R.layout.list_item_parent, parent, false);
		} else v=convertView;
	    TextView textView = (TextView) v.findViewById(R.id.list_item_text_view); 
	    textView.setText(getGroup(groupPosition).toString()); 
	    v.setTag(holder);    	
		return v;
	}
	protected class ViewHolder {
	        protected Button button;
	        protected int childPosition;   
	        protected int groupPosition;   
	    } 
	

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(); 
		holder.childPosition = 0;
		holder.groupPosition = 0; 
		View v;
		    if (convertView == null) {
		        v = inflater.inflate(R.layout.list_item_child, parent, false);
		    } else v=convertView;
		    	
		    	    // imgView, textView and mTitle are fields that each call overwrites, so they
		    	    // hold the row being built now.
		    	    imgView = (ImageView) v.findViewById(R.id.img_child);
		    	    textView = (TextView) v.findViewById(R.id.list_item_text_child);
		    	    mTitle = mParent.get(groupPosition).getArrayChildren().get(childPosition);
				    textView.setText(mTitle);
				    
				    String soc_name[] = HotelService.soc_name;
				    String boo_name[] = HotelService.boo_name;
				    
				    // In this group each child title is compared with every menu label in turn. A
				    // title matching none gets no icon here.
				    if (mParent.get(groupPosition).getTitle().equals(HotelService.hi_name)){
				    	//Language Choice Title
				    	if (mTitle.equals("Language Selection")){
				    		String langHolderSelected = HotelService.usrlangholder;
				    		isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				    	    	if (isSDPresent){// If SD exists
				    	    		File SDCardRoot = Environment.getExternalStorageDirectory();
				    	    		File bgImgFile = new File(SDCardRoot, "LS-Hotel/"+langHolderSelected);
				    	    		String pathToFile = bgImgFile.toString();
				    	    		Bitmap imageBitmap = BitmapFactory.decodeFile(pathToFile);
				    	    		imgView.setImageBitmap(imageBitmap);
				    	    		}else { 
				    	    			String pathToFile = v.getContext().getFilesDir() + File.separator + langHolderSelected;
				    	    			Bitmap imageBitmap = BitmapFactory.decodeFile(pathToFile);
				    	    			imgView.setImageBitmap(imageBitmap);
				    	    		}
				    		}
				    	// Hotel Selection child title
				    	if (mTitle.equals(HotelService.men_hotelselection)){
				    		imgView.setImageResource(R.drawable.select_hotel_icon);
				    	}//End of Hotel Selection
				    	
				    	// Home child title
				    	if (mTitle.equals(HotelService.men_home)){
				    		imgView.setImageResource(R.drawable.home_icon);
				    	}//End of Home
				    	
				    	// Hotel Information child title
				    	if (mTitle.equals(HotelService.men_hotelinformation)){
				    		imgView.setImageResource(R.drawable.hotel_icon);
				    	}//End of Hotel Information
				      	
				    	// Hotel Location child title
				    	if (mTitle.equals(HotelService.men_findus)){
				    		imgView.setImageResource(R.drawable.findus_icon);
				    	}//End of Hotel Location
				    	
				    	// Contact Us child title
				    	if (mTitle.equals(HotelService.men_contactus)){
				    		imgView.setImageResource(R.drawable.contact_icon);
				    	}//End of Contact Us
				    	
				    	// Photo Gallery child title
				    	if (mTitle.equals(HotelService.men_photogallery)){
				    		imgView.setImageResource(R.drawable.photogallery_icon);
				    	}//End of Photo Gallery
				    	
				    	// POI child title
				    	if (mTitle.equals(HotelService.men_pois)){
				    		imgView.setImageResource(R.drawable.poi_icon);
				    	}//End of POI
				    	
				    	// Special Offers child title
				    	if (mTitle.equals(HotelService.men_specialoffers)){
				    		imgView.setImageResource(R.drawable.offers_icon);
				    	}//End of Special Offers
				    	
				    	// Hotel Weather Forecast child title
				    	if (mTitle.equals(HotelService.men_weather)){
				    		imgView.setImageResource(R.drawable.weather_icon);
				    	}//End of Hotel Weather Forecast

				    	// Hotel Reservation Form child title
				    	if (mTitle.equals(HotelService.men_reservationform)){
				    		imgView.setImageResource(R.drawable.request_form_icon);
				    	}
		
				    }//End of hotel information parent
				    
				    else if (mParent.get(groupPosition).getTitle().equals(HotelService.men_accomodation)){
					   //Accommodation child title
					   imgView.setImageResource(R.drawable.bullet_icon);
					}//End of Accommodation 
				    
				    else if (mParent.get(groupPosition).getTitle().equals(HotelService.men_socialnetworks)){
				    	 // soc_name and soc_imagelink are indexed by the child position, so
				    	 // children must follow their order. A title that differs falls back to
				    	 // the bullet icon.
				    	 if (soc_name.length!=0){
				    		 final String socTitle = soc_name[childPosition];
				    		 if (mTitle.equals(socTitle)){
				    			 final String socImgLink = HotelService.soc_imagelink[childPosition];
				    			 isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				    	    	 if (isSDPresent){// If SD exists
				    	    		File SDCardRoot = Environment.getExternalStorageDirectory();
				    	    		File bgImgFile = new File(SDCardRoot, "LS-Hotel/"+socImgLink);
				    	    		String pathToFile = bgImgFile.toString();
				    	    		// The external-storage path checks that the file exists and
				    	    		// falls back to the bullet. The internal path decodes the file
				    	    		// directly.
				    	    		if (bgImgFile.exists()){
				    	    			Bitmap imageBitmap = BitmapFactory.decodeFile(pathToFile);
				    	    			imgView.setImageBitmap(imageBitmap);
				    	    		} else imgView.setImageResource(R.drawable.bullet_icon);
				    	    		}else { 
				    	    			String pathToFile = v.getContext().getFilesDir() + File.separator + socImgLink;
				    	    			Bitmap imageBitmap = BitmapFactory.decodeFile(pathToFile);
				    	    			imgView.setImageBitmap(imageBitmap);
				    	    		}
				    		 } else imgView.setImageResource(R.drawable.bullet_icon);
				    	 } else imgView.setImageResource(R.drawable.bullet_icon);
					
					} else if (mParent.get(groupPosition).getTitle().equals(HotelService.men_booking)){
						// The bullet is set first and is replaced only when a matching booking
						// image is loaded.
						imgView.setImageResource(R.drawable.bullet_icon);
					   // Same lookup as the social-network branch, using boo_name and
					   // boo_imagelink indexed by the child position.
					   if (boo_name.length!=0){
				    		 final String bookTitle = boo_name[childPosition];
				    		 if (mTitle.equals(bookTitle)){
				    			 final String bookImgLink = HotelService.boo_imagelink[childPosition];
				    			 isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				    	    	 if (isSDPresent){// If SD exists
				    	    		File SDCardRoot = Environment.getExternalStorageDirectory();
				    	    		File bgImgFile = new File(SDCardRoot, "LS-Hotel/"+bookImgLink);
				    	    		String pathToFile = bgImgFile.toString();
				    	    		if (bgImgFile.exists()){
				    	    			Bitmap imageBitmap = BitmapFactory.decodeFile(pathToFile);
				    	    			imgView.setImageBitmap(imageBitmap);
				    	    		} else imgView.setImageResource(R.drawable.bullet_icon);
				    	    		}else { 
				    	    			String pathToFile = v.getContext().getFilesDir() + File.separator + bookImgLink;
				    	    			Bitmap imageBitmap = BitmapFactory.decodeFile(pathToFile);
				    	    			imgView.setImageBitmap(imageBitmap);
				    	    		}
				    		 } else imgView.setImageResource(R.drawable.bullet_icon);
				    	 } else imgView.setImageResource(R.drawable.bullet_icon);
				    }
				    
				    else if (mParent.get(groupPosition).getTitle().equals(HotelService.men_activities)){
				    	imgView.setImageResource(R.drawable.bullet_icon);	
				    }//End of activities
				    
				    else if (mParent.get(groupPosition).getTitle().equals(HotelService.men_facilities)){
				    	imgView.setImageResource(R.drawable.bullet_icon);	
				    }//End of facilities
				    
				    else {
						imgView.setImageResource(R.drawable.bullet_icon); 
				    }
		    v.setTag(holder);	    
	    return v;
	}
	

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so child clicks reach the list's listener.
		return true;
	}
	@Override
    public void registerDataSetObserver(DataSetObserver observer) {
      super.registerDataSetObserver(observer);
    }
}
