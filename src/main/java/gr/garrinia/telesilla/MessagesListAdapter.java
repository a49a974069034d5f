/*
 * Shows a list of message maps in the platform's two-line row layout, with the value under "nam"
 * on the first line and "msg" under it. It reads the list it was given, so changes to that list
 * appear after the list view is notified.
 */
package gr.garrinia.telesilla;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the hotel's messages, each row showing the message's name over its text. The rows come
 * from MessagesDataManipulator.selectAll, keyed "nam" and "msg".
 */
public class MessagesListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<HashMap<String, String>> messages;

	public MessagesListAdapter(Context context, ArrayList<HashMap<String, String>> messages) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; only its two texts are reset below.
		if (v == null) {
			// Passing the parent with false takes its layout parameters without attaching the row,
			// which the list does itself.
			v = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// A map lacking either key sets null, which TextView shows as empty text.
		HashMap<String, String> message = messages.get(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(message.get("nam"));
		((TextView) v.findViewById(android.R.id.text2)).setText(message.get("msg"));
		return v;
	}
}
