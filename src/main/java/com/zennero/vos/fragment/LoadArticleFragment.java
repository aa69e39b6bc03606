/*
 * Shows the news feed for one article. Creating the view inflates the feed layout, reads the
 * "region" preference, sets up the swipe-refresh and profile UI, then starts two AsyncTasks: the
 * inherited background reload task and a LoadDataTask. LoadDataTask fetches the feed for
 * LoadArticleActivity.ARTICLEID from the service end point on a worker thread and stores it in the
 * static newsFeedContainer, which every instance shares. Back on the UI thread it binds that feed
 * to a NewsFeedAdapter or shows a try-again toast. onStop cancels both tasks.
 */
package com.zennero.vos.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LoadArticleActivity;
import com.zennero.vos.adapter.NewsFeedAdapter;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.NewsFeedContainer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @see LoadArticleActivity
 *
 */
public class LoadArticleFragment
		extends BaseListFragment {

	/**
	 * The loaded news feed container
	 */
	public static NewsFeedContainer newsFeedContainer = new NewsFeedContainer();
	/**
	 * The background reload task
	 */
	private BaseListFragment.ReloadBgAsyncTask bgTask;
	/**
	 * The task to load the articles in the background
	 */
	private LoadDataTask loadTask;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		// permitAll turns off every StrictMode check for the calling UI thread, so disk or network
		// work on it is not reported.
		StrictMode.ThreadPolicy policy =
				new StrictMode.ThreadPolicy.Builder().
						permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// context must be set before LoadDataTask starts, because its onPostExecute builds the
		// adapter and toast from it.
		context = getActivity();
		initImageLoader();
		HomeActivity.HEADER =
				getResources().getString(
						R.string.article);
		sharedPrefs =
				PreferenceManager.getDefaultSharedPreferences(context);
		// When no "region" preference is stored, REGION falls back to the US edition name.
		REGION = sharedPrefs.getString("region",
				NewsEditionEnum.US.getName());

		View feedFragmentView =
				inflater.inflate(R.layout.feed_layout,
						container,
						false);
		screenTitle = (TextView) feedFragmentView
				.findViewById(R.id.textViewScreenTitle);
		swipeRefreshLayout = (SwipeRefreshLayout) feedFragmentView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorScheme(R.color.RedOrange,
				R.color.White,
				R.color.DarkGray,
				R.color.DimGray);
		swipeRefreshLayout.setRefreshing(false);
		mActionBarTitleSpannableString = new SpannableString(
				HomeActivity.HEADER);

		animateActionBarFireworks();
		setupProfileUI(inflater, feedFragmentView);

		// Background update task
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();

		// Load the newsfeedcontainer
		loadTask = new LoadDataTask();
		// Both tasks start again each time the view is created, and they run independently of each
		// other.
		loadTask.execute();

		return feedFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setupScroll();
		HomeActivity.ACTIONBARMENU.findItem(
				R.id.actionSearchButton).setVisible(false);
	}

	// Clean up
	@Override
	public void onStop() {
		super.onStop();
		if (loadTask != null) {
			// cancel(true) interrupts a running worker, and a cancelled task calls onCancelled
			// instead of onPostExecute, so no adapter is set after the fragment stops.
			loadTask.cancel(true);
		}
		if (bgTask != null) {
			bgTask.cancel(true);
		}
	}

	// An async task to load the feed container
	private class LoadDataTask
			extends AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			// Empty
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			// ARTICLEID is read when the task runs, not when it is created; with ARTICLEID 42 the
			// request is the end point followed by /newsfeed/load.json?index=42.
			int id = LoadArticleActivity.ARTICLEID;
			DefaultHttpClient httpClient =
					new DefaultHttpClient();
			HttpContext localContext =
					new BasicHttpContext();
			HttpGet httpGet =
					new HttpGet(
							ServiceEndPointEnum.VEEDER_END_POINT.getValue()
									+ "/newsfeed/load.json?index=" + id);
			HttpResponse response;
			try {
				response =
						httpClient.execute(httpGet, localContext);
				Log.i(LoadArticleFragment.class.getSimpleName(),
						response.getStatusLine().getReasonPhrase());
				// The feed is stored only after execute returns and retrieveNewsFeed parses it. If
				// either throws, the catch returns null and the container keeps its earlier feed.
				newsFeedContainer.setNewsFeed(
						retrieveNewsFeed(response));
			} catch (Exception e) {
				// An exception with no message is logged with the id instead, for example "Load
				// error: 42:".
				Log.e(LoadArticleFragment.class.getSimpleName(),
						e.getMessage() == null
								? ("Load error: " + id + ":")
								: e.getMessage());
				return null;
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			// Empty
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// onPostExecute runs on the UI thread, possibly after the fragment is detached;
			// isAdded() guards against touching the context or list then. A failed load shows no
			// list, not the feed the static container held before, and asks to try again.
			if (LoadArticleFragment.this.isAdded() && response != null
					&& newsFeedContainer.getNewsFeed() != null) {
				newsFeedAdapter =
						new NewsFeedAdapter(context,
								newsFeedContainer.getNewsFeed());
				setListAdapter(newsFeedAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else if (LoadArticleFragment.this.isAdded()) {
				Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Replaced by a new adapter on each successful load and then used as the list adapter.
	 */
	private NewsFeedAdapter newsFeedAdapter;
}
