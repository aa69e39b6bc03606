/*
 * Shows the latest activities for the current region. On view creation it starts a fetch of the
 * region's latest activity feed and the inherited banner reload. The feed is stored in a static
 * container that every instance shares, then shown through an ActivitiesAdapter, or a retry toast
 * appears. onStop cancels both tasks, and onActivityCreated makes the search action visible.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ActivitiesLatestFragment extends BaseListFragment {

	/**
	 * Static, so the most recent latest-activities feed is kept across instances; each successful
	 * fetch replaces the list reference.
	 */
	private static NewsFeedContainer latestBallotsContainer = new NewsFeedContainer();
	private ActivitiesAdapter activitiesAdapter;
	private RequestLatestBallotsAsyncTask task;
	private ReloadBgAsyncTask bgTask;
	
	private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Relaxes StrictMode on the calling thread so disk or network access there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
		
		context = getActivity();
		initImageLoader();

		final View feedFragmentView = inflater.inflate(R.layout.ballot_layout, container, false);

		screenTitle = (TextView) feedFragmentView.findViewById(R.id.textViewScreenTitle);
		// Overwrites HomeActivity's static HEADER with this screen's title.
		HomeActivity.HEADER = getResources().getString(R.string.latest_activities);
		mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
		animateActionBarFireworks(); //start the fireworks
		
		// Looked up before execute(), because onPreExecute runs synchronously inside execute() and
		// makes this bar visible.
		progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarActivity);
		//reload list
		task = new RequestLatestBallotsAsyncTask();
		task.execute();

		setupProfileUI(inflater, feedFragmentView);
		// reload banner
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();

		return feedFragmentView;
	}

	@Override
	public void onStop() {
		super.onStop();
		progressBar.setVisibility(View.GONE); //stop progress bar
		// cancel(true) interrupts the worker thread and prevents onPostExecute, so nothing touches
		// the list after stop.
		if(task != null)
			task.cancel(true);
		if(bgTask != null)
			bgTask.cancel(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupScroll();
		// Unlike the user's own activities screen, this screen shows the search action.
		HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton).setVisible(true);
	}
	
	private class RequestLatestBallotsAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE); //start progress bar
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpContext httpContext = new BasicHttpContext();
			final HttpGet getRequest = new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT.getValue()
					+ "/activity/latestActivities.json?region=" + REGION);

			HttpResponse httpResonse = null;
			try {
				httpResonse = httpClient.execute(getRequest, httpContext);
				Log.i(ActivitiesLatestFragment.class.getSimpleName(), httpResonse.getStatusLine().getReasonPhrase());
				// retrieveNewsFeed, inherited, parses the response. Any failure in the request or
				// in parsing falls into the catch.
				latestBallotsContainer.setNewsFeed(retrieveNewsFeed(httpResonse));
			} catch (Exception e) {
				// Uses a fixed message when the exception has none.
				Log.e(ActivitiesLatestFragment.class.getSimpleName(), e.getMessage() == null ? "Latest polls error:" : e.getMessage());
				// Null marks the failure for onPostExecute.
				httpResonse = null;
			}
			return httpResonse;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// Builds the adapter only while the fragment is attached and the fetch succeeded;
			// otherwise an attached fragment shows the retry toast.
			if(isAdded() && result != null && latestBallotsContainer.getNewsFeed() != null) {
				activitiesAdapter = new ActivitiesAdapter(context, latestBallotsContainer.getNewsFeed());
				setListAdapter(activitiesAdapter);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else if(isAdded()) {
				Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}
			
			// Hidden on success and failure alike.
			progressBar.setVisibility(View.GONE);
		}
	}
}
