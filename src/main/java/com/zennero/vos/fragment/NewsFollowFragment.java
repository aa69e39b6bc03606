/*
 * Shows the news feed from sources the user follows and keeps the items in the static
 * newsFeedContainer, which the list adapter reads directly. onCreateView starts the
 * background-image task and RequestNewsAsyncTask, whose onPostExecute creates the adapter over the
 * container's list. After that, a swipe runs PullToRefreshDataTask, which puts newly fetched items
 * at the front. Scrolling to the bottom runs LoadMoreDataTask, which appends items. Both tasks
 * send the id at one end of the list as the request index, and both change the list only in
 * onPostExecute. onStop cancels every task that has been started.
 */
package com.zennero.vos.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.adapter.NewsFollowAdapter;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.util.UserUtils;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NewsFollowFragment extends BaseListFragment {

	/**
	 * Static, so the loaded list outlives this fragment instance; each initial load replaces it,
	 * while refresh and load-more edit the same list that the adapter holds.
	 */
	public static NewsFeedContainer newsFeedContainer = new NewsFeedContainer();

	private NewsFollowAdapter newsFollowAdapter;

	/**
	 * Upper bound for paging: once the list holds 300 items, reaching the bottom no longer starts
	 * LoadMoreDataTask, and the task checks the cap again before requesting.
	 */
	private static final int MAX_FEED_ITEM = 300;

	/**
	 * Load-more fires only when the list holds more than 34 items, so a feed of 34 or fewer is
	 * never paged.
	 */
	private static final int MIN_LOAD_MORE = 34;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * True from LoadMoreDataTask.onPreExecute until its onPostExecute or onCancelled, so the many
	 * onScroll calls made while the bottom is visible start only one request at a time.
	 */
	private boolean loadingMore;

	private RequestNewsAsyncTask newsTask;

	public ProgressBar progressBarFeed;

	private ImageView imageViewFollow;

	private TextView textViewEmptyNote;
	
	private ReloadBgAsyncTask bgTask;

	private LoadMoreDataTask moreTask;

	private PullToRefreshDataTask pullTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Allow network operation from the UI thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		context = getActivity();
		initImageLoader();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		View feedFragmentView = inflater
				.inflate(R.layout.feed_layout, container, false);

		screenTitle = (TextView) feedFragmentView
				.findViewById(R.id.textViewScreenTitle);
		// HEADER is a static on HomeActivity and must be set before the spannable title is built,
		// because the title animation uses this string.
		HomeActivity.HEADER = getResources()
				.getString(R.string.my_followings);
		mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);

		animateActionBarFireworks();

		swipeRefreshLayout = (SwipeRefreshLayout) feedFragmentView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorScheme(R.color.RedOrange,
				R.color.White, R.color.DarkGray, R.color.DimGray);
		swipeRefreshLayout.setRefreshing(false);
		
		// Inflate news feed fragment layouts > header
		setupUI(inflater, feedFragmentView);
		
		progressBarFeed = (ProgressBar) feedFragmentView
				.findViewById(R.id.progressBarFeed);
		
		imageViewFollow = (ImageView) feedFragmentView.findViewById(R.id.follow_icon);
		textViewEmptyNote=(TextView) feedFragmentView.findViewById(R.id.emptyNote);
		
		// Load background image asynchronously
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();

		// Request initial news feed
		newsTask = new RequestNewsAsyncTask();
		// No adapter is set here; RequestNewsAsyncTask.onPostExecute creates it once this request
		// finishes.
		newsTask.execute();

		return feedFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupScroll uses getListView(), which needs the view returned by onCreateView, so it
		// runs here and not earlier.
		setupScroll();

		// make search button invisible
		HomeActivity.ACTIONBARMENU
				.findItem(R.id.actionSearchButton)
				.setVisible(false);

	}


	@Override
	public void onStop() {
		super.onStop();

		// A reference is null if its task was never started; cancel(true) also interrupts a
		// running doInBackground, and the refresh and load-more tasks reset their spinner and flag
		// in onCancelled.
		if (newsTask != null) {
			newsTask.cancel(true);
		}
		if (moreTask != null) {
			moreTask.cancel(true);
		}
		if (pullTask != null) {
			pullTask.cancel(true);
		}
		if(bgTask !=null){
			bgTask.cancel(true);
		}
	}

	@Override
	public void setupScroll() {

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {

						// PullToRefreshDataTask calls getFirst() outside its try block, so a
						// refresh is started only on a non-empty list; otherwise the spinner is
						// simply stopped.
						if (newsFeedContainer.getNewsFeed().size() > 0) {
							pullTask = new PullToRefreshDataTask();
							pullTask.execute();
						} else {
							if (swipeRefreshLayout.isRefreshing()) {
								swipeRefreshLayout.setRefreshing(false);
							}
						}

					}
				});

		// Passing false for isSelectable keeps the header and footer from acting as selectable
		// list items.
		getListView().addHeaderView(header, null, false);
		getListView().addFooterView(footer, null, false);
		// Set up ListView scroll listener
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fades from the sharp to the blurred background as the header scrolls up: with
				// the header top at minus half of TOP_HEIGHT, alpha is 0.5; beyond TOP_HEIGHT it
				// is held at 1.
				alpha = (float) -header.getTop() / TOP_HEIGHT;
				if (alpha > 1)
					alpha = 1;
				mBlurredImage.setAlpha(alpha);
				screenTitle.setAlpha(1 - alpha);

				// totalItemCount includes the header and footer, so with first 10, visible 5 and
				// total 15 the footer is on screen and a load-more may start.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// No load may already be running, and the size must lie strictly between 34 and
				// 300, that is 35 to 299 items.
				if (lastInScreen == totalItemCount
						&& !loadingMore
						// Max size is MAX_FEED_ITEM
						&& newsFeedContainer.getNewsFeed().size() > 0
						&& newsFeedContainer.getNewsFeed().size() < MAX_FEED_ITEM
						&& newsFeedContainer.getNewsFeed().size() > MIN_LOAD_MORE
						&& newsFeedContainer.getNewsFeed() != null
						&& !newsFeedContainer.getNewsFeed().isEmpty()) {
					moreTask = new LoadMoreDataTask();
					moreTask.execute();
				}
			}
		});

	}

	@Override
	public void updateView(int screenWidth, Bitmap pic) {
		if (context != null) {
			// Load blurred background picture
			Bitmap blurredPic = BitmapFactory.decodeFile(context.getFilesDir()
					+ BLURRED_IMG_PATH);
			// Scales to the screen width and keeps the aspect ratio: a 400x300 file at width 800
			// becomes 800x600. A missing file leaves blurredPic null, so the blurred view gets no
			// bitmap.
			if (blurredPic != null)
				blurredPic = Bitmap.createScaledBitmap(
						blurredPic,
						screenWidth,
						(int) (blurredPic.getHeight() * (float) screenWidth / blurredPic
								.getWidth()), false);

			Typeface tfl = Typeface.createFromAsset(context.getAssets(),
					"fonts/OpenSans-Light.ttf");

			// Update the view
			headline.setTypeface(tfl);
			// The text and both click handlers read the same RAND entry, so tapping opens the
			// story whose note is shown.
			headline.setText(LandingActivity.bgContainer.getHeadlines()
					.get(RAND).getNote());

			// Set up onWebClicked action
			headline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("headline_action", // Event category (required)
							"button_press", // Event action (required)
							"headline_button", // Event label
							null) // Event value
							.build());
					Intent webViewIntent = new Intent(context,
							WebViewActivity.class);
					webViewIntent.setData(Uri
							.parse(LandingActivity.bgContainer.getHeadlines()
									.get(RAND).getStoryUrl()));
					context.startActivity(webViewIntent);
				}
			});
			// Opens the same story URL as the headline; only the analytics event label differs.
			point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("by_action", // Event category (required)
							"button_press", // Event action (required)
							"by_button", // Event label
							null) // Event value
							.build());
					Intent webViewIntent = new Intent(context,
							WebViewActivity.class);
					webViewIntent.setData(Uri
							.parse(LandingActivity.bgContainer.getHeadlines()
									.get(RAND).getStoryUrl()));
					context.startActivity(webViewIntent);
				}
			});

			mNormalImage.setImageBitmap(pic);
			mBlurredImage.setImageBitmap(blurredPic);
		}
	}

	/**********************************************************************/
	/**
	 * SUB CLASS ASYNCTASKS
	 */

	private class RequestNewsAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			// Do nothing
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse response = null;

			// get user guid
			String userId = UserUtils.loadUserGuid(context);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Create local HTTP context
			HttpContext localContext = new BasicHttpContext();

			HttpGet httpGet = new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT
					.getValue() + "/following/news/source/initread.json?guid="
					+ userId);
			try {
				// The whole response is parsed by retrieveNewsFeed here on the background thread,
				// and the container is replaced before onPostExecute runs.
				response = httpClient.execute(httpGet, localContext);
				Log.i(NewsFollowFragment.class.getSimpleName(), response
						.getStatusLine().getReasonPhrase());

				LinkedList<NewsFeed> nwsList = retrieveNewsFeed(response);
				// A null parse result leaves the static container as it was, so items from an
				// earlier load can still be shown.
				if (nwsList != null) {
					newsFeedContainer.setNewsFeed(nwsList);
				}

			} catch (Exception e) {
				Log.e(NewsFollowFragment.class.getSimpleName(),
						e.getMessage() == null ? "InitRead error: " + userId
								: e.getMessage());
				// On any exception the task returns null, but onPostExecute does not check the
				// response and builds the adapter over whatever the container holds.
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// isAdded stops the task from touching views and the list adapter after the fragment
			// was detached during the request.
			if (NewsFollowFragment.this.isAdded()) {
				newsFollowAdapter = new NewsFollowAdapter(
						context, newsFeedContainer.getNewsFeed());
				setListAdapter(newsFollowAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				
				// An empty list hides the spinner and shows the follow icon and the empty note in
				// its place.
				if(newsFeedContainer.getNewsFeed().isEmpty() ) {					
					progressBarFeed.setVisibility(View.INVISIBLE);
					imageViewFollow.setVisibility(View.VISIBLE);
					textViewEmptyNote.setVisibility(View.VISIBLE);					
				}
			}
		}
	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, LinkedList<NewsFeed>> {
		@Override
		protected LinkedList<NewsFeed> doInBackground(Void... voids) {
			// Checked once before the request; a cancel that arrives later makes AsyncTask call
			// onCancelled instead of onPostExecute.
			if (!isCancelled()) {
				if (newsFeedContainer.getNewsFeed() != null) {
					// get user guid
					String userId = UserUtils.loadUserGuid(context);

					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Create local HTTP context
					HttpContext localContext = new BasicHttpContext();

					// The id of the list's first item is sent as index; onRefresh guarantees the
					// list is not empty.
					HttpGet httpGet = new HttpGet(
							ServiceEndPointEnum.VEEDER_END_POINT.getValue()
									+ "/following/news/source/refresh.json?guid="
									+ userId
									+ "&index="
									+ newsFeedContainer.getNewsFeed()
											.getFirst().getId());
					try {
						HttpResponse response = httpClient.execute(httpGet,
								localContext);
						Log.i(NewsFollowFragment.class.getSimpleName(),
								response.getStatusLine().getReasonPhrase());

						// The list behind the adapter is changed on the UI thread, in onPostExecute.
						return retrieveNewsFeed(response);

					} catch (Exception e) {
						Log.e(NewsFollowFragment.class.getSimpleName(),
								e.getMessage() == null ? "Refresh error: "
										+ userId : e.getMessage());
					}
				}
			}
			// Null on cancel, on a missing list or on error; onPostExecute then only notifies the
			// adapter and stops the spinner.
			return null;
		}

		@Override
		protected void onPostExecute(LinkedList<NewsFeed> nwsList) {
			super.onPostExecute(nwsList);
			if (nwsList != null && !nwsList.isEmpty()) {

				// Prepend newer items, keeping their order
				for (Iterator<NewsFeed> iterator = nwsList
						.iterator(); iterator.hasNext();) {
					// The iterator never advances, and hasNext stays true until removeLast has
					// emptied nwsList. Moving items from its back to the front of the feed keeps
					// their order: for [a,b,c] it adds c, then b, then a, so a,b,c precede the old
					// items.
					NewsFeed newsFeed = nwsList
							.removeLast();
					newsFeedContainer.getNewsFeed().addFirst(newsFeed);
				}
			}
			// The adapter is notified only while the fragment is attached, but the spinner is
			// stopped either way.
			if (NewsFollowFragment.this.isAdded())
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute after cancel, so the spinner would otherwise keep
			// spinning.
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, LinkedList<NewsFeed>> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the flag is already set when the next
			// onScroll arrives.
			loadingMore = true;
			progressBarFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected LinkedList<NewsFeed> doInBackground(Void... voids) {
			if (!isCancelled()) {
				// Rechecks the cap. The onScroll guard requires more than 34 items, so getLast has
				// an item to return.
				if (newsFeedContainer.getNewsFeed().size() < MAX_FEED_ITEM) {
					// get user guid
					String userId = UserUtils.loadUserGuid(context);

					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Create local HTTP context
					HttpContext localContext = new BasicHttpContext();

					// The id of the last item is sent as index, so the request continues from the
					// end of the list.
					HttpGet httpGet = new HttpGet(
							ServiceEndPointEnum.VEEDER_END_POINT.getValue()
									+ "/following/news/source/loadmore.json?guid="
									+ userId
									+ "&index="
									+ newsFeedContainer.getNewsFeed()
											.getLast().getId());
					try {
						HttpResponse response = httpClient.execute(httpGet,
								localContext);
						Log.i(NewsFollowFragment.class.getSimpleName(),
								response.getStatusLine().getReasonPhrase());

						// The list behind the adapter is changed on the UI thread, in onPostExecute.
						return retrieveNewsFeed(response);

					} catch (Exception e) {
						Log.e(NewsFollowFragment.class.getSimpleName(),
								e.getMessage() == null ? "LoadMore error: "
										+ userId : e.getMessage());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(LinkedList<NewsFeed> nwsList) {
			super.onPostExecute(nwsList);
			// Cleared before appending, so the next scroll to the bottom can request again; a null
			// or empty result just ends this load.
			loadingMore = false;
			progressBarFooter.setVisibility(View.GONE);
			if (nwsList != null && !nwsList.isEmpty()) {
				for (Iterator<NewsFeed> iterator = nwsList
						.iterator(); iterator.hasNext();) {
					// Items are appended after the existing ones in the order they were received.
					NewsFeed newsFeed = iterator.next();
					newsFeedContainer.getNewsFeed().add(newsFeed);
				}
			}
			if (NewsFollowFragment.this.isAdded())
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			// Same reset as in onPostExecute, so a cancelled load does not block later ones.
			loadingMore = false;
			progressBarFooter.setVisibility(View.GONE);
		}
	}

}
