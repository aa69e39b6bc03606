/*
 * Base for Robolectric tests that run the app end to end against a local VosService. Loading the
 * class starts the service and publishes its endpoint as a system property. Before each test,
 * resetAppStatics puts the app's static containers back to their defaults. After each test,
 * finishAppTasks drains the AsyncTask pool and the main looper. Every helper waits through
 * waitUntil: launch runs LandingActivity up to the HomeActivity intent it starts, startHome builds
 * that activity and waits for its feed, and shown flushes fragment transactions to return the
 * content fragment.
 */
package com.zennero.vos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.constants.NewsCategoryEnum;
import com.zennero.vos.dto.BgFeedContainer;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.fragment.BaseListFragment;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.fragment.NewsFollowFragment;
import com.zennero.vos.stub.VosService;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a user does, against the local service.
 */
@RunWith(VosTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Each Robolectric sandbox loads the app's classes anew, so each gets its own service, set as
	 * the endpoint before any app class of that sandbox reads it.
	 */
	protected static final VosService SERVICE = VosService.start(0);
	protected static final String ENDPOINT = SERVICE.getEndpoint();

	static {
		System.setProperty("vos.endpoint", ENDPOINT);
	}

	/** The app keeps its feeds and screens' state in statics, which outlive one test. */
	@Before
	public void resetAppStatics() {
		// Fresh containers matter for waitForFeed: a feed left over from the last test would make
		// its non-empty check pass before this test's feed has loaded.
		LandingActivity.bgContainer = new BgFeedContainer();
		NewsFeedsFragment.CATEGORY = NewsCategoryEnum.LATESTNEWS.getName();
		NewsFeedsFragment.LAST_CATEGORY = "";
		NewsFeedsFragment.newsFeedContainer = new NewsFeedContainer();
		NewsFollowFragment.newsFeedContainer = new NewsFeedContainer();
		BaseListFragment.LAST_REGION = "";
	}

	/**
	 * A task still running when a test ends would land in the next test, after its reset: each
	 * test lets the app's tasks, and the results they post, run out first.
	 */
	@After
	public void finishAppTasks() {
		waitUntil("the app's background tasks", new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: no pool thread is still running a task, and nothing posted to
				// the main looper, such as an onPostExecute, is still waiting. The cast assumes
				// the pool is a ThreadPoolExecutor.
				return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
						&& shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	/** Runs the main looper, where AsyncTask results land, until the condition holds. */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		// The deadline is 20 seconds of wall time. The do-while still checks the condition once
		// even if that time has already passed.
		long end = System.currentTimeMillis() + 20000;
		try {
			do {
				// Runs everything already due on the main looper, so results posted since the last
				// pass are delivered before the condition is read.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The real sleep gives background threads time to work. idleFor then moves the
				// looper clock on by the same 50 ms so delayed posts come due. A pass takes about
				// 50 ms, so the deadline allows roughly 400 passes.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			} while (System.currentTimeMillis() < end);
		} catch (Exception e) {
			// Any exception thrown by the condition ends the wait as an assertion failure labelled
			// with what. This covers a cast or null error inside the condition as well as an
			// interrupted sleep.
			throw new AssertionError(what, e);
		}
		// Reached only when the deadline passes and the condition was never true.
		fail("timed out waiting for " + what);
	}

	/** Launches LandingActivity and waits for the HomeActivity that it starts. */
	protected static Intent launch() {
		// setup() drives the activity through create, start and resume, so its startup work has
		// already been set off when the wait begins.
		final Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// A one-element array lets the anonymous Callable pass the intent back out, because a
		// local it captures must be final.
		final Intent[] next = new Intent[1];
		waitUntil("HomeActivity to start", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the intent is saved the
				// first time it is non-null; a later call would not return it again.
				next[0] = shadowOf(landing).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** A user's start: LandingActivity, then HomeActivity with the feed loaded. */
	protected static HomeActivity startHome() {
		Intent intent = launch();
		// Built from the intent LandingActivity started, so HomeActivity gets whatever extras
		// LandingActivity put on it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		waitForFeed(home);
		return home;
	}

	protected static void waitForFeed(final HomeActivity home) {
		waitUntil("the news feed", new Callable<Boolean>() {
			public Boolean call() {
				// The feed is filled on the task's thread; the list shows it once its result lands.
				return !NewsFeedsFragment.newsFeedContainer.getNewsFeed().isEmpty()
						&& ((ListFragment) shown(home)).getListAdapter() != null;
			}
		});
	}

	protected static Fragment shown(Activity activity) {
		// Committed fragment transactions run later on the main thread. Flushing them first lets
		// findFragmentById see the latest replace.
		activity.getFragmentManager().executePendingTransactions();
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// A missing fragment fails the test here, instead of surfacing later as a
		// NullPointerException in the caller.
		assertNotNull(fragment);
		return fragment;
	}

	protected static Intent nextStarted() {
		// Reads the started-activity queue through the application, not through one activity, and
		// removes the intent it returns, so each intent is returned only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
