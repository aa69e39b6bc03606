/*
 * Exercises the poll lists and the tag search against the service that ENDPOINT points to. Each
 * test starts the home activity and creates polls through the service's HTTP API. It then opens a
 * screen from the menu or the search view, waits for that screen's list adapter, and compares the
 * item ids shown with what the service returns for the same path. The feed items come from the
 * static NewsFeedsFragment.newsFeedContainer, which is read right after startHome.
 * SERVICE.failNext makes only the next request to one path fail.
 */
package com.zennero.vos.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.model.NewsFeed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesAndSearchTest extends AppTestBase {

	@Test
	public void topAndLatestPollsListArticlesWithPollsInTheServiceOrder() throws Exception {
		HomeActivity home = startHome();
		// Uses an item with no ballots yet, so the poll created next is its first one and the item
		// can be told apart in the lists.
		NewsFeed fresh = firstWithoutPoll();
		createPoll(fresh, "#fresh");

		shadowOf(home).clickMenuItem(R.id.actionLatestActivities);
		ListFragment latest = (ListFragment) shown(home);
		assertTrue(latest instanceof ActivitiesLatestFragment);
		List<Integer> shown = ids(loaded(latest));
		// The newly polled item must lead the latest list, and the whole list must match the
		// service's own order for the US region.
		assertEquals(fresh.getId(), (int) shown.get(0));
		assertEquals(ids("/activity/latestActivities.json?region=US"), shown);
		View row = loaded(latest).getView(0, null, latest.getListView());
		assertEquals(fresh.getTitle(), ((TextView) row.findViewById(R.id.textViewActivityTitle)).getText().toString());
		// A freshly built row for the new poll still offers an enabled vote button.
		assertTrue(row.findViewById(R.id.imageButtonActivityVote).isEnabled());

		shadowOf(home).clickMenuItem(R.id.actionTopActivities);
		ListFragment top = (ListFragment) shown(home);
		assertTrue(top instanceof ActivitiesTopFragment);
		ListAdapter list = loaded(top);
		assertEquals(ids("/activity/topActivities.json?region=US"), ids(list));
		// Every top item has ballots, and total poll counts never rise from one row to the next:
		// counts 7, 4, 4 pass, but 4, 7 fails.
		for (int i = 0; i < list.getCount(); i++) {
			NewsFeed item = (NewsFeed) list.getItem(i);
			assertFalse(item.getBallots().isEmpty());
			assertTrue(i == 0 || item.getTotalPollCount() <= ((NewsFeed) list.getItem(i - 1)).getTotalPollCount());
		}
	}

	@Test
	public void searchListsTheArticlesWhosePollTagsMatch() throws Exception {
		HomeActivity home = startHome();
		NewsFeed tagged = firstWithoutPoll();
		createPoll(tagged, "#Lighthouse #harbor");

		// The search box is the action view of the search item in the static
		// HomeActivity.ACTIONBARMENU, and passing true to setQuery submits the query as the user
		// would.
		SearchView search = (SearchView) MenuItemCompat.getActionView(
				HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton));
		// The query has padding and is lower case while the tag is "#Lighthouse", so the test
		// expects the search to trim the query and ignore letter case.
		search.setQuery(" lighthouse ", true);

		ListFragment results = (ListFragment) shown(home);
		assertTrue(results instanceof SearchTagFragment);
		ListAdapter list = loaded(results);
		// Only the one tagged item matches, so the search looks at poll tags and not at other
		// text.
		assertEquals(1, list.getCount());
		assertEquals(tagged.getId(), ((NewsFeed) list.getItem(0)).getId());
		View row = list.getView(0, null, results.getListView());
		assertEquals(tagged.getTitle(), ((TextView) row.findViewById(R.id.textViewActivityTitle)).getText().toString());
	}

	/** A failed load asks to try again (polls) or says so in an alert (leaderboard) and shows no list. */
	@Test
	public void aFailedListLoadShowsNoListAndSaysSo() {
		final HomeActivity home = startHome();
		// failNext affects one request only, so the top list fails here and the leaderboard
		// request further down is unaffected until its own failNext.
		SERVICE.failNext("/activity/topActivities.json");
		shadowOf(home).clickMenuItem(R.id.actionTopActivities);
		ListFragment top = (ListFragment) shown(home);
		// The try_again toast appears only after the failed load completes, so the test polls for
		// it instead of checking once.
		waitUntil("the try again toast", () -> home.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(top.getListAdapter());

		SERVICE.failNext("/community/leaderboard.json");
		shadowOf(home).clickMenuItem(R.id.actionLeaderboard);
		ListFragment leaderboard = (ListFragment) shown(home);
		waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Pending app tasks are finished first, so the null adapter reflects the completed failure
		// and not a load still in flight.
		finishAppTasks();
		assertNull(leaderboard.getListAdapter());
	}

	/**
	 * Returns the first home feed item whose ballot list is empty, and fails the test with an
	 * AssertionError when every item already has a poll.
	 */
	private static NewsFeed firstWithoutPoll() {
		for (NewsFeed item : NewsFeedsFragment.newsFeedContainer.getNewsFeed()) {
			if (item.getBallots().isEmpty()) {
				return item;
			}
		}
		throw new AssertionError("every feed item has a poll");
	}

	/**
	 * Polls until the fragment has an adapter, then returns it; an adapter with zero rows also
	 * counts as loaded.
	 */
	private static ListAdapter loaded(final ListFragment screen) {
		waitUntil("the list", () -> screen.getListAdapter() != null);
		return screen.getListAdapter();
	}

	/**
	 * Item ids in adapter order, used to compare a screen's rows with the service's order.
	 */
	private static List<Integer> ids(ListAdapter list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((NewsFeed) list.getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * Reads the service's JSON for the path and maps it with Jackson into NewsFeedContainer,
	 * giving the expected ids in the service's order.
	 */
	private static List<Integer> ids(String path) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		try (InputStream in = new URL(ENDPOINT + path).openStream()) {
			for (NewsFeed item : new ObjectMapper().readValue(in, NewsFeedContainer.class).getNewsFeed()) {
				ids.add(item.getId());
			}
		}
		return ids;
	}

	/** The app's user makes a poll with those tags through the service. */
	private static void createPoll(NewsFeed item, String tags) throws Exception {
		// The PUT body is built by hand from the local user's guid, the item id, a fixed question,
		// the tags string as given, and two ballot choices.
		HttpURLConnection put = (HttpURLConnection) new URL(ENDPOINT + "/activity/poll/ballot/create.json").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write(("{\"userGuid\":\"" + HomeActivity.USER.getGuid() + "\",\"newsFeedId\":" + item.getId()
					+ ",\"pollQuestion\":\"Agreed?\",\"tags\":\"" + tags
					+ "\",\"ballots\":[{\"selection\":\"Yes\"},{\"selection\":\"No\"}]}").getBytes(StandardCharsets.UTF_8));
		}
		// A refused create fails here with its status code, rather than later in a list
		// comparison.
		assertEquals(200, put.getResponseCode());
	}
}
