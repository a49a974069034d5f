/*
 * Shows the hotel's photo gallery as swipeable pages backed by PhotoGalleryAdapter. The menu
 * button and the back key both finish this screen and open SideMenuFragmentActivity in its place.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

public class PhotoGalleryActivity extends Activity  {
	
	ViewPager mPager;
	ImageButton mImgBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogallery_fragment);
		mPager = (ViewPager) findViewById(R.id.pager);
		/* simple gallery */
		PhotoGalleryAdapter adapter = new PhotoGalleryAdapter(this);
    	mPager.setAdapter(adapter);
    	
		mImgBtn = (ImageButton) findViewById(R.id.leftmenu);
		mImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PhotoGalleryActivity.this, SideMenuFragmentActivity.class);
				// This screen is finished before the menu starts, so the menu replaces it instead
				// of stacking on top.
				finish();
				startActivity(intent);	    								
			}
		});	
	
	}

	@Override 
	public void onBackPressed() {
		   Intent i = new Intent(PhotoGalleryActivity.this, SideMenuFragmentActivity.class);
		   finish();
		   startActivity(i); 
	}
	
	@Override
	  public void onDestroy() {
	    super.onDestroy();
	}
	
}
