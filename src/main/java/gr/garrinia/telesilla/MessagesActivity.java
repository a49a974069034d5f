/*
 * Shows the hotel messages list: on creation it loads the localized header and clears the
 * new-message counters. It then binds HotelService.getMessages() to a MessagesListAdapter. The
 * home button and the back key both start SideMenuFragmentActivity and finish this screen. The
 * refresh button asks HotelService to fetch messages again while its checkRefreshPressed flag
 * allows it.
 */
package gr.garrinia.telesilla;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class MessagesActivity extends ListActivity{

	ArrayList<HashMap<String, String>> msg;
	
	@SuppressWarnings("deprecation")
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
       
        setContentView(R.layout.messages_list);
        HotelService.getMenuHeaderLang();
        // Both counters are zeroed on entry; the offers screens show their new-message badge only
        // while HotelService.getMsgHolder() is above zero.
        HotelService.msgcount=0;
        TextView txt = (TextView)findViewById(R.id.txt_title);
		txt.setText(HotelService.men_messages);
		HotelService.setMsgHolder(0);
		
        msg = HotelService.getMessages();
        
        
        MessagesListAdapter adapter = new MessagesListAdapter(this, msg);
        setListAdapter(adapter);
        
        final ImageButton homebtn = (ImageButton) findViewById(R.id.home_btn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intnt = new Intent(MessagesActivity.this, SideMenuFragmentActivity.class);
               	MessagesActivity.this.startActivity(intnt);
               	MessagesActivity.this.finish();
            }
        });
        
        final ImageButton refreshbtn = (ImageButton) findViewById(R.id.refreshBtn);
        refreshbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// With the flag set, it is cleared before callMessages runs, so a second tap
            	// before something sets it again only disables the button. messagesUi is set true
            	// here, while OffersFragment sets it false before calling refreshMsg.
            	if(HotelService.checkRefreshPressed){
                	HotelService.checkRefreshPressed = false;
                	refreshbtn.setEnabled(true);
                	HotelService.messagesUi = true;
                	HotelService.callMessages();
        		}else{
        			refreshbtn.setEnabled(false);
        		}
            }
        });

	}
	
	@Override
	 public void onBackPressed() {
		Intent i = new Intent(this, SideMenuFragmentActivity.class);
    	startActivity(i);
    	finish();
    	
	  }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

}
