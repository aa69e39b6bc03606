/*
 * Covers bookmarking items and following sources from feed rows, and the My Bookmarks and My
 * Followings screens. Each tap is checked through the toast it brings, the button's icon, and the
 * user as both the service and the device's stored copy hold it. get reads the service directly
 * over HTTP with Jackson, so the app's own state is compared with the service's. toastAfter paces
 * most steps, since each answer ends in a toast. Later tests cover refreshing and paging the
 * followings, failed reads, row recycling in the adapters and share choosers.
 */
package com.zennero.vos.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.dto.UserContainer;
import com.zennero.vos.fragment.BaseListFragment;
import com.zennero.vos.fragment.BookmarkFragment;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.fragment.NewsFollowFragment;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.model.User;
import com.zennero.vos.util.UserUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BookmarkFollowTest extends AppTestBase {

	@Test
	public void bookmarkButtonTogglesAndMyBookmarksListsAndRemovesIt() throws Exception {
		HomeActivity home = startHome();
		NewsFeed item = feedItem(0);
		// The row comes from the feed's own adapter, so its buttons act on item 0 as they do in
		// the app.
		ImageButton bookmark = (ImageButton) feedRow(home, 0).findViewById(R.id.imageButtonBookmark);
		// bookmark_dark is the icon before bookmarking and unbookmark the icon after, as the
		// toggles below show.
		assertEquals(R.drawable.bookmark_dark, icon(bookmark));

		assertEquals(home.getString(R.string.bookmarked), toastAfter(bookmark));
		assertEquals(R.drawable.unbookmark, icon(bookmark));
		// Checked both in the user stored on the device and on the service; the two must agree
		// after each answer.
		assertEquals(Collections.singleton(item.getId()), UserUtils.loadUser(home).getBookmarks());
		assertEquals(Collections.singleton(item.getId()), serviceUser().getBookmarks());
		assertEquals(home.getString(R.string.unbookmarked), toastAfter(bookmark));
		assertEquals(R.drawable.bookmark_dark, icon(bookmark));
		assertTrue(serviceUser().getBookmarks().isEmpty());
		// A third tap bookmarks the item again, so the My Bookmarks screen below lists it.
		toastAfter(bookmark);

		shadowOf(home).clickMenuItem(R.id.actionMyBookmarks);
		BookmarkFragment screen = (BookmarkFragment) shown(home);
		ListAdapter list = loaded(screen);
		assertEquals(1, list.getCount());
		View row = list.getView(0, null, screen.getListView());
		assertEquals(item.getTitle(), ((TextView) row.findViewById(R.id.textViewBookmarkTitle)).getText().toString());

		assertEquals(home.getString(R.string.unbookmarked), toastAfter(row.findViewById(R.id.imageButtonUnbookmark)));
		// The same adapter drops the row at once, without reloading the screen.
		assertEquals(0, list.getCount());
		assertTrue(serviceUser().getBookmarks().isEmpty());
		assertTrue(UserUtils.loadUser(home).getBookmarks().isEmpty());
	}

	@Test
	public void bookmarkingAgainBeforeTheAnswerIsRefused() throws Exception {
		HomeActivity home = startHome();
		NewsFeed item = feedItem(0);
		View bookmark = feedRow(home, 0).findViewById(R.id.imageButtonBookmark);
		// A double tap: the stored user has no bookmark yet when the second tap asks again.
		bookmark.performClick();
		bookmark.performClick();
		// Two toasts: the first tap's answer and the refusal of the second, which is the latest
		// one.
		waitUntil("both answers", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(home.getString(R.string.already_bookmarked), ShadowToast.getTextOfLatestToast());
		// Service and device each hold exactly one bookmark, so the refused second request added
		// nothing.
		assertEquals(Collections.singleton(item.getId()), serviceUser().getBookmarks());
		assertEquals(Collections.singleton(item.getId()), UserUtils.loadUser(home).getBookmarks());
	}

	@Test
	public void followedSourceIsListedNewestFirstRefreshedLoadedMoreAndUnfollowed() throws Exception {
		HomeActivity home = startHome();
		NewsFeed item = feedItem(0);
		String source = item.getSource();
		ImageButton follow = (ImageButton) feedRow(home, 0).findViewById(R.id.imageButtonFollow);
		assertEquals(home.getString(R.string.following), toastAfter(follow));
		assertEquals(R.drawable.unfollow, icon(follow));
		assertEquals(Collections.singleton(source), serviceUser().getFollowing());

		shadowOf(home).clickMenuItem(R.id.actionMyFollowings);
		NewsFollowFragment screen = (NewsFollowFragment) shown(home);
		ListAdapter list = loaded(screen);
		final List<NewsFeed> rows = NewsFollowFragment.newsFeedContainer.getNewsFeed();
		// The first read holds 35 rows, all newest first from the followed source, and the id
		// check confirms the followed item is among them.
		assertEquals(35, list.getCount());
		assertTrue(rows.stream().anyMatch(r -> r.getId() == item.getId()));
		assertNewestFirstFrom(source, rows);
		// A quarter of the header scrolled up, the title fades out as it does over the other lists.
		screen.getListView().scrollListBy(BaseListFragment.TOP_HEIGHT / 4);
		// Scrolling up a quarter of TOP_HEIGHT gives alpha 1 - 0.25 = 0.75; the 0.01 tolerance
		// covers rounding TOP_HEIGHT / 4 to whole pixels.
		assertEquals(0.75f, BaseListFragment.screenTitle.getAlpha(), 0.01f);

		// A new item from the same source, published after the first read, is what the refresh has
		// to bring in.
		final int newer = publishFrom(source);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.getView().findViewById(R.id.swipe_container);
		// Calls the swipe layout's private listener directly, the way a pull would, without
		// simulating the gesture.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// The refresh prepends: the new item becomes row 0 and the count goes from 35 to 36.
		waitUntil("the newer item", () -> rows.get(0).getId() == newer);
		assertEquals(36, rows.size());

		ListView listView = screen.getListView();
		// Scrolls half a screen at a time until the last row is visible, at most 500 steps;
		// reaching the end must load older items.
		for (int i = 0; i < 500 && listView.getLastVisiblePosition() < listView.getCount() - 1; i++) {
			listView.scrollListBy(listView.getHeight() / 2);
		}
		waitUntil("older items", () -> rows.size() > 36);
		// The older items are appended and keep the same source and the newest-first order.
		assertNewestFirstFrom(source, rows);

		// Unfollowing from any row drops that whole source; with only one source followed, the
		// list empties.
		View row = list.getView(3, null, listView);
		assertEquals(home.getString(R.string.unfollowed), toastAfter(row.findViewById(R.id.imageButtonUnfollow)));
		assertEquals(0, list.getCount());
		assertTrue(serviceUser().getFollowing().isEmpty());
		assertTrue(UserUtils.loadUser(home).getFollowing().isEmpty());

		// Opening the screen again reads the followings anew, and now there are none.
		shadowOf(home).clickMenuItem(R.id.actionMyFollowings);
		NewsFollowFragment empty = (NewsFollowFragment) shown(home);
		loaded(empty);
		// With nothing followed, the screen shows emptyNote and follow_icon.
		assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.emptyNote).getVisibility());
		assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.follow_icon).getVisibility());
	}

	@Test
	public void unfollowRemovesEveryRowOfThatSourceOnly() throws Exception {
		HomeActivity home = startHome();
		String kept = feedItem(0).getSource();
		int other = 1;
		// Finds the first feed item from another source; the feed must hold at least two sources,
		// or get runs past its end.
		while (feedItem(other).getSource().equals(kept)) {
			other++;
		}
		toastAfter(feedRow(home, 0).findViewById(R.id.imageButtonFollow));
		toastAfter(feedRow(home, other).findViewById(R.id.imageButtonFollow));

		shadowOf(home).clickMenuItem(R.id.actionMyFollowings);
		NewsFollowFragment screen = (NewsFollowFragment) shown(home);
		ListAdapter list = loaded(screen);
		List<NewsFeed> rows = NewsFollowFragment.newsFeedContainer.getNewsFeed();
		long keptRows = rows.stream().filter(r -> r.getSource().equals(kept)).count();
		int dropped = 0;
		// dropped stops at the first row not from kept. For example, rows kept, kept, other give
		// 2, a row of the other source.
		while (rows.get(dropped).getSource().equals(kept)) {
			dropped++;
		}
		assertTrue(keptRows > 0);

		// Unfollowing through a row of the other source must leave exactly the rows of kept.
		View row = list.getView(dropped, null, screen.getListView());
		assertEquals(home.getString(R.string.unfollowed), toastAfter(row.findViewById(R.id.imageButtonUnfollow)));
		assertEquals(keptRows, list.getCount());
		// The remaining rows all come from kept and are still newest first.
		assertNewestFirstFrom(kept, rows);
		assertEquals(Collections.singleton(kept), serviceUser().getFollowing());
		assertEquals(Collections.singleton(kept), UserUtils.loadUser(home).getFollowing());
	}

	private static NewsFeed feedItem(int position) {
		return NewsFeedsFragment.newsFeedContainer.getNewsFeed().get(position);
	}

	/** The feed row at that position, as the feed's own adapter makes it. */
	private static View feedRow(HomeActivity home, int position) {
		NewsFeedsFragment feed = (NewsFeedsFragment) shown(home);
		// A null convertView inflates a new row on each call, bound to the item at that position.
		return feed.getListAdapter().getView(position, null, feed.getListView());
	}

	private static ListAdapter loaded(final ListFragment screen) {
		// Waits only for an adapter, not for rows, so an empty followings screen also counts as
		// loaded.
		waitUntil("the list", () -> screen.getListAdapter() != null);
		return screen.getListAdapter();
	}

	private static int icon(ImageButton button) {
		// Robolectric records the resource id each drawable was created from; comparing it
		// identifies the icon shown.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Clicks and waits for the toast the answer brings. */
	private static String toastAfter(View button) {
		// The count is taken before the click so an older toast is never mistaken for this click's
		// answer.
		final int shown = ShadowToast.shownToastCount();
		button.performClick();
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void assertNewestFirstFrom(String source, List<NewsFeed> rows) {
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(source, rows.get(i).getSource());
			// Ids strictly decrease and created dates never increase down the list. For example,
			// ids 90, 87, 85 pass, while 90, 91 fails.
			assertTrue(i == 0 || rows.get(i).getId() < rows.get(i - 1).getId());
			assertTrue(i == 0 || !rows.get(i).getCreatedDate().after(rows.get(i - 1).getCreatedDate()));
		}
	}

	/** Publishes new US items until one comes from that source; returns its id. */
	private static int publishFrom(String source) throws Exception {
		// At most 12 tries. Each publish adds one US LATESTNEWS item, and its source is read back
		// from the service by the returned id.
		for (int i = 0; i < 12; i++) {
			int id = SERVICE.publish("US", "LATESTNEWS");
			if (source.equals(get("/newsfeed/load.json?index=" + id, NewsFeedContainer.class).getNewsFeed().get(0).getSource())) {
				return id;
			}
		}
		throw new AssertionError("no new item from " + source);
	}

	private static User serviceUser() throws Exception {
		// Looks up the service's copy of the user the app is running as, by the guid in
		// HomeActivity.USER.
		return get("/user/load.json?guid=" + HomeActivity.USER.getGuid(), UserContainer.class).getUser();
	}

	private static <T> T get(String path, Class<T> type) throws Exception {
		// Jackson maps the JSON body onto the app's container classes, and try-with-resources
		// closes the stream even when parsing fails.
		try (InputStream in = new URL(ENDPOINT + path).openStream()) {
			return new ObjectMapper().readValue(in, type);
		}
	}

	@Test
	public void aRefreshOfTheFollowingsChangesTheListOnlyOnTheUiThread() throws Exception {
		HomeActivity home = startHome();
		String source = feedItem(0).getSource();
		toastAfter(feedRow(home, 0).findViewById(R.id.imageButtonFollow));
		shadowOf(home).clickMenuItem(R.id.actionMyFollowings);
		NewsFollowFragment screen = (NewsFollowFragment) shown(home);
		loaded(screen);
		final int newer = publishFrom(source);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.getView().findViewById(R.id.swipe_container);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// The request is done on its thread; the list view lays out its rows before the result lands.
		ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(screen, "pullTask").get();
		// Forces a layout while the request has finished but its result is still queued. ListView
		// throws on layout if its adapter's data changed without a notification, so this catches
		// the list being changed off the UI thread.
		ReflectionHelpers.callInstanceMethod(screen.getListView(), "layoutChildren");
		waitUntil("the newer item", () -> NewsFollowFragment.newsFeedContainer.getNewsFeed().get(0).getId() == newer);
	}

	@Test
	public void aFailedReadOfBookmarksOrFollowingsKeepsTheListsTheyHeld() throws Exception {
		HomeActivity home = startHome();
		toastAfter(feedRow(home, 0).findViewById(R.id.imageButtonBookmark));
		toastAfter(feedRow(home, 0).findViewById(R.id.imageButtonFollow));
		shadowOf(home).clickMenuItem(R.id.actionMyBookmarks);
		// One bookmark and one followed source are set up, and each screen is read once so its
		// list holds data.
		assertEquals(1, loaded((ListFragment) shown(home)).getCount());
		shadowOf(home).clickMenuItem(R.id.actionMyFollowings);
		loaded((ListFragment) shown(home));
		List<NewsFeed> follows = NewsFollowFragment.newsFeedContainer.getNewsFeed();

		// The next bookmark read fails, and the screen must still show the single bookmark it had.
		SERVICE.failNext("/activity/bookmark/load.json");
		shadowOf(home).clickMenuItem(R.id.actionMyBookmarks);
		assertEquals(1, loaded((ListFragment) shown(home)).getCount());
		SERVICE.failNext("/following/news/source/initread.json");
		shadowOf(home).clickMenuItem(R.id.actionMyFollowings);
		// At least 35 rows: the followings read earlier are still shown after the failed read.
		assertTrue(loaded((ListFragment) shown(home)).getCount() >= 35);
		// assertSame shows the failed read left the same list object in the container instead of
		// replacing it.
		assertSame(follows, NewsFollowFragment.newsFeedContainer.getNewsFeed());
	}

	/** A row that showed an item's videos, rebound to an item without, shows none of them. */
	@Test
	public void recycledRowsShowNoVideosOfTheItemBefore() {
		HomeActivity home = startHome();
		NewsFeed videos = feedItem(0);
		// Gives item 0 all three thumbnails and videos, pointing at the local service.
		videos.setThumbnailOneUrl(ENDPOINT + "/img/1.png");
		videos.setVideoOneUrl(ENDPOINT + "/article/1");
		videos.setThumbnailTwoUrl(ENDPOINT + "/img/2.png");
		videos.setVideoTwoUrl(ENDPOINT + "/article/2");
		videos.setThumbnailThreeUrl(ENDPOINT + "/img/3.png");
		videos.setVideoThreeUrl(ENDPOINT + "/article/3");
		List<NewsFeed> items = Arrays.asList(videos, feedItem(1));
		int[] slots = { R.id.imageViewVideoOne, R.id.imageViewVideoTwo, R.id.imageViewVideoThree };
		for (BaseAdapter<NewsFeed> adapter : Arrays.asList(new ActivitiesAdapter(home, items), new BookmarkAdapter(home, items),
				new NewsFollowAdapter(home, items))) {
			// The first bind uses item 0, so its video slots are visible; the third slot is
			// checked.
			View row = adapter.getView(0, null, null);
			assertEquals(View.VISIBLE, row.findViewById(slots[2]).getVisibility());
			// Rebinds the same row view to item 1, which this test gave no videos, as a recycling
			// list would.
			adapter.getView(1, row, null);
			for (int slot : slots) {
				// All three slots must be hidden again, not left showing item 0's videos.
				assertEquals(View.GONE, row.findViewById(slot).getVisibility());
			}
		}
	}

	/** Every app a story's share chooser lists gets the story; the email app gets it through the base intent. */
	@Test
	public void shareChoosersGiveEveryListedAppTheStory() {
		HomeActivity home = startHome();
		// Registers the two share targets before any chooser is built, so the choosers can list
		// them.
		shareTargets(home);
		List<NewsFeed> items = Collections.singletonList(feedItem(0));
		BaseAdapter<?>[] adapters = { new NewsFeedAdapter(home, items), new ActivitiesAdapter(home, items),
				new BookmarkAdapter(home, items), new NewsFollowAdapter(home, items) };
		int[] shares = { R.id.imageButtonShare, R.id.imageButtonActivityShare, R.id.imageButtonBookmarkShare,
				R.id.imageButtonFollowShare };
		for (int i = 0; i < adapters.length; i++) {
			// Each adapter has its own share button id. The click starts a chooser intent, which
			// nextStarted takes.
			adapters[i].getView(0, null, null).findViewById(shares[i]).performClick();
			assertSharesText(nextStarted());
		}
	}

	/** An email app and a read-later app that take plain-text sends. */
	public static void shareTargets(Context context) {
		for (String app : new String[] { "com.android.email", "com.ideashower.readitlater.pro" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Send";
			info.nonLocalizedLabel = app;
			// Registered for ACTION_SEND with type text/plain, so both apps resolve as plain-text
			// share targets.
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
	}

	public static void assertSharesText(Intent chooser) {
		// The email app is the package of the chooser's base intent.
		assertEquals("com.android.email", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
		Parcelable[] entries = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// Exactly one other app, the read-later one, is offered as an initial intent, and it must
		// carry the story text.
		assertEquals(1, entries.length);
		assertNotNull(((Intent) entries[0]).getStringExtra(Intent.EXTRA_TEXT));
	}
}
