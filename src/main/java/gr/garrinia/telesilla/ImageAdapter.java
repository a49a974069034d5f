/*
 * Supplies gallery thumbnails to an adapter view from HotelService's image name array. That array
 * is read once per adapter, when the adapter is created. Each row decodes its file from LS-Hotel/
 * on external storage into a 140 by 140 center-cropped ImageView. When storage is not mounted, or
 * the file is missing, an empty ImageView with default parameters is returned.
 */
package gr.garrinia.telesilla;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    
    // use the list of images from the HotelService Class
    private String[] GalImages = HotelService.galHolder;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return GalImages.length;
    }

    public Object getItem(int position) {
        return GalImages[position];
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		   if(isSDPresent){		    	
	    		File SDCardRoot = Environment.getExternalStorageDirectory();
	    		File bgFile = new File(SDCardRoot, "LS-Hotel/" + GalImages[position]);
	    		String pathToFile = bgFile.toString(); 
	    		if (bgFile.exists()) { 
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    		    // RGB_565 uses two bytes per pixel and an inSampleSize of 6 downsamples the
	    		    // decode, which keeps thumbnail bitmaps small in memory.
	    		    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    		    options.inSampleSize = 6;	       	    	
	    			Bitmap bgBitmap = BitmapFactory.decodeFile(pathToFile,options);		       	            
	    		    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		    // The parameters are AbsListView.LayoutParams because the parent is a list or
	    		    // grid type of view.
	    		    imageView.setLayoutParams(new AbsListView.LayoutParams(140, 140));
		            
		            imageView.setImageBitmap(bgBitmap);
	    		}		    		
	    }
		return imageView;
    }
}
