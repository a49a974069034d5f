/*
 * An ArrayAdapter of offer items; the base class fills the resource's TextView with each item's
 * toString.
 */
package gr.garrinia.telesilla;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the special offers list. The row layout (offers_row) is a single TextView, which
 * ArrayAdapter fills with each item's title.
 */
public class OffersAdapter extends ArrayAdapter<OffersItem> {

	public OffersAdapter(Context context, int resource, List<OffersItem> items) {
		super(context, resource, items);
	}
}
