/*
 * Tests LandingActivity's startup through launch(). A first start stores region, theme, unit and
 * alert defaults chosen by the configured locale, registers a user and fetches the background
 * feed. A returning start keeps the stored user's guid. A failed feed fetch does not stop the next
 * start from fetching again.
 */
package com.zennero.vos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zennero.vos.AppTestBase;
import com.zennero.vos.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class LandingActivityTest extends AppTestBase {

	private SharedPreferences prefs() {
		// The sandbox application's default preferences, the store where these tests find both the
		// settings and the user as JSON.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void firstStartStoresDefaultsRegistersAndOpensHome() {
		Intent home = launch();

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		SharedPreferences prefs = prefs();
		assertEquals("UK", prefs.getString("region", null));
		assertEquals("Dark", prefs.getString("theme", null));
		assertEquals("Celsius", prefs.getString("unit", null));
		assertTrue(prefs.getBoolean("readability", false));
		// The user is stored as Gson JSON, so parsing it back into User checks the stored fields.
		User user = new Gson().fromJson(prefs.getString("user", null), User.class);
		assertFalse(user.getGuid().isEmpty());
		assertNotNull(user.getCommentVotes());
		assertFalse(LandingActivity.bgContainer.getHeadlines().isEmpty());
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void localeCanadaFrancaisPicksThatEdition() {
		launch();
		assertEquals("CANADAFRANCAIS", prefs().getString("region", null));
		assertFalse(prefs().getBoolean("trendingAlerts", true));
	}

	@Test
	@Config(qualifiers = "xx-rYY")
	public void unknownLocaleFallsBackToUs() {
		launch();
		assertEquals("US", prefs().getString("region", null));
		// readability is false for the US fallback but true for the en-GB start above, so this
		// default changes with the locale.
		assertFalse(prefs().getBoolean("readability", true));
	}

	@Test
	public void returningStartReloadsTheStoredUser() {
		launch();
		User first = new Gson().fromJson(prefs().getString("user", null), User.class);
		// The service knows the user by its guid; a stale local name is replaced by the service's.
		first.setDisplayName("stale");
		prefs().edit().putString("user", new Gson().toJson(first)).commit();

		// A second launch in the same test keeps the preferences, so LandingActivity sees the
		// stored user and takes the returning path.
		Intent home = launch();

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		final User reloaded = new Gson().fromJson(prefs().getString("user", null), User.class);
		assertEquals(first.getGuid(), reloaded.getGuid());
		// The name is replaced only after the reload answer arrives, so the test polls for it
		// instead of checking the value read just above.
		waitUntil("the user reload", () -> !"stale".equals(new Gson().fromJson(prefs().getString("user", null), User.class).getDisplayName()));
	}

	@Test
	public void aFailedFeedFetchLetsTheNextStartFetchAgain() {
		// The first launch's request to this path fails. Headlines can only be non-empty after the
		// second launch if that launch fetches again.
		SERVICE.failNext("/bgfeed/initread.json");
		// launch still returns an intent, so the failed fetch does not stop LandingActivity from
		// starting HomeActivity.
		launch();

		launch();
		assertFalse(LandingActivity.bgContainer.getHeadlines().isEmpty());
	}
}
