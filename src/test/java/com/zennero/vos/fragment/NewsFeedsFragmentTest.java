/*
 * Drives the home news list: the header's date, day and headline, pull-to-refresh, loading more on
 * scroll, opening articles, sharing, analytics logging, drawer categories and recovery from failed
 * requests. Most tests start the home activity, wait in feed() for a non-empty list, act on a row
 * or widget, and then inspect the intent the action started through nextStarted. Refresh and
 * load-more tests compare ids from the static NewsFeedsFragment.newsFeedContainer before and after
 * the action. They also wait for the list view's count to include the header and footer rows, so
 * the view has caught up with the data. SERVICE.failNext makes a single request to the named path
 * fail.
 */
package com.zennero.vos.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.BgFeedContainer;
import com.zennero.vos.model.Headlines;
import com.zennero.vos.model.NewsFeed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class NewsFeedsFragmentTest extends AppTestBase {

	/** The shown news fragment, once its list shows the feed. */
	private static NewsFeedsFragment feed(HomeActivity home) {
		final NewsFeedsFragment fragment = (NewsFeedsFragment) shown(home);
		waitUntil("the feed list", () -> fragment.getListAdapter() != null && !fragment.getListAdapter().isEmpty());
		return fragment;
	}

	/**
	 * Builds a new row view from the adapter without a recycled view, so the row shows the
	 * adapter's current binding for that position.
	 */
	private static View row(NewsFeedsFragment fragment, int position) {
		return fragment.getListAdapter().getView(position, null, fragment.getListView());
	}

	/**
	 * Ids from the static feed container in list order; header and footer rows are not part of it.
	 */
	private static List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (NewsFeed item : NewsFeedsFragment.newsFeedContainer.getNewsFeed()) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Test
	public void headerShowsDateDayAndAHeadlineThatOpensItsStory() {
		HomeActivity home = startHome();
		final NewsFeedsFragment fragment = feed(home);
		Locale locale = home.getResources().getConfiguration().locale;
		// The date shows the full month name and day number, and the day shows the full weekday
		// name, both formatted in the device's locale for today.
		assertEquals(new SimpleDateFormat("MMMM d", locale).format(new Date()), fragment.date.getText().toString());
		assertEquals(new SimpleDateFormat("EEEE", locale).format(new Date()), fragment.day.getText().toString());

		waitUntil("a headline", () -> fragment.headline.getText().length() > 0);
		// BaseListFragment.RAND is the index of the headline that was picked, so the test reads
		// the same entry from the background container.
		Headlines shown = LandingActivity.bgContainer.getHeadlines().get(BaseListFragment.RAND);
		assertEquals(shown.getNote(), fragment.headline.getText().toString());
		// The service's headlines are its newest items, the top of the latest news.
		List<String> newest = new ArrayList<String>();
		// subList throws if the feed holds fewer than five items, so the feed must have at least
		// five.
		for (NewsFeed item : NewsFeedsFragment.newsFeedContainer.getNewsFeed().subList(0, 5)) {
			newest.add(item.getTitle());
		}
		assertTrue(newest.contains(shown.getNote()));

		fragment.headline.performClick();
		// The headline tap opens the web view activity with the story URL as its intent data.
		Intent story = nextStarted();
		assertEquals(WebViewActivity.class.getName(), story.getComponent().getClassName());
		assertEquals(shown.getStoryUrl(), story.getDataString());
	}

	@Test
	public void pullToRefreshPutsNewerItemsOnTopInTheServiceOrder() {
		HomeActivity home = startHome();
		final NewsFeedsFragment fragment = feed(home);
		List<Integer> before = ids();
		// Two items are published, older first, and both must end up above the existing items.
		int older = SERVICE.publish("US", "USSPORTS");
		final int newer = SERVICE.publish("US", "LATESTNEWS");

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_container);
		// The refresh listener is taken from the layout's private field and called directly, as a
		// swipe gesture would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// The list shows them once told of the change: header and footer rows come on top.
		waitUntil("the newer items", () -> ids().get(0) == newer && fragment.getListView().getCount() == ids().size() + 2);

		// The expected order is [newer, older, a, b] when the list was [a, b] before the refresh.
		List<Integer> after = ids();
		assertEquals(newer, (int) after.get(0));
		assertEquals(older, (int) after.get(1));
		assertEquals(before, after.subList(2, after.size()));
		// The refresh indicator must be turned off once the result has been applied.
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void scrollingToTheEndLoadsOlderItems() {
		HomeActivity home = startHome();
		final NewsFeedsFragment fragment = feed(home);
		final List<Integer> before = ids();

		// The user scrolls down until the footer shows.
		final ListView list = fragment.getListView();
		// Scrolls half a list height at a time until the last row, the footer, is visible; the
		// 500-step cap only bounds the loop if the end is never reached.
		for (int i = 0; i < 500 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// Waits until items have been appended and the list view counts them plus the header and
		// footer rows.
		waitUntil("older items", () -> ids().size() > before.size() && list.getCount() == ids().size() + 2);

		List<Integer> after = ids();
		// Old items keep their place at the front, and the ids then keep falling strictly from the
		// last old item through every appended one.
		assertEquals(before, after.subList(0, before.size()));
		for (int i = before.size(); i < after.size(); i++) {
			assertTrue(after.get(i) < after.get(i - 1));
		}
	}

	@Test
	public void titleOrPhotoOpensTheArticleThroughReadabilityWhenOn() {
		HomeActivity home = startHome();
		NewsFeedsFragment fragment = feed(home);
		NewsFeed item = (NewsFeed) fragment.getListAdapter().getItem(0);
		View row = row(fragment, 0);
		// The preference is changed after the row was built, so the test expects it to be read at
		// tap time; when it is on, the URL is the READABILITY value followed by the article URL.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("readability", true).commit();
		row.findViewById(R.id.textViewTitle).performClick();
		Intent readable = nextStarted();
		assertEquals(WebViewActivity.class.getName(), readable.getComponent().getClassName());
		assertEquals(ServiceEndPointEnum.READABILITY.getValue() + item.getReferenceUrl(), readable.getDataString());

		// With the preference off, a tap on the photo opens the article URL unchanged.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("readability", false).commit();
		row.findViewById(R.id.imageViewNewsPhoto).performClick();
		Intent direct = nextStarted();
		assertEquals(item.getReferenceUrl(), direct.getDataString());

		// Starting the web view activity with that intent shows that its first content child loads
		// the URL from the intent data.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, direct).setup().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(item.getReferenceUrl(), shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * Registers a handler in Robolectric's package manager for plain-text ACTION_SEND under the
	 * given package, so the share code finds it; the activity name is the package plus ".Share".
	 */
	private static void installSharer(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.nonLocalizedLabel = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void shareOpensAChooserWithEachAppsText() {
		HomeActivity home = startHome();
		NewsFeedsFragment fragment = feed(home);
		NewsFeed item = (NewsFeed) fragment.getListAdapter().getItem(0);
		// Three packages get texts of their own from the share code, and the last one is unknown
		// to it and gets the default text.
		String[] apps = { "com.twitter.android", "com.facebook.katana", "com.google.android.gm", "org.other.notes" };
		for (String app : apps) {
			installSharer(app);
		}
		row(fragment, 0).findViewById(R.id.imageButtonShare).performClick();

		// EXTRA_INTENT holds the chooser's base intent, with the URL as text and a "Vos: "
		// subject. EXTRA_INITIAL_INTENTS holds one targeted intent per installed app, keyed here
		// by package name.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(item.getReferenceUrl(), email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Vos: " + item.getTitle(), email.getStringExtra(Intent.EXTRA_SUBJECT));
		Map<String, Intent> byApp = new HashMap<String, Intent>();
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			Intent target = (Intent) p;
			byApp.put(target.getComponent().getPackageName(), target);
		}
		// The first and the unknown app get the title, a blank line and the URL; the second gets
		// the URL alone; the third gets the brief, a blank line and the URL, with a subject and
		// type message/rfc822.
		String titled = "Vos: " + item.getTitle() + "\n\n" + item.getReferenceUrl();
		assertEquals(titled, byApp.get(apps[0]).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(item.getReferenceUrl(), byApp.get(apps[1]).getStringExtra(Intent.EXTRA_TEXT));
		Intent gmail = byApp.get(apps[2]);
		assertEquals(item.getBrief() + "\n\n" + item.getReferenceUrl(), gmail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Vos: " + item.getTitle(), gmail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("message/rfc822", gmail.getType());
		assertEquals(titled, byApp.get(apps[3]).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackedTapsLogAnalyticsEvents() {
		HomeActivity home = startHome();
		NewsFeedsFragment fragment = feed(home);
		// The title tap must be the latest line logged under the EasyTracker tag, and the activity
		// start must have been logged before it.
		row(fragment, 0).findViewById(R.id.textViewTitle).performClick();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			logged.add(item.msg);
		}
		assertTrue(logged.toString(), logged.contains("start HomeActivity"));
		assertEquals("send {hitType=event, category=source_action, action=button_press, label=source_button}",
				logged.get(logged.size() - 1));
	}

	/** Taps the drawer's row at that position and waits for the list of the screen it shows. */
	private static NewsFeedsFragment pick(HomeActivity home, int position) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		final NewsFeedsFragment fragment = (NewsFeedsFragment) shown(home);
		waitUntil("the category's list", () -> fragment.getListAdapter() != null);
		return fragment;
	}

	@Test
	public void aFailedCategoryReadShowsNoOtherFeedAndIsRequestedAgain() {
		HomeActivity home = startHome();
		// The category read for drawer row 2 fails once, and the list must then be empty rather
		// than show another feed's items.
		SERVICE.failNext("/newsfeed/initread.json");
		assertTrue(pick(home, 2).getListAdapter().isEmpty());

		// Choosing the same row again sends a new request, which succeeds, and its items have the
		// category NewsFeedsFragment.CATEGORY.
		NewsFeedsFragment again = pick(home, 2);
		assertFalse(again.getListAdapter().isEmpty());
		assertEquals(NewsFeedsFragment.CATEGORY, ((NewsFeed) again.getListAdapter().getItem(0)).getCategory());
	}

	@Test
	public void aRefreshChangesTheListOnlyOnTheUiThread() throws Exception {
		HomeActivity home = startHome();
		NewsFeedsFragment fragment = feed(home);
		final int newer = SERVICE.publish("US", "LATESTNEWS");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_container);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// The request is done on its thread; the list view lays out its rows before the result lands.
		ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(fragment, "pullTask").get();
		// A layout pass while the fetched data is not yet applied would hit ListView's check that
		// the adapter changed without notifying it, so the test expects the list to change only
		// when the result is delivered.
		ReflectionHelpers.callInstanceMethod(fragment.getListView(), "layoutChildren");
		waitUntil("the newer item", () -> ids().get(0) == newer);
	}

	@Test
	public void aFailedBackgroundFeedOfANewRegionKeepsThePreviousOne() throws Exception {
		// Built through a controller, unlike startHome, so the activity can later be paused,
		// stopped, restarted and resumed.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch()).setup();
		HomeActivity home = controller.get();
		waitForFeed(home);
		BgFeedContainer before = LandingActivity.bgContainer;
		// After the region changes, the restart makes the home screen request the background feed
		// for the new region, and failNext makes that one request fail.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("region", "FRANCE").commit();
		SERVICE.failNext("/bgfeed/initread.json");
		controller.pause().stop().restart().resume();
		final NewsFeedsFragment fragment = (NewsFeedsFragment) shown(home);
		// Waits for the background-feed task to finish, so the identity check sees its final
		// effect.
		ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(fragment, "reqBgTask").get();
		waitUntil("the France feed", () -> fragment.getListAdapter() != null);
		// The failed read must leave the earlier container in place as the same instance, not
		// replace it with an empty one.
		assertSame(before, LandingActivity.bgContainer);
	}

	@Test
	public void aFailedReadOfTheWidgetsItemShowsTheList() {
		// The activity is launched with EXTRA_ITEM set and one failed loadmore request, and the
		// list must still appear.
		Intent intent = launch().putExtra(HomeActivity.EXTRA_ITEM, 5);
		SERVICE.failNext("/newsfeed/loadmore.json");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		final NewsFeedsFragment fragment = (NewsFeedsFragment) shown(home);
		waitUntil("the list", () -> fragment.getListAdapter() != null);
	}
}
