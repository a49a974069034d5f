/*
 * Shows a startup advertisement image for up to five seconds and then hides it. onCreateView takes
 * the file name from HotelService.getStartUp and loads it from LS-Hotel on external storage when
 * that is mounted, otherwise from the app's files directory. A thread then waits in 100 ms steps
 * and hides the image view on the UI thread, provided the fragment is still attached.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class StartUpAdvFragment extends Fragment{
	View view;
	/**
	 * Ends the wait early at the next 100 ms check once it is false.
	 */
	protected boolean _active = true;
    /**
     * 5000 ms means at most 50 sleeps of 100 ms.
     */
    protected int _splashTime = 5000;
    ImageView myImageView;
	Bitmap startupBitmap;
	Boolean isSDPresent;
	Cursor startupadv = null;
	/**
	 * An instance field, so it stops a second load only when onCreateView runs again on this same
	 * instance.
	 */
	Boolean loadStartUpAdvBoolean = false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.startupadv, container,false);

		String startUp	= HotelService.getStartUp();
		if(loadStartUpAdvBoolean == false){
			//Load Only for one times
			loadStartUpAdvBoolean = true;
			// A null name, or the one excluded value, skips both the image and the timer, leaving
			// the view as the layout defines it.
			if(startUp  != null && !startUp.equals("take3dsenglish") ){

				isSDPresent	= android.os.Environment.getExternalStorageState()
			   			.equals(android.os.Environment.MEDIA_MOUNTED);

				if (isSDPresent) {
						File SDCardRoot = Environment.getExternalStorageDirectory();
					    File startupFile = new File(SDCardRoot, "LS-Hotel/"+startUp);
	  				 	File finalPath = new File(SDCardRoot, "LS-Hotel/");

					 if (startupFile.exists()) {
						String pathToFile;

	   				 // Resolves to the same file as startupFile.
	   				 pathToFile = finalPath.toString()+File.separator+startUp;

					 startupBitmap = BitmapFactory.decodeFile(pathToFile);
					 myImageView = (ImageView) view.findViewById(R.id.sua);
					 myImageView.setAdjustViewBounds(true);
					 myImageView.setImageBitmap(startupBitmap);

					 }

				}
				else{

					File startupFile = new File(getActivity().getFilesDir()+File.separator + startUp);
					if(startupFile.exists()) {
					String pathToFile = startupFile.toString();

					 startupBitmap = BitmapFactory.decodeFile(pathToFile);
					 myImageView = (ImageView) view.findViewById(R.id.sua);
					 myImageView.setAdjustViewBounds(true);
					 myImageView.setImageBitmap(startupBitmap);
					}

				}

				 Thread splashTread = new Thread() {
				    @Override
				    public void run() {
				        int waited = 0;
				        try {
				            // Ends after 50 rounds, or once _active turns false, since waited only
				            // grows while _active holds.
				            while(_active && (waited < _splashTime)) {
				                sleep(100);
				                if(_active) {
				                    waited += 100;
				                }
				            }
				        } catch(InterruptedException e) {

				            // The finally block still runs after this return, so an interrupted
				            // wait hides the image too.
				            return;

				        } finally {

				            // The fragment may have been detached while waiting
				            Activity activity = getActivity();
				            if (activity != null) {
				            activity.runOnUiThread(new Runnable() {

				              public void run() {

				            	 // Looked up again because myImageView is assigned above only when
				            	 // the file existed.
				            	 myImageView = (ImageView) view.findViewById(R.id.sua);
					        	 myImageView.setVisibility(View.GONE);

				              }

				            });//END runOnUiThread
				            }

				        }
				    }

				 };//END splashTile

				 splashTread.start();

		   }

		}

        return view;

	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

	}
}
