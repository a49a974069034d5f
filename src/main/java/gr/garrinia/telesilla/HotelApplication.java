/*
 * Initializes the Parse SDK at process start and makes RootActivity the default target opened by
 * push notifications.
 */
package gr.garrinia.telesilla;

import android.app.Application;

import com.parse.Parse;
import com.parse.PushService;

public class HotelApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();
  
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		PushService.setDefaultPushCallback(this, RootActivity.class);
		

	}

}
