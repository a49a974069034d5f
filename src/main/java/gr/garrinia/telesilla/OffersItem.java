/*
 * One offer in the offers list; toString returns the title, the text ArrayAdapter shows.
 */
package gr.garrinia.telesilla;

/**
 * One row of the special offers list: the offer's title.
 */
public class OffersItem {

	private final String title;

	public OffersItem(String title) {
		this.title = title;
	}

	/**
	 * ArrayAdapter shows an item through its text, so the row shows the title.
	 */
	@Override
	public String toString() {
		return title;
	}
}
