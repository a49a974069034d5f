/*
 * Lets the user type a push message, choose a target platform and send it through Parse, while
 * showing usage counts and recent messages. onCreate reads the app name and user id from the local
 * app-info store and posts them as form fields to a host built from a string resource. It does
 * this on a worker thread and parses the JSON reply into payVersion and objectId. It then returns
 * to the UI thread for fetchData, which starts a callback chain: getTotalMessages, then
 * getPushUsers, then getPastMessages. Each step starts the next only when its Parse query
 * succeeds. The send handler writes to the same Parse classes and then reruns that chain.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import gr.garrinia.telesilla.DataManipulators.AppInfoDataManipulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PushActivity extends Activity {

	/**
	 * The three user counts are filled by getPushUsers. selectedUsers is set by the platform
	 * buttons and by a successful send, so it stays 0 until one of those runs. payVersion comes
	 * from the JSON reply and stays 0 if parsing fails.
	 */
	int iosUsers, androidUsers, totalUsers, selectedUsers, payVersion;
	/**
	 * objectId names the PushCounter row that is both read and incremented. lookUserId and
	 * lookAppName stay null when the local store has no row.
	 */
	String dataDomain, objectId, selectedPlatform, pwd, lookUserId, lookAppName;
	Button sendBtn;
	/**
	 * These HTTP fields are shared between onCreate and the worker thread it starts.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	HttpResponse response;
	HttpPost postHttp;
	HttpEntity entity;
	InputStream inStream;
	List<NameValuePair> nameValuePairs;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_activity);

		// Handle side navigation operations
		ImageButton sidemenuBtn = (ImageButton) findViewById(R.id.sidemenuBtn);

		sidemenuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		final TextView labelTxt = (TextView) findViewById(R.id.labelTxt);
		labelTxt.setText("*Maximum length 100 characters");

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The label only reports the count and does not block input. For example, 30
				// characters give "70 characters left" and 105 give "-5 characters left".
				labelTxt.setText(String.valueOf(100 - (s.length()))
						+ " characters left");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		EditText editTxt = (EditText) findViewById(R.id.editTxt);
		// set an on text changed listener on editText in order to calculate the
		// number of characters left
		editTxt.addTextChangedListener(textWatcher);

		// init send button
		sendBtn = (Button) findViewById(R.id.sendBtn);
		// This only attaches the click handler, so nothing is sent here.
		sendMessage();

		// datadomain for retrieving app user data and package datas
		dataDomain = getResources().getString(R.string.push_data_host) + "/modules/mod_pushnotofication3ds/mobilePushData.php";

		AppInfoDataManipulator appInfoDM = new AppInfoDataManipulator(this);

		appInfoDM.open();

		// Both lookup values keep their previous values (initially null) when the store returns no
		// cursor or an empty one.
		if (appInfoDM.getUserData() != null && appInfoDM.getUserData().getCount() > 0) {
			Cursor c = appInfoDM.getUserData();
			lookAppName = c.getString(c.getColumnIndex("appname"));

			lookUserId = c.getString(c.getColumnIndex("lookuserid"));

			c.close();
		}

		appInfoDM.close();

		postHttp = new HttpPost(dataDomain);

		// add post parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", lookUserId));
		nameValuePairs.add(new BasicNameValuePair("app_name", lookAppName));

		try {
			// The form entity is built once here, before the thread starts, and the worker thread
			// only executes it.
			postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// fetch package data (pay version and counter object id) as json
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					response = hc.execute(postHttp);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				entity = response.getEntity();
				try {
					inStream = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// parse json
				String responsePhp = convertStreamToString(inStream);

				JSONObject jsonResponse;
				try {
					jsonResponse = new JSONObject(responsePhp);
					payVersion = jsonResponse.getInt("payVersion");
					// A reply without either key throws here. The catch leaves any field not yet
					// set at its old value, for example payVersion 0 and objectId null.
					objectId = jsonResponse.getString("objectId");

				} catch (Exception e) {

					e.printStackTrace();
				} finally {

					// Because this runs in finally, the UI setup continues whether or not the
					// reply parsed. The setup touches views, so it is posted back to the UI
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							fetchData();
						}

					});

				}

			}

		}).start();

	}

	private void fetchData() {
		final TextView usersTxt = (TextView) findViewById(R.id.usersTxt);
		final Button iosBtn = (Button) findViewById(R.id.iosBtn);
		final Button androidBtn = (Button) findViewById(R.id.androidBtn);
		final Button bothBtn = (Button) findViewById(R.id.bothBtn);
		// Only the platform label is reset here. selectedUsers is left unchanged until a button is
		// pressed or a send completes.
		selectedPlatform = "both";

		iosBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each platform button shows that platform's count and marks itself pressed while
				// clearing the other two. It also records the platform and recipient count that
				// the send handler reads.
				usersTxt.setText(String.valueOf(iosUsers) + " recipients");
				iosBtn.setBackgroundResource(R.drawable.blue_button_pressed);
				androidBtn.setBackgroundResource(R.drawable.blue_button);
				bothBtn.setBackgroundResource(R.drawable.blue_button);
				selectedPlatform = "ios";
				selectedUsers = iosUsers;
			}

		});

		androidBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				usersTxt.setText(String.valueOf(androidUsers) + " recipients");
				androidBtn.setBackgroundResource(R.drawable.blue_button_pressed);
				iosBtn.setBackgroundResource(R.drawable.blue_button);
				bothBtn.setBackgroundResource(R.drawable.blue_button);
				selectedPlatform = "android";
				selectedUsers = androidUsers;
			}

		});

		bothBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				usersTxt.setText(String.valueOf(totalUsers) + " recipients");
				bothBtn.setBackgroundResource(R.drawable.blue_button_pressed);
				iosBtn.setBackgroundResource(R.drawable.blue_button);
				androidBtn.setBackgroundResource(R.drawable.blue_button);
				selectedPlatform = "both";
				selectedUsers = totalUsers;
			}

		});

		getTotalMessages();
	}

	// retrieve how many messages have been send from a particular installation
	private void getTotalMessages() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("PushCounter");
		// The lookup uses the objectId from the JSON reply, so it depends on onCreate having
		// parsed that reply.
		query.whereEqualTo("objectId", objectId);

		query.getFirstInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject obj, ParseException e) {
				if (e == null) {
					TextView messagesTxt = (TextView) findViewById(R.id.restMessagesTxt);
					// The label shows the stored total against payVersion, for example "140 /
					// 500".
					messagesTxt.setText(String.valueOf(obj.get("TotalMessages"))
							+ " / " + payVersion);
					getPushUsers();
				} else
					Log.d("HotelApp", "Error: " + e.getMessage());
			}
		});
	}

	// retrieve how many users have been registred from every platform
	private void getPushUsers() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("CountUsers");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> users, ParseException e) {
				if (e == null) {
					iosUsers = 0;
					androidUsers = 0;
					for (int i = 0; i < users.size(); i++) {
						// A missing platform keeps the 0 set just above, and rows for other
						// platforms are ignored. If several rows share a platform, the last one
						// wins. For example, android 12 and ios 30 give totalUsers 42.
						if (users.get(i).getString("Platform").equals("android"))
							androidUsers = users.get(i).getInt(
									"numberOfUsers");
						if (users.get(i).getString("Platform").equals("ios"))
							iosUsers = users.get(i).getInt("numberOfUsers");
					}

					totalUsers = androidUsers + iosUsers;
					TextView usersTxt = (TextView) findViewById(R.id.usersTxt);
					usersTxt.setText(String.valueOf(totalUsers) + " recipients");
					getPastMessages();
				} else
					Log.d("HotelApp", "error parsing data");
			}
		});
	}

	// retrieve past messages from PushArchive class
	private void getPastMessages() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("PushArchive");
		// The query returns the ten newest archive entries, newest first.
		query.orderByDescending("createdAt");
		query.setLimit(10);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> messagesList, ParseException e) {
				LinearLayout ln = (LinearLayout) findViewById(R.id.pastMsgLnr);
				// The list is cleared before the error check, so a failed query leaves it empty
				// instead of stale.
				ln.removeAllViews();
				if (e == null) {

					for (int i = 0; i < messagesList.size(); i++) {

						TextView messageTxt = new TextView(PushActivity.this);
						messageTxt.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						messageTxt.setPadding(5, 5, 5, 5);
						messageTxt.setTextSize(14);

						TextView createdAtTxt = new TextView(PushActivity.this);
						createdAtTxt.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						createdAtTxt.setPadding(5, 5, 5, 5);
						createdAtTxt.setTextSize(12);

						// create a separator in order to visualize push
						// messages
						LinearLayout divider = new LinearLayout(
								PushActivity.this);
						// The divider is 1 pixel tall with 15-pixel vertical margins, which draws
						// a thin gray rule between entries.
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						params.height = 1;
						params.setMargins(5, 15, 5, 15);

						messageTxt.setTextColor(0xFF000000);
						createdAtTxt.setTextColor(0xFF000000);
						divider.setBackgroundColor(0xFF888888);

						messageTxt.setText(messagesList.get(i).getString(
								"message"));
						createdAtTxt.setText("Send on "
								+ messagesList.get(i).getCreatedAt());

						ln.addView(messageTxt);
						ln.addView(createdAtTxt);
						ln.addView(divider, params);

					}
				} else
					Log.d("HotelApp", "error parsing data");
			}
		});
	}

	// save and push the typed message to devices
	private void sendMessage() {

		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
				// A stored value of "na" for either the app name or the user id blocks sending and
				// disables the button.
				if (!lookAppName.equals("na") && !lookUserId.equals("na")) {
					// The recipient count for this send is compared with payVersion, not with the
					// stored total. For example, 40 < 500 passes, but 500 < 500 does not.
					if (selectedUsers < payVersion) {
						EditText editTxt = (EditText) findViewById(R.id.editTxt);
						String message = editTxt.getText().toString();

						// getText() returns an Editable, so the message is never null here. An
						// empty message only shows the toast.
						if (message != null && message.length() > 0) {
							try {
								ParseQuery<ParseInstallation> query = ParseInstallation
										.getQuery();
								// Installations are limited to one channel. With "both", no
								// deviceType filter is added, so every installation in that
								// channel is targeted.
								query.whereEqualTo("channels",
										"looksomething3ds");
								if (selectedPlatform.equals("android"))
									query.whereEqualTo("deviceType", "android");
								else if (selectedPlatform.equals("ios"))
									query.whereEqualTo("deviceType", "ios");

								ParsePush push = new ParsePush();
								push.setQuery(query); // Set our Installation
														// query
								push.setMessage(message);
								// The push, the archive save and the counter save all run in the
								// background, so this handler does not wait for any of them.
								push.sendInBackground();

								ParseObject storeMessage = new ParseObject(
										"PushArchive");
								storeMessage.put("message", message);
								storeMessage.saveInBackground();

								// Setting the objectId makes this save update the existing
								// PushCounter row. The increment sends an add-by operation, so the
								// stored total grows by the recipient count rather than by one,
								// for example 100 + 40 = 140.
								ParseObject storeTotalMsg = new ParseObject(
										"PushCounter");
								storeTotalMsg.increment("TotalMessages",
										selectedUsers);
								storeTotalMsg.setObjectId(objectId);
								storeTotalMsg.saveInBackground();

								TextView usersTxt = (TextView) findViewById(R.id.usersTxt);
								Button iosBtn = (Button) findViewById(R.id.iosBtn);
								Button androidBtn = (Button) findViewById(R.id.androidBtn);
								Button bothBtn = (Button) findViewById(R.id.bothBtn);

								// clear edittext
								editTxt.setText("");

								// After a send, the selection resets to both platforms with the
								// full recipient count, matching the state fetchData sets up.
								usersTxt.setText(String.valueOf(totalUsers)
										+ " recipients");
								bothBtn.setBackgroundResource(R.drawable.blue_button_pressed);
								iosBtn.setBackgroundResource(R.drawable.blue_button);
								androidBtn.setBackgroundResource(R.drawable.blue_button);
								selectedPlatform = "both";
								selectedUsers = totalUsers;
							} finally {
								// The chain reruns after the attempt to refresh the counter, the
								// user counts and the past-message list.
								getTotalMessages();
							}
						} else
							Toast.makeText(PushActivity.this,
									"Please insert message first",
									Toast.LENGTH_LONG).show();
					} else {
						// The button stays disabled for the rest of this activity's life, since
						// nothing here enables it again.
						sendBtn.setEnabled(false);
						sendBtn.setBackgroundResource(R.drawable.red_color);
						Toast.makeText(PushActivity.this,
								"You have reached the limit of your available messages",
								Toast.LENGTH_LONG).show();
					}
				} else {
					sendBtn.setEnabled(false);
					sendBtn.setBackgroundResource(R.drawable.red_color);
					Toast.makeText(
							PushActivity.this,
							"Your subscription has expired or you haven't purchased any yet",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	
	/**
	 * Reads the stream line by line and adds "\n" after each line, so non-empty output always ends
	 * with a newline. If a read fails, the text read so far is returned. The stream is closed in
	 * every case.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
