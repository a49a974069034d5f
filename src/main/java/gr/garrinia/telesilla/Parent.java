/*
 * A side menu group: a title plus a list of child titles.
 */
package gr.garrinia.telesilla;

import java.util.ArrayList;

/**
 * A group of the side menu: its title and the titles of its children.
 */
public class Parent {

	private String mTitle;
	private ArrayList<String> mArrayChildren = new ArrayList<String>();

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public ArrayList<String> getArrayChildren() {
		// Returns the stored list itself, so changes made through it reach this group.
		return mArrayChildren;
	}

	public void setArrayChildren(ArrayList<String> arrayChildren) {
		// Replaces the list; a null here makes getArrayChildren return null.
		mArrayChildren = arrayChildren;
	}
}
