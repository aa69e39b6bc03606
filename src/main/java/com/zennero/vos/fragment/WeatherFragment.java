/*
 * Builds the weather screen: it inflates the layout, sets the shared header title, starts a
 * background task, and then fills the list from the weather entries held by
 * LandingActivity.bgContainer. onCreateView must run before onActivityCreated and onStop, because
 * both use the progress bar it looks up. onStop hides that bar and cancels the task. updateView
 * draws the sharp and blurred background images. It also wires the headline and point views so
 * that a tap logs an Analytics event and opens the story URL of headline RAND in WebViewActivity.
 */
package com.zennero.vos.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.adapter.WeatherAdapter;

public class WeatherFragment extends BaseListFragment {

	/**
	 * Static, so one adapter is shared by every instance of this fragment; it is replaced each
	 * time onActivityCreated runs while the fragment is added.
	 */
	private static WeatherAdapter weatherAdapter;
	private ProgressBar progressBar;
	/**
	 * Kept so onStop can cancel the task started in onCreateView; it is null until then, hence the
	 * null check there.
	 */
	private ReloadBgAsyncTask bgTask;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Permits every operation on the calling thread, so StrictMode does not flag disk or
		// network access made from it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Stored before initImageLoader and the rest run; updateView does nothing while context is
		// null.
		this.context = this.getActivity();
		
		initImageLoader(); 

		
		View feedFragmentView = inflater.inflate(R.layout.weather_layout, container, false);

		screenTitle = (TextView) feedFragmentView.findViewById(R.id.textViewScreenTitle);
		
		// HEADER is a static of HomeActivity, so this title change is seen by anything that reads
		// it afterwards, not only this view.
		HomeActivity.HEADER = getResources().getString(R.string.weather);
		
		mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
		animateActionBarFireworks();
		
		progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarWeather);

		setupUI(inflater, feedFragmentView);
		//new up async task
		bgTask = new ReloadBgAsyncTask();
		//execute async task				
		bgTask.execute();



		return feedFragmentView;
	}

	@Override
	public void onStop() {
		super.onStop();
		progressBar.setVisibility(View.GONE);
		
		if(bgTask != null){
		// Passing true lets AsyncTask interrupt the worker thread if it is still running; a task
		// that already finished is unaffected.
		bgTask.cancel(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setupScroll(); 

		//populate weather feed
		if(this.isAdded()){
			// LandingActivity.bgContainer must already be filled here, since the adapter is built
			// from its weather entries at this point.
			weatherAdapter = new WeatherAdapter(context, LandingActivity.bgContainer.getBgFeed());
			setListAdapter(weatherAdapter);
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
		}

		//stop progress
		progressBar.setVisibility(View.GONE);

		// Goes through the activity's static menu, so that menu must exist by the time this
		// fragment's activity is created.
		HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton).setVisible(false);
	
	}

	@Override
	public  void updateView(final int screenWidth, final Bitmap bitmap){
		if(context != null){
			//load blurred background
			Bitmap bmpBlurred = BitmapFactory.decodeFile(context.getFilesDir()+BLURRED_IMG_PATH);
			if(bmpBlurred != null){					
				// Scales to the screen width and keeps the aspect ratio, e.g. a 640x427 file at
				// screenWidth 1080 gives 427*1080/640 = 720.56, cast down to 720. If the file is
				// missing or cannot be decoded, bmpBlurred stays null and no scaling happens.
				bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, 
						   (int) ((float) bmpBlurred.getHeight() * screenWidth/ bmpBlurred.getWidth()), false);
			}				

			//apply fonts
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");

			headline.setTypeface(tfl); 
			
			// RAND must be a valid index into the headline list, or get throws before any listener
			// is set.
			headline.setText((LandingActivity.bgContainer.getHeadlines().get((RAND))).getNote());
			headline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Get an Analytics tracker object.
					EasyTracker easyTracker = EasyTracker.getInstance(context);

					// Record a button press event.
					easyTracker.send(MapBuilder
					    .createEvent("headline_action",     // Event category (required)
					                 "button_press",  // Event action (required)
					                 "headline_button",  // Event label
					                 null)            // Event value
					    .build()
					);
					
					//create and set intent
					Intent detailViewIntent = new Intent(context, WebViewActivity.class); 
					// RAND and the headline list are read again at tap time, so the URL follows
					// their values then, not when the view was bound.
					detailViewIntent.setData(Uri.parse((LandingActivity.bgContainer.getHeadlines().get(RAND)).getStoryUrl()));
					context.startActivity(detailViewIntent);   
					
				}
			});
			// Performs the same action as the headline tap, but logs it under its own category and
			// label.
			point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Get an Analytics tracker object.
					EasyTracker easyTracker = EasyTracker.getInstance(context);

					// Record a button press event.
					easyTracker.send(MapBuilder
					    .createEvent("by_action",     // Event category (required)
					                 "button_press",  // Event action (required)
					                 "by_button",  // Event label
					                 null)            // Event value
					    .build()
					);
					
					//create and set intent
  					Intent detailViewIntent = new Intent(context, WebViewActivity.class); 
  					detailViewIntent.setData(Uri.parse((LandingActivity.bgContainer.getHeadlines().get(RAND)).getStoryUrl()));
  					context.startActivity(detailViewIntent);   
					
				}
			});			
			mNormalImage.setImageBitmap(bitmap);
			// This is null when decoding failed, and then the blurred view is given no bitmap.
			mBlurredImage.setImageBitmap(bmpBlurred);
		}
	}



}
