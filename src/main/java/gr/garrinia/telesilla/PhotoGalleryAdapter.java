/*
 * Supplies one ImageView page per file name in HotelService.galHolder to a ViewPager. Each page
 * decodes its file from LS-Hotel on external storage when that is mounted, otherwise from the
 * app's internal files directory. Pages are created and removed on demand by the pager.
 */
package gr.garrinia.telesilla;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class PhotoGalleryAdapter extends PagerAdapter {

	private String GalImages[];
	Context context;

	PhotoGalleryAdapter(Context context) {
		GalImages = HotelService.galHolder;
		this.context = context;
	}

	@Override
	public int getCount() {
		return GalImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is its ImageView, so identity comparison matches a view to its page.
		return view == ((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);		   
		if (isSDPresent){
			File SDCardRoot = Environment.getExternalStorageDirectory();
			File bgFile = new File(SDCardRoot, "LS-Hotel/"+GalImages[position]);
			String pathToFile = bgFile.toString();

			if (bgFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of each
				// decoded photo at the cost of transparency.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bgBitmap = BitmapFactory.decodeFile(pathToFile,options);					
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageBitmap(bgBitmap);
				// The view joins the container only when the file exists; for a missing file an
				// empty, unattached ImageView is still returned as the page key.
				container.addView(imageView);
			}
		} else{
			File bgFile = new File(context.getFilesDir()+File.separator +GalImages[position]);
			String pathToFile = bgFile.toString();

			if (bgFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bgBitmap = BitmapFactory.decodeFile(pathToFile,options);					
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageBitmap(bgBitmap);
				container.addView(imageView);
			}
	   }
		return imageView;	    	    		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		  // Removing the view lets the pager drop pages that have moved out of range.
		  container.removeView((View) object);	 
		}
	
}
