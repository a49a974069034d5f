/*
 * Opens Weather from the side menu with the sample hotel served, and compares every shown figure,
 * text and icon with the forecast read straight from the local server on AppHost.PORT. It also
 * checks that the Fahrenheit button converts the twelve temperature figures and Celsius restores
 * them, and that Weather is absent from the menu when hotelinfo disables it. openWeather must run
 * before text(), which reads views from menu.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the four-day forecast from the weather service stand-in, in °C and °F. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	// per day: weekday, temperature, description, maximum, minimum, icon
	private static final int[][] SLOTS = {
			{R.id.day1_txt, R.id.temp1_txt, R.id.desc1_txt, R.id.max1_txt, R.id.min1_txt, R.id.day1_img},
			{R.id.temp2_txt, R.id.day2_txt, R.id.desc2_txt, R.id.max2_txt, R.id.min2_txt, R.id.day2_img},
			{R.id.temp3_txt, R.id.day3_txt, R.id.desc3_txt, R.id.max3_txt, R.id.min3_txt, R.id.day3_img},
			{R.id.temp4_txt, R.id.day4_txt, R.id.desc4_txt, R.id.max4_txt, R.id.min4_txt, R.id.day4_img}};

	private Path data;
	private SideMenuFragmentActivity menu;

	@Before
	public void serveSample() throws Exception {
		data = AppHost.serveSample("hotel");
	}

	/** From the program's start to the side menu in English, then its Weather, once the forecast is in. */
	private void openWeather() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Weather");
		// Waits until the fourth day's slot has text, and fails if none appears within 10000.
		assertTrue(AppHost.await(() -> text(R.id.day4_txt).length() > 0, 10000));
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	/** What the weather stand-in answers for the hotel's place. */
	private static JSONArray forecast() throws Exception {
		// Expectations come from the same served forecast, so the test holds no fixed weather
		// values.
		try (InputStream in = new URL("http://127.0.0.1:" + AppHost.PORT
				+ "/data/2.5/forecast/daily?lat=37.5673&lon=22.8015&cnt=4&units=metric").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("list");
		}
	}

	private static String round(double value) {
		// String.valueOf comes first, so BigDecimal rounds the decimal as printed rather than the
		// double's binary value; half up gives 21.5 to 22, 21.49 to 21 and -2.5 to -3.
		return new BigDecimal(String.valueOf(value)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	}

	@Test
	public void weatherShowsTheFourDaysOfTheForecast() throws Exception {
		openWeather();
		JSONArray days = forecast();

		assertEquals("Weather", text(R.id.txt_title));
		for (int i = 0; i < 4; i++) {
			JSONObject day = days.getJSONObject(i);
			// dt is in seconds and Date wants milliseconds; both formats use the JVM's default
			// locale and time zone.
			Date date = new Date(day.getLong("dt") * 1000);
			String weekday = new SimpleDateFormat("EEEE").format(date);
			JSONObject temp = day.getJSONObject("temp");
			JSONObject sky = day.getJSONArray("weather").getJSONObject(0);
			int[] slot = SLOTS[i];
			// Only the first day's slot adds its date on a second line, as dd/MM/yyyy.
			assertEquals(i == 0 ? weekday + "\n" + new SimpleDateFormat("dd/MM/yyyy").format(date) : weekday, text(slot[0]));
			assertEquals(round(temp.getDouble("day")), text(slot[1]));
			assertEquals(sky.getString("description"), text(slot[2]));
			assertEquals(round(temp.getDouble("max")), text(slot[3]));
			assertEquals(round(temp.getDouble("min")), text(slot[4]));
			// Icons are found by name: an icon code such as 10d maps to drawable a10d, and a name
			// with no drawable gives id 0.
			int icon = menu.getResources().getIdentifier("a" + sky.getString("icon"), "drawable", menu.getPackageName());
			// Robolectric's shadow records which resource id the drawable was created from.
			assertEquals(icon, shadowOf(((ImageView) menu.findViewById(slot[5])).getDrawable()).getCreatedFromResId());
		}
		assertEquals("HUM: " + days.getJSONObject(0).getInt("humidity") + "%", text(R.id.hum1_txt));
		assertEquals("SPD: " + days.getJSONObject(0).getString("speed") + "m/s", text(R.id.spe1_txt));
	}

	@Test
	public void fahrenheitConvertsTheShownFiguresAndCelsiusBringsThemBack() throws Exception {
		openWeather();
		// each day's temperature, maximum and minimum
		int[] figures = new int[12];
		String[] celsius = new String[12];
		for (int i = 0; i < 12; i++) {
			// i / 3 picks the day and i % 3 one of slot indexes 1, 3 and 4; i = 5 gives
			// SLOTS[1][4], day two's minimum.
			figures[i] = SLOTS[i / 3][new int[] {1, 3, 4}[i % 3]];
			celsius[i] = text(figures[i]);
		}

		menu.findViewById(R.id.fahrenheit).performClick();
		for (int i = 0; i < 12; i++) {
			// Converts from the shown, already rounded Celsius: 21 gives 69.8, which rounds to 70.
			assertEquals(String.valueOf(Math.round(Integer.parseInt(celsius[i]) * 1.8 + 32)), text(figures[i]));
		}
		// While Fahrenheit is shown, only the Celsius button can be pressed.
		assertTrue(menu.findViewById(R.id.celcius).isEnabled());
		assertFalse(menu.findViewById(R.id.fahrenheit).isEnabled());

		menu.findViewById(R.id.celcius).performClick();
		for (int i = 0; i < 12; i++) {
			assertEquals(celsius[i], text(figures[i]));
		}
		assertFalse(menu.findViewById(R.id.celcius).isEnabled());
	}

	@Test
	public void weatherIsInTheMenuOnlyWhenTheHotelEnablesIt() throws Exception {
		// The edit is made before enter, so the first sync already carries the disabled flag.
		AppHost.edit(data.resolve("hotelinfo.json"), "\"enableweather\": \"yes\"", "\"enableweather\": \"no\"");

		assertEquals(-1, AppHost.child(AppHost.enter(), "Weather"));
	}
}
