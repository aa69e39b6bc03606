package com.zennero.vos.stackwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.NewsFeed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class StackWidgetTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Builds row i the way the widget host does: a collection child, placed in the stack. */
	private View row(StackRemoteViewsFactory factory, AdapterView<?> stack, int i) {
		RemoteViews rv = factory.getViewAt(i);
		rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		View row = rv.apply(app, new FrameLayout(app));
		ReflectionHelpers.callInstanceMethod(ViewGroup.class, stack, "addViewInLayout",
				ClassParameter.from(View.class, row), ClassParameter.from(int.class, -1),
				ClassParameter.from(ViewGroup.LayoutParams.class, new ViewGroup.LayoutParams(1, 1)));
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The views the provider gives a new widget. */
	private RemoteViews widgetViews() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(StackWidgetProvider.class, R.layout.widget_layout);
		Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
		return ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
	}

	@Test
	public void widgetShowsLatestNewsAlertsOnceAndOpensTheAppAtTheTappedItem() {
		RemoteViews views = widgetViews();
		AdapterView<?> stack = (AdapterView<?>) views.apply(app, new FrameLayout(app)).findViewById(R.id.stack_view);
		assertEquals(R.id.empty_view, stack.getEmptyView().getId());
		// Only a widget host binds the remote adapter (slowly), so its action is read instead.
		Object adapter = ((List<?>) ReflectionHelpers.getField(views, "mActions")).stream()
				.filter(a -> a.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")).findFirst().get();
		assertEquals(R.id.stack_view, (int) ReflectionHelpers.getField(adapter, "mViewId"));
		assertEquals(StackWidgetService.class.getName(),
				((Intent) ReflectionHelpers.getField(adapter, "mIntent")).getComponent().getClassName());
		int newest = SERVICE.publish("US", "LATESTNEWS");

		final StackRemoteViewsFactory factory = new StackRemoteViewsFactory(app, new Intent());
		factory.onCreate();
		waitUntil("the latest news", () -> factory.getCount() > 0
				&& factory.getCount() == StackWidgetService.newsFeedContainer.getNewsFeed().size());
		List<NewsFeed> news = StackWidgetService.newsFeedContainer.getNewsFeed();
		assertEquals(newest, news.get(0).getId());
		String keyword = "";
		for (String word : news.get(0).getTitle().split(" ")) {
			keyword = news.get(1).getTitle().contains(word) ? keyword : word;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("alertKeywords", "other #" + keyword.toUpperCase()).commit();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		View first = row(factory, stack, 0);
		assertEquals(news.get(0).getTitle(), text(first, R.id.textViewWidgetTitle));
		assertEquals(news.get(0).getSource(), text(first, R.id.textViewWidgetSource));
		assertEquals(1, shadowOf(notices).size());
		assertEquals(news.get(0).getTitle(),
				shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentTitle().toString());
		assertTrue(prefs.getStringSet("alerted", null).contains(String.valueOf(newest)));
		notices.cancelAll();
		row(factory, stack, 0);
		View second = row(factory, stack, 1);
		assertEquals(0, shadowOf(notices).size());

		// Tapping a row after an alert still opens that row's item.
		stack.performItemClick(second, 1, 1);
		Intent tapped = nextStarted();
		assertEquals(LandingActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(StackWidgetProvider.APP_ACTION, tapped.getAction());
		final Activity landing = Robolectric.buildActivity(LandingActivity.class, tapped).setup().get();
		waitUntil("HomeActivity to start", () -> shadowOf(landing).peekNextStartedActivity() != null);
		Intent home = shadowOf(landing).getNextStartedActivity();
		assertEquals(news.get(1).getId(), home.getIntExtra(HomeActivity.EXTRA_ITEM, 0));
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		waitUntil("the news feed", () -> !NewsFeedsFragment.newsFeedContainer.getNewsFeed().isEmpty());
		assertEquals(news.get(1).getId(), NewsFeedsFragment.newsFeedContainer.getNewsFeed().getFirst().getId());
	}

	@Test
	public void eachUpdateHasTheStackFetchAgain() {
		final List<String> changed = new ArrayList<String>();
		AppWidgetManager manager = new AppWidgetManager(app, null) {
			@Override
			public void updateAppWidget(int appWidgetId, RemoteViews views) {
			}

			@Override
			public void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
				changed.add(Arrays.toString(appWidgetIds) + " " + viewId);
			}
		};
		new StackWidgetProvider().onUpdate(app, manager, new int[] { 4, 7 });
		assertEquals(Arrays.asList("[4, 7] " + R.id.stack_view), changed);
	}

	@Test
	public void rowsStillBuildAfterAFailedFetchOrAShorterStoredList() {
		SERVICE.failNext("/newsfeed/initread.json");
		final StackRemoteViewsFactory factory = new StackRemoteViewsFactory(app, new Intent());
		factory.onCreate();
		finishAppTasks();
		assertEquals(0, factory.getCount());

		factory.onDataSetChanged();
		waitUntil("the latest news", () -> factory.getCount() > 20);
		LinkedList<NewsFeed> news = StackWidgetService.newsFeedContainer.getNewsFeed();
		// A refetch that stores fewer items than the rows the host still asks for.
		StackWidgetService.newsFeedContainer.setNewsFeed(new LinkedList<NewsFeed>(news.subList(0, 10)));
		factory.getViewAt(20);
	}

	@Test
	public void eachAlertedIdIsWrittenToTheStoredPreferences() throws Exception {
		final StackRemoteViewsFactory factory = new StackRemoteViewsFactory(app, new Intent());
		factory.onCreate();
		waitUntil("the latest news", () -> !StackWidgetService.newsFeedContainer.getNewsFeed().isEmpty());
		List<NewsFeed> news = StackWidgetService.newsFeedContainer.getNewsFeed();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alertKeywords",
				news.get(0).getTitle().split(" ")[0] + " " + news.get(1).getTitle().split(" ")[0]).commit();

		factory.getViewAt(0);
		factory.getViewAt(1);

		String stored = new String(Files.readAllBytes(new File(app.getDataDir(),
				"shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), "UTF-8");
		assertTrue(stored, stored.contains(">" + news.get(0).getId() + "<") && stored.contains(">" + news.get(1).getId() + "<"));
	}
}
