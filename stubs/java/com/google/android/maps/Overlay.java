// Stand-in for the old maps add-on's Overlay: the app only declares a List<Overlay> field.
package com.google.android.maps;

/**
 * Has no draw method, unlike the add-on's Overlay.
 */
public class Overlay {
}
