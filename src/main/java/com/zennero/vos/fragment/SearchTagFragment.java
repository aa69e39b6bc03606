/*
 * Searches news items by the tags in HomeActivity.SEARCH and lists the results with an
 * ActivitiesAdapter. onCreateView starts the search request and the background-image task. The
 * request stores the parsed items in the static searchTagContainer, and onPostExecute either sets
 * a new adapter over them or shows a try-again toast. onStop hides the spinner and cancels both
 * tasks.
 */
package com.zennero.vos.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.adapter.ActivitiesAdapter;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.NewsFeedContainer;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SearchTagFragment extends BaseListFragment {
	
	private ActivitiesAdapter activitiesAdapter;
	/**
	 * Static, so the last results survive a recreated fragment; each search replaces the list.
	 */
	private static NewsFeedContainer searchTagContainer = new NewsFeedContainer();
	private RequestSearchTagAsyncTask task;
	private ReloadBgAsyncTask bgTask;
	private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Allow network operation from the UI thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		context = getActivity();
		initImageLoader();

		View feedFragmentView = inflater.inflate(R.layout.search_layout, container,
				false);

		screenTitle = (TextView) feedFragmentView
				.findViewById(R.id.textViewScreenTitle);
		HomeActivity.HEADER = getResources().getString(R.string.search);
		mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
		animateActionBarFireworks();

		progressBar = (ProgressBar) feedFragmentView
				.findViewById(R.id.progressBarActivity);

		task = new RequestSearchTagAsyncTask();
		task.execute();
		
		// Inflate new feed fragment layouts > header
		setupProfileUI(inflater, feedFragmentView);
		
		// Load background image asynchronously
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();
		
		return feedFragmentView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hidden here too, because a cancelled task skips onPostExecute, which would otherwise
		// hide it.
		progressBar.setVisibility(View.GONE);

		if (task != null) {
			task.cancel(true);
		}
		if(bgTask !=null){
			bgTask.cancel(true);
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The search action is made visible on this screen, so the user can run another search
		// from the results.
		setupScroll();		
		// make search button visible
		HomeActivity.ACTIONBARMENU
				.findItem(R.id.actionSearchButton)
				.setVisible(true);
		
	}
	
	
	private class RequestSearchTagAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse response = null;
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Create local HTTP context
				HttpContext localContext = new BasicHttpContext();

				// The term is trimmed and URL-encoded as UTF-8, so " world news " is sent as
				// "world+news".
				HttpGet httpGet = new HttpGet(
						ServiceEndPointEnum.VEEDER_END_POINT.getValue()
								+ "/newsfeed/search/tags.json?tags="
								+ URLEncoder.encode(HomeActivity.SEARCH.trim(),
										"UTF-8"));
				response = httpClient.execute(httpGet, localContext);
				Log.i(ActivitiesFragment.class.getSimpleName(), response
						.getStatusLine().getReasonPhrase());

				// Set even when parsing yields null; onPostExecute then treats the null list as a
				// failure.
				searchTagContainer.setNewsFeed(retrieveNewsFeed(response));

			} catch (Exception e) {
				Log.e(SearchTagFragment.class.getSimpleName(),
						e.getMessage() == null ? "Search error: " + HomeActivity.SEARCH.trim() : e.getMessage());
				// A null response tells onPostExecute to show the retry toast and keep the current
				// adapter.
				response = null;
			}

			return response;
		}
		@Override
		protected void onPostExecute(HttpResponse response) {
			
			// Success needs both a response and a parsed list; any other result, while the
			// fragment is still attached, shows the try-again toast instead of a new adapter.
			if (SearchTagFragment.this.isAdded() && response != null && searchTagContainer.getNewsFeed() != null) {
				activitiesAdapter = new ActivitiesAdapter(context,
						searchTagContainer.getNewsFeed());
				setListAdapter(activitiesAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else if (SearchTagFragment.this.isAdded()) {
				Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}
			// The spinner is hidden after either outcome, even if the fragment is no longer
			// attached.
			progressBar.setVisibility(View.GONE);
			
		}
	}

}
