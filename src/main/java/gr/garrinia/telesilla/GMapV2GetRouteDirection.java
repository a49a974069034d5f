/*
 * Fetches a route between two points from the directions service and turns it into an ordered list
 * of points. getDocument downloads and parses the XML answer. getDirection walks its step
 * elements, reading each location through location(). A failed fetch returns a null document,
 * which getDirection turns into an empty list, so a caller chains the two without its own check.
 */
package gr.garrinia.telesilla;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the directions service (R.string.directions_url) for a route and reads its points. The
 * answer is the service's XML document: a route of legs of steps, each step with a start_location
 * and an end_location holding lat and lng.
 */
public class GMapV2GetRouteDirection {

	/**
	 * Blocks on the network, so it runs off the main thread. Gives null when the service can't be
	 * reached or its answer is not XML.
	 */
	public Document getDocument(LatLng start, LatLng end, String mode) {
		// Coordinates are written in decimal as lat,lng. A start of 37.5, 22.8 gives
		// origin=37.5,22.8. The mode is appended as given.
		String url = HotelService.getInstance().getResources().getString(R.string.directions_url)
				+ "?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=" + mode;
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			InputStream in = response.getEntity().getContent();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				// Closed in finally, so the stream is released even when parsing throws.
				in.close();
			}
		} catch (Exception e) {
			// Any network or parse failure is printed and ends in the null below.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The route's points in order: the first step's start, then every step's end. Empty without a
	 * document.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null) {
			return points;
		}
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			// Only the first step adds its start, because each later step starts where the
			// previous one ended. Three steps give four points: start of step one, then three
			// ends.
			if (i == 0) {
				points.add(location(step, "start_location"));
			}
			points.add(location(step, "end_location"));
		}
		return points;
	}

	private LatLng location(Element step, String tag) {
		// Takes the first matching element. A step missing the tag or its lat or lng throws
		// NullPointerException, and a non-numeric value throws NumberFormatException.
		Element location = (Element) step.getElementsByTagName(tag).item(0);
		double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent());
		double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent());
		return new LatLng(lat, lng);
	}
}
