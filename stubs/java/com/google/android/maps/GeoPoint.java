// Stand-in for the old maps add-on's GeoPoint: the app only declares fields of this type.
package com.google.android.maps;

/**
 * Holds no coordinates, unlike the add-on's GeoPoint.
 */
public class GeoPoint {
}
