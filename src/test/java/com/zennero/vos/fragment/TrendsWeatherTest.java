/*
 * Checks the trends list, the weather list and the trend share chooser, each opened from the
 * drawer. Expected data is read from the service with Gson and compared row by row with the
 * adapter's views. Trend bars are checked by their background colour, and weather temperatures by
 * the unit preference, including after the activity returns from a stop. Comments posted through
 * the service beforehand change the trend scale, so the bars differ between rows.
 */
package com.zennero.vos.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.adapter.BookmarkFollowTest;
import com.zennero.vos.dto.BgFeedContainer;
import com.zennero.vos.dto.TrendsFeedContainer;
import com.zennero.vos.model.BgFeed;
import com.zennero.vos.model.TrendsFeed;
import com.zennero.vos.util.UserUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrendsWeatherTest extends AppTestBase {

	/**
	 * Bar view ids in order: index 0 is bar 1 and lines up with getScaleBar1 in the check loop.
	 */
	private static final int[] BARS = { R.id.imageViewScale1, R.id.imageViewScale2, R.id.imageViewScale3,
			R.id.imageViewScale4, R.id.imageViewScale5 };

	/**
	 * A plain GET mapped with Gson into the given type; the status code is not checked here.
	 */
	private static <T> T get(String path, Class<T> type) throws Exception {
		try (InputStream in = new URL(ENDPOINT + path).openConnection().getInputStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
		}
	}

	/** Clicks drawer row i and waits for the list the shown fragment fills. */
	private static BaseListFragment openRow(HomeActivity home, int row) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		final BaseListFragment fragment = (BaseListFragment) shown(home);
		waitUntil("the list", () -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() > 0);
		return fragment;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * True only for a ColorDrawable background in pure red; any other kind of background throws
	 * ClassCastException.
	 */
	private static boolean red(View row, int id) {
		return ((ColorDrawable) row.findViewById(id).getBackground()).getColor() == Color.RED;
	}

	/** Comments on an item through the service, which makes it the most active, so bars differ. */
	private static void comment(HomeActivity home, int item) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ENDPOINT + "/comment/save.json").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"guid\":\"" + UserUtils.loadUserGuid(home) + "\",\"newsFeedId\":" + item
					+ ",\"comment\":\"Busy\"}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void trendsRowShowsTrendRowsWithBars() throws Exception {
		HomeActivity home = startHome();
		// Five comments on the last feed item make it the busiest, and the test expects the last
		// trend row to have an empty fifth bar, so not every row has full bars.
		int item = NewsFeedsFragment.newsFeedContainer.getNewsFeed().getLast().getId();
		for (int i = 0; i < 5; i++) {
			comment(home, item);
		}
		BaseListFragment fragment = openRow(home, 1);

		assertTrue(fragment instanceof TrendsFragment);
		TrendsFeedContainer expected = get("/trendsfeed/initread.json?region=US", TrendsFeedContainer.class);
		ListAdapter adapter = fragment.getListAdapter();
		assertEquals(expected.getTrendsFeed().size(), adapter.getCount());
		assertTrue(expected.getTrendsFeed().getLast().getScaleBar5().isEmpty());
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			TrendsFeed trend = expected.getTrendsFeed().get(i);
			// Each row reuses the one before it, as a scrolled list does.
			row = adapter.getView(i, row, fragment.getListView());
			assertEquals(trend.getTrendTitle(), text(row, R.id.textViewTitle));
			assertEquals(trend.getSource(), text(row, R.id.textViewSource));
			assertEquals(trend.getScaleNumber(), text(row, R.id.textViewScaleNumber));
			String[] bars = { trend.getScaleBar1(), trend.getScaleBar2(), trend.getScaleBar3(),
					trend.getScaleBar4(), trend.getScaleBar5() };
			for (int b = 0; b < 5; b++) {
				// A bar is red exactly when its scale string is non-empty, so a recycled row must
				// clear bars that the previous row turned red.
				assertEquals(trend.getTrendTitle() + " bar " + (b + 1), !bars[b].isEmpty(), red(row, BARS[b]));
			}
		}
	}

	@Test
	public void weatherRowShowsCitiesInTheUnitSetting() throws Exception {
		// The controller is kept so the activity can be stopped and resumed later in the test.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch()).setup();
		HomeActivity home = controller.get();
		waitForFeed(home);
		BaseListFragment fragment = openRow(home, 3);

		assertTrue(fragment instanceof WeatherFragment);
		BgFeedContainer expected = get("/bgfeed/initread.json?region=US", BgFeedContainer.class);
		// The weather list has three rows, and row 0 shows the first city of the background feed,
		// which is shown as "New York".
		assertEquals(3, fragment.getListAdapter().getCount());
		BgFeed city = expected.getBgFeed().get(0);
		View row = fragment.getListAdapter().getView(0, null, fragment.getListView());
		assertEquals("New York", text(row, R.id.textViewCity));
		assertEquals(city.getCond(), text(row, R.id.textViewCond));
		// Celsius by default: the current temperature gets a degree-C suffix, and the high is
		// shown as "H" followed by the Celsius high.
		assertEquals(city.getcNum() + "\u00b0C", text(row, R.id.textViewTemp));
		assertEquals("H" + city.getHiC(), text(row, R.id.textViewHi));

		// After the unit changes, opening the row again builds the rows with the Fahrenheit
		// temperature and the Fahrenheit low.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("unit", "Fahrenheit").commit();
		fragment = openRow(home, 3);
		row = fragment.getListAdapter().getView(0, null, fragment.getListView());
		assertEquals(city.getfNum() + "\u00b0F", text(row, R.id.textViewTemp));
		assertEquals("L" + city.getLoF(), text(row, R.id.textViewLo));

		// Back from settings with another unit, the weather screen shows it.
		controller.pause().stop();
		// The unit changes while the activity is stopped, as from a settings screen, and idling
		// the main looper runs the work queued by the resume.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("unit", "Celsius").commit();
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The same fragment must still be shown, so the row below comes from its live list view.
		assertEquals(fragment, shown(home));
		ListView list = fragment.getListView();
		// getChildAt counts visible children, so header count minus first visible position gives
		// the first data row: with one header and position 0 shown, that is child 1.
		row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals(city.getcNum() + "\u00b0C", text(row, R.id.textViewTemp));
	}

	/** Every app the trend's share chooser lists gets the trend; the email app gets it through the base intent. */
	@Test
	public void trendShareGivesEveryListedAppTheTrend() {
		HomeActivity home = startHome();
		// The share handlers and the check on the chooser's texts come from BookmarkFollowTest, so
		// trends share by the same rules as bookmarks.
		BookmarkFollowTest.shareTargets(home);
		BaseListFragment fragment = openRow(home, 1);
		fragment.getListAdapter().getView(0, null, fragment.getListView()).findViewById(R.id.imageButtonShare).performClick();
		BookmarkFollowTest.assertSharesText(nextStarted());
	}
}
