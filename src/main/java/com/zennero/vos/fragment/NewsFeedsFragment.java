/*
 * Shows a news list fetched over HTTP for the saved region and the static CATEGORY. Scrolling to
 * the end appends older items, and pulling down prepends newer ones. The list lives in the static
 * newsFeedContainer and is kept with LAST_CATEGORY and LAST_REGION, so a recreated view with the
 * same category and region reuses it instead of fetching again. onCreateView takes one of three
 * paths: a load starting after a widget item, a fresh request, or reuse of the stored list. Each
 * AsyncTask does its network work in doInBackground and touches the list adapter on the UI thread,
 * and onStop cancels every task held in a field.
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.adapter.NewsFeedAdapter;
import com.zennero.vos.constants.NewsCategoryEnum;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.BgFeedContainer;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.model.NewsFeed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NewsFeedsFragment extends BaseListFragment {

	/**
	 * Selected category, read by every request URL; being static, it is shared by all instances.
	 */
	public static String CATEGORY = NewsCategoryEnum.LATESTNEWS.getName();
	/**
	 * Category of the last request started; an empty value forces the next view to fetch.
	 */
	public static String LAST_CATEGORY = "";
	/**
	 * Static, so the loaded feed outlives the view and is shared by every task and instance.
	 */
	public static NewsFeedContainer newsFeedContainer = new NewsFeedContainer();

	/**
	 * Stops a second LoadMoreDataTask from starting while one runs; set in its onPreExecute,
	 * cleared in onPostExecute or onCancelled.
	 */
	private boolean loadingMore;
	/**
	 * Widget item from the launching intent; a value above zero selects the widget path in
	 * onCreateView.
	 */
	private int widgetItem;
	private SwipeRefreshLayout swipeRefreshLayout;
	private static NewsFeedAdapter newsFeedAdapter;
	/**
	 * The task fields hold only the latest task of each kind, which is the one onStop can cancel.
	 */
	private ReloadBgAsyncTask bgTask;
	private RequestBgAsyncTask reqBgTask;
	private LoadFromDataTask fromTask;
	private RequestNewsAsyncTask newsTask;
	private LoadMoreDataTask moreTask;
	private PullToRefreshDataTask pullTask;
	
	/**
	 * Load-more fires only when the list holds more than 34 items; with exactly 34, reaching the
	 * end does nothing.
	 */
	private static final int MIN_LOAD_MORE = 34;
	/**
	 * Upper bound for load-more: at 299 items one more batch is fetched and appended whole, so the
	 * list can end above 300.
	 */
	private static final int MAX_FEED_ITEM = 300;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Replaces this thread's policy with one that permits every operation, so StrictMode flags
		// no disk or network work done here.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		context = getActivity();
		initImageLoader();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Region falls back to the US edition name when no preference is saved.
		REGION = sharedPrefs.getString("region",
				NewsEditionEnum.US.getName());
		View feedFragmentView = inflater.inflate(R.layout.feed_layout,
				container, false);
		screenTitle = (TextView) feedFragmentView
				.findViewById(R.id.textViewScreenTitle);

		swipeRefreshLayout = (SwipeRefreshLayout) feedFragmentView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorScheme(R.color.RedOrange, R.color.White,
				R.color.DarkGray, R.color.DimGray);
		swipeRefreshLayout.setRefreshing(false);

		// getInt returns 0 when the key is absent, so a zero here means the widget path is not
		// taken.
		widgetItem = context.getIntent().getExtras().getInt(
				"com.zennero.vos.stackwidget.EXTRA_ITEM");

		/* if another region, then reset header content */
		if (!LAST_REGION.equals(REGION)) {
			// When the region changed since the last load, the header becomes the first entry of
			// the regional left-drawer array; both branches then build the action bar title from
			// HomeActivity.HEADER.
			HomeActivity.HEADER = getResources().getStringArray(
					HomeActivity.REGIONALASSETS.getrArrayLeftDrawer())[0];
			mActionBarTitleSpannableString = new SpannableString(
					HomeActivity.HEADER);
			animateActionBarFireworks();
		} else {
			mActionBarTitleSpannableString = new SpannableString(
					HomeActivity.HEADER);
			animateActionBarFireworks();
		}

		setupUI(inflater, feedFragmentView);
		notesHeader = (ImageView) header.findViewById(R.id.imageViewNotes);
		// The background reload is started on every view creation, whichever feed path follows.
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();

		// Widget launch wins; otherwise a changed category or region fetches anew, and otherwise
		// the stored list is shown as is.
		if (widgetItem > 0) {
			fromTask = new LoadFromDataTask();
			fromTask.execute();
		} else if (!LAST_CATEGORY.equalsIgnoreCase(CATEGORY)
				|| !LAST_REGION.equalsIgnoreCase(REGION)) {
			newsTask = new RequestNewsAsyncTask();
			newsTask.execute();

			// The notes image is shown only when the background feed and the notes URL are both
			// non-empty and the URL lacks the "veederOnlyNote" marker.
			if (LandingActivity.bgContainer.getBgFeed() != null
					&& !LandingActivity.bgContainer.getBgFeed().isEmpty()
					&& LandingActivity.bgContainer.getNotesUrl() != null
					&& !LandingActivity.bgContainer.getNotesUrl().isEmpty()
					&& !LandingActivity.bgContainer.getNotesUrl().contains(
							"veederOnlyNote")) {
				imageLoader.displayImage(LandingActivity.bgContainer
						.getNotesUrl(), notesHeader, animateFirstDisplayListener);
				// A tap logs an analytics event and then opens the forward URL from the same
				// container in WebViewActivity.
				notesHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EasyTracker easyTracker = EasyTracker
								.getInstance(context);
						easyTracker.send(MapBuilder.createEvent(
								"notes_action", "button_press",
								"notes_button", null).build());
						Intent webViewIntent = new Intent(context,
								WebViewActivity.class);
						webViewIntent.setData(Uri
								.parse(LandingActivity.bgContainer
										.getForwardUrl()));
						context.startActivity(webViewIntent);
					}
				});
			}

		} else {
			// Reuse path: the stored list is wrapped in a new adapter, only while the fragment is
			// attached.
			if (isAdded()) {
				newsFeedAdapter = new NewsFeedAdapter(context,
						newsFeedContainer.getNewsFeed());
				setListAdapter(newsFeedAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}

		return feedFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view and its scroll handling are set up here, once the activity exists.
		setupScroll();
	}

	@Override
	public void onStop() {
		// cancel(true) may interrupt a running request; a cancelled task gets onCancelled instead
		// of onPostExecute, so it never touches the adapter.
		super.onStop();
		if (newsTask != null)
			newsTask.cancel(true);
		if (reqBgTask != null)
			reqBgTask.cancel(true);
		if (fromTask != null)
			fromTask.cancel(true);
		if (moreTask != null)
			moreTask.cancel(true);
		if (pullTask != null)
			pullTask.cancel(true);
		if (bgTask != null)
			bgTask.cancel(true);
	}

	/**
	 * Used when the region changes; when this task finishes, its onPostExecute starts a new
	 * ReloadBgAsyncTask.
	 */
	private void startBGFetch() {
		reqBgTask = new RequestBgAsyncTask();
		reqBgTask.execute();
	}

	@Override
	public void setupScroll() {

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pullTask = new PullToRefreshDataTask();
				pullTask.execute();
			}
		});

		try { // try to add the header/footer views
			// ListView can throw IllegalStateException here, for example on older platforms when
			// an adapter is already set, which the reuse path in onCreateView does.
			getListView().addHeaderView(header, null, false);
			getListView().addFooterView(footer, null, false);
		} catch (IllegalStateException e) {
			// the list view refused the header/footer; carry on without them
		}

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int s) {

			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The header's top goes negative as it scrolls away; with a top of -150 and a
				// TOP_HEIGHT of 300, alpha is 0.5, and it is capped at 1.
				alpha = (float) -header.getTop() / TOP_HEIGHT;

				if (alpha > 1f) {
					alpha = 1f;
				}
				// The blurred image fades in as the plain title fades out by the same amount.
				mBlurredImage.setAlpha(alpha);
				screenTitle.setAlpha(1f - alpha);

				// The end is reached when the last visible row is the last row: 40 first visible
				// plus 8 visible equals 48 total.
				final int lastItem = firstVisibleItem + visibleItemCount;
				if (totalItemCount != 0 && lastItem == totalItemCount) {
					// Load-more runs only when no load is in progress and the list size is
					// strictly between 34 and 300.
					if (!loadingMore
							&& newsFeedContainer.getNewsFeed().size() < MAX_FEED_ITEM
							&& newsFeedContainer.getNewsFeed().size() > MIN_LOAD_MORE
							&& newsFeedContainer.getNewsFeed() != null
							&& !newsFeedContainer.getNewsFeed().isEmpty()) {
						moreTask = new LoadMoreDataTask();
						moreTask.execute();
					}
				}
			}
		});
	}

	@Override
	public void updateView(int screenWidth, Bitmap bg) {
		// Returns early while there is no context, before onCreateView has run.
		if (context == null) {
			return;
		}

		// The blurred image is read from app storage and scaled to the screen width, keeping its
		// aspect ratio: 480x800 at width 720 becomes 720x1200.
		Bitmap bmpBlurred = BitmapFactory.decodeFile(context.getFilesDir()
				+ BLURRED_IMG_PATH);
		if (bmpBlurred != null) {
			bmpBlurred = Bitmap
					.createScaledBitmap(
							bmpBlurred,
							screenWidth,
							(int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred
									.getWidth()), false);
		}

		Typeface tfl = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Light.ttf");
		headline.setTypeface(tfl);
		// RAND picks the headline; its note is shown here, and both click handlers open its story
		// URL.
		headline.setText(LandingActivity.bgContainer.getHeadlines().get(RAND)
				.getNote());
		headline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("headline_action",
						"button_press", "headline_button", null).build());
				Intent webViewIntent = new Intent(context, WebViewActivity.class);
				webViewIntent.setData(Uri
						.parse(LandingActivity.bgContainer.getHeadlines()
								.get(RAND).getStoryUrl()));
				context.startActivity(webViewIntent);
			}
		});
		// Opens the same story as the headline but logs a distinct analytics event.
		point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("by_action",
						"button_press", "by_button", null).build());
				Intent webViewIntent = new Intent(context, WebViewActivity.class);
				webViewIntent.setData(Uri
						.parse(LandingActivity.bgContainer.getHeadlines()
								.get(RAND).getStoryUrl()));
				context.startActivity(webViewIntent);
			}
		});
		mNormalImage.setImageBitmap(bg);
		// When the file is missing, bmpBlurred is null and the blurred view is cleared.
		mBlurredImage.setImageBitmap(bmpBlurred);
	}


	/* Asynchronous setup and display news and refreshing the data in the list */
	private class RequestBgAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			// Hides the pull-to-refresh spinner before the background feed request starts.
			swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {

			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpContext httpContext = new BasicHttpContext();
			HttpResponse response = null;
			final HttpGet httpGet = new HttpGet(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/bgfeed/initread.json?region=" + REGION);

			try {
				response = httpClient.execute(httpGet, httpContext);
				Log.i(LandingActivity.class.getSimpleName(),
						response.getStatusLine().getReasonPhrase());
				
				// bgContainer is replaced only when parsing returns a container, so a null result
				// keeps the old one.
				final BgFeedContainer bgContainer = retrieveBgFeed(response);
				if (bgContainer != null) {
					LandingActivity.bgContainer = bgContainer;
				}
			} catch (Exception e) {
				// When the exception has no message, the log names the region instead.
				Log.e(LandingActivity.class.getSimpleName(), e.getMessage() == null ? "InitRead error: "+REGION : e.getMessage());
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(final HttpResponse response) {
			// The background reload runs whether or not the request succeeded. On failure
			// bgContainer keeps its previous value.
			bgTask = new ReloadBgAsyncTask();
			bgTask.execute();
		}
	}

	private class RequestNewsAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			// A background refetch starts only when a region was loaded before and differs now; an
			// empty LAST_REGION means a first load, which skips it.
			if (!LAST_REGION.isEmpty()
					&& !LAST_REGION.equalsIgnoreCase(REGION)) {
				startBGFetch();
			}

			// LAST_CATEGORY and LAST_REGION are recorded before the request runs. From then on, a
			// new view with the same category and region reuses the static newsFeedContainer
			// instead of fetching again; a request that fails or is cancelled clears LAST_CATEGORY,
			// so the next view fetches again.
			LAST_CATEGORY = CATEGORY;
			LAST_REGION = REGION;
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpContext httpContext = new BasicHttpContext();
			HttpResponse response = null;
			final HttpGet httpGet = new HttpGet(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/newsfeed/initread.json?region=" + REGION
							+ "&category=" + CATEGORY);
			try {
				response = httpClient.execute(httpGet, httpContext);
				Log.i(NewsFeedsFragment.class.getSimpleName(), response
						.getStatusLine().getReasonPhrase());
				// Writes the shared list from the background thread; a null result from parsing is
				// handled in onPostExecute.
				newsFeedContainer.setNewsFeed(retrieveNewsFeed(response));
			} catch (Exception e) {
				Log.e(NewsFeedsFragment.class.getSimpleName(), e.getMessage() == null ? "InitRead error: "+REGION+":"+CATEGORY : e.getMessage());
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(final HttpResponse response) {
			// A failed request shows no feed of another category or region, and is not counted as
			// loaded.
			if (response == null || newsFeedContainer.getNewsFeed() == null) {
				newsFeedContainer.setNewsFeed(new LinkedList<NewsFeed>());
				LAST_CATEGORY = "";
			}
			// The adapter is rebuilt only while attached, since setListAdapter needs the
			// fragment's list.
			if(isAdded()) {
				newsFeedAdapter = new NewsFeedAdapter(context,
						newsFeedContainer.getNewsFeed());
				setListAdapter(newsFeedAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing LAST_CATEGORY makes the next view fetch again.
			LAST_CATEGORY = "";
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, List<NewsFeed>> {

		@Override
		protected void onPreExecute() {
			// Set before the request so that further scroll events do not queue another load.
			loadingMore = true;
			progressBarFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<NewsFeed> doInBackground(Void... params) {
			if (!isCancelled()
					&& newsFeedContainer.getNewsFeed().size() < MAX_FEED_ITEM) {
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpContext httpContext = new BasicHttpContext();
				final HttpGet httpGet = new HttpGet(
						ServiceEndPointEnum.VEEDER_END_POINT.getValue()
								+ "/newsfeed/loadmore.json?region=" + REGION
								+ "&category=" + CATEGORY + "&index="
								+ newsFeedContainer.getNewsFeed().getLast().getId());
				try {
					final HttpResponse response = httpClient.execute(httpGet,
							httpContext);
					Log.i(NewsFeedsFragment.class.getSimpleName(), response
							.getStatusLine().getReasonPhrase());
					// The list behind the adapter is changed on the UI thread, in onPostExecute.
					return retrieveNewsFeed(response);
				} catch (Exception e) {
					Log.e(NewsFeedsFragment.class.getSimpleName(), e.getMessage() == null ? "LoadMore error: "+REGION+":"+CATEGORY : e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final List<NewsFeed> newsList) {
			super.onPostExecute(newsList);
			loadingMore = false;
			progressBarFooter.setVisibility(View.GONE);
			if (newsList != null && !newsList.isEmpty()) {
				// New items are appended in the order received, after the existing ones.
				Iterator<NewsFeed> iter = newsList.iterator();
				while (iter.hasNext()) {
					newsFeedContainer.getNewsFeed().add(iter.next());
				}
			}
			if(isAdded()) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
			// Clears the flag and hides the footer, so a later scroll to the end can start a new
			// load.
			loadingMore = false;
			progressBarFooter.setVisibility(View.GONE);
		}
	}

	private class LoadFromDataTask extends AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse response = null;
			if (!isCancelled()
					&& newsFeedContainer.getNewsFeed().size() < MAX_FEED_ITEM) {
				// Loading starts one past the widget item: item 5 requests &index=6.
				final int index = widgetItem + 1;
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpContext httpContext = new BasicHttpContext();
				final HttpGet httpGet = new HttpGet(
						ServiceEndPointEnum.VEEDER_END_POINT.getValue()
								+ "/newsfeed/loadmore.json?region=" + REGION
								+ "&category=" + CATEGORY + "&index=" + index);
				try {
					response = httpClient.execute(httpGet, httpContext);
					Log.i(NewsFeedsFragment.class.getSimpleName(), response
							.getStatusLine().getReasonPhrase());
					final LinkedList<NewsFeed> newsList = retrieveNewsFeed(response);
					// The whole list is replaced only when parsing yields a list; on failure the
					// old list stays.
					if (newsList != null) {
						newsFeedContainer.setNewsFeed(newsList);
					}
				} catch (Exception e) {
					Log.e(NewsFeedsFragment.class.getSimpleName(),
							e.getMessage() == null ? "LoadMore error: " + REGION
									+ ":" + CATEGORY : e.getMessage());
					response = null;
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(final HttpResponse response) {
			// The adapter is rebuilt whether or not the request succeeded, showing whatever list
			// is stored.
			if(isAdded()) {
				newsFeedAdapter = new NewsFeedAdapter(context,
						newsFeedContainer.getNewsFeed());
				setListAdapter(newsFeedAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, LinkedList<NewsFeed>> {

		@Override
		protected LinkedList<NewsFeed> doInBackground(Void... params) {
			// Needs a non-empty list, because the request is keyed by the first item's id.
			if (!isCancelled() && newsFeedContainer.getNewsFeed() != null
					&& !newsFeedContainer.getNewsFeed().isEmpty()) {
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpContext httpContext = new BasicHttpContext();
				final HttpGet httpGet = new HttpGet(
						ServiceEndPointEnum.VEEDER_END_POINT.getValue()
								+ "/newsfeed/refresh.json?region=" + REGION
								+ "&category=" + CATEGORY + "&index="
								+ newsFeedContainer.getNewsFeed().getFirst().getId());
				try {
					final HttpResponse response = httpClient.execute(httpGet,
							httpContext);
					Log.i(NewsFeedsFragment.class.getSimpleName(), response
							.getStatusLine().getReasonPhrase());
					// The list behind the adapter is changed on the UI thread, in onPostExecute.
					return retrieveNewsFeed(response);
				} catch (Exception e) {
					Log.e(NewsFeedsFragment.class.getSimpleName(), e.getMessage() == null ? "Refresh error: "+REGION+":"+CATEGORY : e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final LinkedList<NewsFeed> newsList) {
			super.onPostExecute(newsList);
			if (newsList != null && !newsList.isEmpty()) {
				Iterator<NewsFeed> iter = newsList.iterator();
				while (iter.hasNext()) {
					// Each pass moves the last new item to the head, so [a, b, c] is added as c,
					// then b, then a, leaving a, b, c at the top in their original order and
					// newsList empty.
					newsFeedContainer.getNewsFeed().addFirst(newsList.removeLast());
				}
			}
			if(isAdded()) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			// Stops the spinner the swipe gesture started, whether or not anything was added.
			if (swipeRefreshLayout.isRefreshing())
				swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		protected void onCancelled() {
			// A cancelled refresh must also stop the spinner, since onPostExecute will not run.
			if (swipeRefreshLayout.isRefreshing())
				swipeRefreshLayout.setRefreshing(false);
		}
	}
}
