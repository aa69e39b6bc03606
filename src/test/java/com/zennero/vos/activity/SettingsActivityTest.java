/*
 * Drives SettingsActivity as reached from the home menu. It checks the region, theme and unit list
 * preferences and their entries, then picks an entry by tapping a row and a dialog item.
 * HomeActivity is paused and stopped while settings is open, then restarted and resumed as on
 * return. A region change must rebuild the drawer, feed, weather and header for the new edition,
 * and a theme change must replace the feed fragment. A plain restart must keep the same fragment.
 * The tests keep HomeActivity's controller so they can drive these lifecycle steps around the
 * settings screen.
 */
package com.zennero.vos.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.Headlines;
import com.zennero.vos.model.NewsFeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class SettingsActivityTest extends AppTestBase {

	/** HomeActivity as startHome() makes it, kept as a controller so that it can be restarted. */
	private static ActivityController<HomeActivity> home() {
		// The same setup as startHome, but it returns the controller; launch() supplies the intent
		// LandingActivity started.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch()).setup();
		waitForFeed(home.get());
		return home;
	}

	/** Taps the settings row of that preference and picks the entry at index in its dialog. */
	private static void pick(SettingsActivity settings, String key, int index) {
		ListView rows = settings.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Finds the row by comparing the preference object itself, since the rows carry no key
			// of their own.
			if (rows.getAdapter().getItem(i) == settings.findPreference(key)) {
				// A click on the row opens the list preference's choice dialog.
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			}
		}
		// Runs the main looper so the dialog is showing before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// index is the position in the dialog's entry list, which follows the order of
		// getEntryValues.
		dialog.getListView().performItemClick(null, index, index);
		// The preference stores the pick when its dialog, dismissed through the window, closes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean finished(NewsFeedsFragment fragment, String task) {
		// Reads the named private AsyncTask field by reflection. AsyncTask sets FINISHED only
		// after onPostExecute has run. A field that is still null throws, which waitUntil turns
		// into a failure.
		return ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(fragment, task).getStatus() == AsyncTask.Status.FINISHED;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsListEditionsAndARegionChangeReloadsHome() {
		ActivityController<HomeActivity> controller = home();
		HomeActivity home = controller.get();
		shadowOf(home).clickMenuItem(R.id.actionSettings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
		// HomeActivity is paused and stopped as it would be under the settings screen, so the
		// later restart and resume act as a return from settings.
		controller.pause().stop();

		ListPreference region = (ListPreference) settings.findPreference("region");
		NewsEditionEnum[] editions = NewsEditionEnum.values();
		// There are 40 entries, and each matches NewsEditionEnum in order: the enum's display
		// value is the entry and its name is the stored value.
		assertEquals(40, region.getEntries().length);
		for (int i = 0; i < editions.length; i++) {
			assertEquals(editions[i].getValue(), region.getEntries()[i]);
			assertEquals(editions[i].name(), region.getEntryValues()[i]);
		}
		// The summary shows the entry text for the stored region, not the enum name.
		assertEquals("U.S.", region.getSummary().toString());
		assertArrayEquals(new CharSequence[] { "Light", "Dark", "Pitch Black" },
				((ListPreference) settings.findPreference("theme")).getEntryValues());
		assertArrayEquals(new CharSequence[] { "Celsius", "Fahrenheit" },
				((ListPreference) settings.findPreference("unit")).getEntryValues());
		for (String key : new String[] { "readability", "trendingAlerts", "alertKeywords" }) {
			assertNotNull(key, settings.findPreference(key));
		}

		// ordinal() works as the entry index because the entries follow NewsEditionEnum's order,
		// as checked above.
		pick(settings, "region", NewsEditionEnum.FRANCE.ordinal());
		// The pick is stored as the enum name FRANCE, and the summary switches to the entry text
		// France.
		assertEquals("FRANCE", PreferenceManager.getDefaultSharedPreferences(home).getString("region", null));
		assertEquals("France", region.getSummary().toString());

		// Kept so the test can show that the return builds a new feed fragment instead of reusing
		// this one.
		NewsFeedsFragment before = (NewsFeedsFragment) shown(home);
		// The region change takes effect on restart and resume, the return from settings.
		controller.restart().resume();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Labels now come from left_drawer_fr; row 2 is checked as one sample of the rebuilt
		// drawer.
		String[] labels = home.getResources().getStringArray(R.array.left_drawer_fr);
		assertEquals(labels.length, drawer.getAdapter().getCount());
		TextView label = (TextView) drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.textViewDrawerLabel);
		assertEquals(labels[2], label.getText().toString());

		final NewsFeedsFragment after = (NewsFeedsFragment) shown(home);
		assertNotSame(before, after);
		// Both the feed categories and the background feed's region must switch. The list can show
		// the old US rows until the new load lands.
		waitUntil("the France feed and weather", () -> after.getListAdapter() != null && !after.getListAdapter().isEmpty()
				&& ((NewsFeed) after.getListAdapter().getItem(0)).getCategory().startsWith("FRANCE")
				&& "France".equals(LandingActivity.bgContainer.getBgFeed().get(0).getRegion()));
		for (NewsFeed item : NewsFeedsFragment.newsFeedContainer.getNewsFeed()) {
			assertTrue(item.getCategory(), item.getCategory().startsWith("FRANCE"));
		}
		// HEADER becomes the first label of the French drawer.
		assertEquals(labels[0], HomeActivity.HEADER);
		// The new edition's background feed is fetched, then the header reloaded from it.
		waitUntil("the France header", () -> finished(after, "reqBgTask") && finished(after, "bgTask"));
		List<String> headlines = new ArrayList<String>();
		for (Headlines headline : LandingActivity.bgContainer.getHeadlines()) {
			headlines.add(headline.getNote());
		}
		// The header must show one of the new edition's headline notes; which one is not fixed.
		assertTrue(headlines.contains(after.headline.getText().toString()));
	}

	@Test
	public void onlyAChangedRegionOrThemeReloadsHome() {
		ActivityController<HomeActivity> controller = home();
		HomeActivity home = controller.get();
		NewsFeedsFragment first = (NewsFeedsFragment) shown(home);
		// A full pause, stop, restart and resume with no setting changed keeps the same fragment
		// instance.
		controller.pause().stop().restart().resume();
		assertSame(first, shown(home));

		shadowOf(home).clickMenuItem(R.id.actionSettings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
		controller.pause().stop();
		// Index 0 is Light, the first of the theme entry values checked in the other test.
		pick(settings, "theme", 0);
		controller.restart().resume();
		final NewsFeedsFragment light = (NewsFeedsFragment) shown(home);
		assertNotSame(first, light);
		waitUntil("the reloaded feed", () -> light.getListAdapter() != null && !light.getListAdapter().isEmpty());
		View row = light.getListAdapter().getView(0, null, light.getListView());
		// Under Light the row background must be a plain white ColorDrawable; the cast fails if
		// the row is drawn any other way.
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
	}
}
