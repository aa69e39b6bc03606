/*
 * Shows a list of trend items for the region saved in preferences, under a header whose headline
 * text and images are filled in by updateView. onCreateView reads the region, inflates the layout
 * and starts two background tasks: RequestTrendsAsyncTask and ReloadBgAsyncTask.
 * RequestTrendsAsyncTask fetches the trends JSON, parses it with Gson into a static container on
 * the worker thread, and then builds the list adapter from that container on the main thread.
 * onStop hides the progress bar and cancels both tasks.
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
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.adapter.TrendsAdapter;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.TrendsFeedContainer;
import com.zennero.vos.model.Headlines;
import com.zennero.vos.model.TrendsFeed;
import com.zennero.vos.util.PromptAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class TrendsFragment extends BaseListFragment {
	
	private ProgressBar progressBar;
	/**
	 * The feed container below is static, so it is shared by every instance of this fragment and
	 * outlives any one view; the adapter belongs to this view.
	 */
	private TrendsAdapter trendsAdapter;
	private RequestTrendsAsyncTask task;
	private PromptAlert promptAlert;
	private ReloadBgAsyncTask bgTask;
	
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
	 * A non-200 reply stores null, so no adapter is set. An exception skips the store entirely and
	 * leaves whatever an earlier fetch put here.
	 */
	private static TrendsFeedContainer trendsContainer = new TrendsFeedContainer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Permits every operation on the calling thread, so the thread policy no longer flags disk
		// or network work done on it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		context = getActivity();
		initImageLoader();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the US edition name when no region has been saved. The value is appended
		// as-is to the query string of the trends request.
		REGION = sharedPrefs.getString("region", NewsEditionEnum.US.getName());
		
		View feedFragmentView = inflater.inflate(R.layout.trends_layout, container, false);
		screenTitle = (TextView)feedFragmentView.findViewById(R.id.textViewScreenTitle);
		// The shared header text must be set before the spannable title is built from it.
		HomeActivity.HEADER = getResources().getString(R.string.trends);
		mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
		animateActionBarFireworks();
		progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarTrends);
		promptAlert = new PromptAlert();
		// execute() runs onPreExecute at once on this thread, and onPreExecute shows progressBar,
		// so progressBar has to be assigned before this point.
		task = new RequestTrendsAsyncTask();
		task.execute();
		
		setupUI(inflater, feedFragmentView);
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();
		
		return feedFragmentView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// cancel(true) interrupts a running fetch, and AsyncTask then skips onPostExecute, so a
		// stopped fragment never receives an adapter from a late reply.
		progressBar.setVisibility(View.GONE);
		if (task != null) {
			task.cancel(true);
		}
		if (bgTask != null) {
			bgTask.cancel(true);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupScroll();
		// Relies on HomeActivity having already stored its options menu in the static field; if it
		// is still null, this line throws.
		HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton).setVisible(false);
	}
  
  /**
   * Joins the body line by line into one string, dropping line breaks, which JSON ignores, and
   * parses it into a container whose list is returned. Any status other than 200 shows an alert
   * and returns null. It is called from doInBackground, so it runs on the worker thread.
   */
  private LinkedList<TrendsFeed> retrieveTrendsFeed(HttpResponse response) throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();
		if (statusLine.getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
	    InputStream content = entity.getContent();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	    String line = new String();
	    while ((line = reader.readLine()) != null) {
	       builder.append(line);
	    }
	    
	    Gson gson = new Gson();
	    TrendsFeedContainer trendsFeedContainer = gson.fromJson(builder.toString(), TrendsFeedContainer.class);	
	    return trendsFeedContainer.getTrendsFeed();
		} else {
			promptAlert.promptAlertOK("Error", "Service unavailable.", context);
		}
		return null;
	}
  
  @Override
	public void updateView(int screenWidth, Bitmap bg) {
  	if (context != null) {
  		// decodeFile returns null when the blurred file is absent; in that case scaling is skipped
  		// and the blurred view receives null.
  		Bitmap bmpBlurred = BitmapFactory.decodeFile(
        		context.getFilesDir() + BLURRED_IMG_PATH);
  		
  		if (bmpBlurred != null) {
     		// Scales to the screen width while keeping the aspect ratio. For example, a 720×1280
     		// file on a 1080-pixel-wide screen gives 1280 × 1080 / 720 = 1920. The float cast
     		// keeps the multiplication from overflowing or truncating as int.
     		int scaledHeight = (int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred.getWidth());
    		
  			bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, scaledHeight, false);
  		}
  		
  		Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
      headline.setTypeface(tfl);
  	  // RAND indexes the shared headline list. Both click handlers read it again at click time, so
  	  // they open the story at whatever index RAND holds then.
  	  headline.setText(LandingActivity.bgContainer.getHeadlines().get(RAND).getNote());
  	  headline.setOnClickListener(new View.OnClickListener() {
   	
				@Override
				public void onClick(View v) {
  				EasyTracker easyTracker = EasyTracker.getInstance(context);
  				easyTracker.send(MapBuilder
   		        .createEvent("headline_action",     // Event category (required)
   		                     "button_press",  // Event action (required)
   		                     "headline_button",   // Event label
   		                     null)            // Event value
   		        .build()
   		    );
					Intent intent = new Intent(context, WebViewActivity.class);
	      	intent.setData(Uri.parse(LandingActivity.bgContainer.getHeadlines().get(RAND).getStoryUrl()));
	      	context.startActivity(intent);
				}
  	  });
  	  
  	  // Opens the same story as the headline but logs a different analytics event.
  	  point.setOnClickListener(new View.OnClickListener() {
   	
				@Override
				public void onClick(View v) {
  				EasyTracker easyTracker = EasyTracker.getInstance(context);
  				easyTracker.send(MapBuilder
   		        .createEvent("by_action",     // Event category (required)
   		                     "button_press",  // Event action (required)
   		                     "by_button",   // Event label
   		                     null)            // Event value
   		        .build()
   		    );
					Intent intent = new Intent(context, WebViewActivity.class);
	      	intent.setData(Uri.parse(LandingActivity.bgContainer.getHeadlines().get(RAND).getStoryUrl()));
	      	context.startActivity(intent);
				}
  	  });
  	  
  	  mNormalImage.setImageBitmap(bg);
  	  mBlurredImage.setImageBitmap(bmpBlurred);
  	}
	}
  
  /**
   * The response returned here only signals success; the parsed feed travels through the static
   * container instead.
   */
  private class RequestTrendsAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
	    @Override
	    protected void onPreExecute() {
	      progressBar.setVisibility(View.VISIBLE);
	    }
	 
	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	      DefaultHttpClient httpClient = new DefaultHttpClient();
	      HttpContext localContext = new BasicHttpContext();
	      HttpGet httpGet = new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT.getValue()+ "/trendsfeed/initread.json?region=" + REGION);
	      HttpResponse response = null;
	      try {
	      	response = httpClient.execute(httpGet, localContext);
	      	Log.i(TrendsFragment.class.getSimpleName(), response.getStatusLine().getReasonPhrase());
	      	trendsContainer.setTrendsFeed(retrieveTrendsFeed(response));
	      } catch (Exception ex) {
	      	// Falls back to a message naming the region when the exception carries no message of
	      	// its own.
	      	Log.e(TrendsFragment.class.getSimpleName(), ex.getMessage() == null ? ("InitRead error: " + REGION) : ex.getMessage());
	      	response = null;
	      }
	      return response;
	    }
	 
	    @Override
	    protected void onPostExecute(HttpResponse response) {
	      // isAdded guards against building an adapter after the fragment has left its activity.
	      // The progress bar is hidden in every case.
	      if(isAdded() && trendsContainer.getTrendsFeed() != null) {
	      	trendsAdapter = new TrendsAdapter(context, trendsContainer.getTrendsFeed()); 
	        setListAdapter(trendsAdapter); 
	        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	      }
	      progressBar.setVisibility(View.GONE); 
	    }
  }
}
