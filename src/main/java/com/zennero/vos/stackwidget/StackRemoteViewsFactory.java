/*
 * Supplies the rows of a home-screen stack widget from a news list fetched over HTTP and kept in a
 * static container on StackWidgetService. onCreate and onDataSetChanged each start a background
 * task that requests the feed for the stored region and category, parses the JSON with Jackson and
 * replaces the shared list; onPostExecute then sets the row count to the list size. getViewAt
 * builds a row from the list entry at its position, loading the photo synchronously, and may post
 * a notification when the title holds a saved keyword or the item has enough activity. Notified
 * item ids are saved in shared preferences so later row builds skip them.
 */
package com.zennero.vos.stackwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.constants.NewsCategoryEnum;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context mContext;	
	public static final String EXTRA_ITEM = "com.zennero.vos.stackwidget.EXTRA_ITEM";	
	/**
	 * Overwritten from the "region" preference in onCreate and inserted into the request URL;
	 * CATEGORY is never reassigned here.
	 */
	public static String REGION = NewsEditionEnum.US.getName();
	public static String CATEGORY = NewsCategoryEnum.LATESTNEWS.getName();
	private SharedPreferences sharedPrefs;
	
	 public ImageLoader imageLoader;
	 
	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
				
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * Starts at 30, so before the first fetch completes the widget asks for 30 rows, which
	 * getViewAt returns as bare layouts; being static, the value is shared by every factory
	 * instance.
	 */
	private static int mCount = 30;
	
	@Override
	public void onCreate() {		
		// The region is read only here, so a region change reaches later refreshes only after a
		// new factory is created.
		REGION = sharedPrefs.getString("region", NewsEditionEnum.US.getName());
		LinkedList<NewsFeed> emptyFeedList = new LinkedList<NewsFeed>();	
		// Empties the shared list first, so rows requested before the fetch stores data, like rows
		// past the end of a stored list, come back as bare layouts.
		StackWidgetService.newsFeedContainer.setNewsFeed(emptyFeedList);
		RequestNewsAsyncTask newsTask = new RequestNewsAsyncTask();
		newsTask.execute();
		
		ImageUtils.initImageLoader(mContext);
		
		imageLoader = ImageLoader.getInstance();
		
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.send(MapBuilder.createEvent("widget_action",     // Event category (required)
                "widget_start",  // Event action (required)
                "widget_service",   // Event label
                null).build());
		
		// Blocks the calling thread for three seconds while the fetch runs in the background;
		// nothing here waits on the task itself.
		try {
			Thread.sleep(3 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// The list is static, so clearing it also empties what any other live factory would read.
		StackWidgetService.newsFeedContainer.getNewsFeed().clear();
	}
	
	@Override
	public int getCount() {		
		return mCount;
	}
	
	@Override
	public RemoteViews getViewAt(final int position) {
		final RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_item);

		// Guards against rows the list cannot back, e.g. a count of 30 with a 12-item list leaves
		// positions 12 to 29 without content.
		if (position < StackWidgetService.newsFeedContainer.getNewsFeed().size())
		{		
			ImageSize targetSize = new ImageSize(200, 200); // result Bitmap will be fit to this size
			
			Bitmap image = imageLoader.loadImageSync(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getPhotoUrl(), targetSize);			
			rv.setImageViewBitmap(R.id.imageViewWidgetLeft, image);
			
			rv.setTextViewText(R.id.textViewWidgetTitle, StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getTitle());
			
			rv.setTextViewText(R.id.textViewWidgetSource, StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getSource());	
		
			// A one-minute resolution up to one week; items older than that show a date rather than
			// a relative time.
			String time = DateUtils.getRelativeDateTimeString(mContext, StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getCreatedDate().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	
			// Keeps only the text before the first comma of the formatted string, or the whole
			// string when it has no comma.
			rv.setTextViewText(R.id.textViewWidgetDateTime, time.split(",")[0]);
			
			Boolean trendingAlerts = sharedPrefs.getBoolean("trendingAlerts", false);
			String alertKeys = sharedPrefs.getString("alertKeywords", null);			
			// The set returned by getStringSet must not be modified, so it is copied before
			// sendNotice adds to it.
			Set<String> alerted = new HashSet<String>(sharedPrefs.getStringSet("alerted", new HashSet<String>()));
						
			// Keyword alerts take precedence: when keywords are saved and the item is not yet
			// alerted, the trending check is skipped even if no keyword matches.
			if (alertKeys != null && !alertKeys.isEmpty() && !alerted.contains(String.valueOf(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getId())))
			{
				alertKeys = alertKeys.replace("#", "");
				
				// After stripping '#', keywords are split on whitespace and matched
				// case-insensitively as substrings of the title; each matching keyword calls
				// sendNotice again.
				StringTokenizer st = new StringTokenizer(alertKeys);
				
				while(st.hasMoreElements())
				{
					if (StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getTitle().toLowerCase().contains(((String)st.nextElement()).toLowerCase())) {
						sendNotice(position, image, alerted);
					}			
				}							
			}
			else if(trendingAlerts && !alerted.contains(String.valueOf(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getId()))){
				// Trending means comments plus polls reach 500, e.g. 320 comments and 180 polls
				// give exactly 500 and qualify.
				int totalActivities = StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getTotalCommentCount() + StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getTotalPollCount();			
				if (totalActivities >= 500) { // trending news
					sendNotice(position, image, alerted);
				}				
			}								
			// Next, set a fill-intent, which will be used to fill in the pending intent template
	        // that is set on the collection view.
	        final Bundle extras = new Bundle();
	        // The item id rides in the fill-in intent, which is merged into the click template set
	        // on the collection view.
	        extras.putInt(EXTRA_ITEM, StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getId());
	        final Intent fillInIntent = new Intent();
	        fillInIntent.putExtras(extras);
	        rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent); 
		}		
		
		try {
			// Adds a half-second blocking pause to every row, filled or bare.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        return rv;
	}
	
	/**
	 * Posts a big-picture notification whose tap opens LandingActivity over its parent back stack
	 * with the item id, then records the id as alerted.
	 */
	private void sendNotice(int position, Bitmap image, Set<String> alerted)
	{
		Intent resultIntent = new Intent(mContext, LandingActivity.class);
		resultIntent.setAction("com.zennero.vos.stackwidget.APP_ACTION");		
		resultIntent.putExtra(EXTRA_ITEM, StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getId());		
		
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		// Adds the back stack for the Intent (but not the Intent itself)		
		stackBuilder.addParentStack(LandingActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack		
		stackBuilder.addNextIntent(resultIntent);
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose extras are replaced by the latest item's id.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setBigContentTitle(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getTitle());
		notiStyle.setSummaryText(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getBrief());
		notiStyle.bigPicture(image);
		
		Notification noti = new NotificationCompat.Builder(mContext)
	     .setAutoCancel(true)
	     .setContentTitle(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getTitle())
	     .setContentText(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getBrief())
	     .setSmallIcon(R.drawable.vos)
	     .setLargeIcon(image)
	     .setContentIntent(resultPendingIntent)
	     .setStyle(notiStyle)
	     .build();
		
		NotificationManager notificationManager = 
		(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification should be canceled when it is clicked by the user.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;		
		
		// A fixed id of 0 means each new notification replaces the one already shown.
		notificationManager.notify(0, noti);
		
		// Once more than 1000 ids are stored the set is emptied, so older items can be notified
		// again.
		if (alerted.size() > 1000)
		{
			alerted.clear();
		}
		
		alerted.add(String.valueOf(StackWidgetService.newsFeedContainer.getNewsFeed().get(position).getId()));
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putStringSet("alerted", alerted);
		// commit writes synchronously, so the saved set is current before the next row is built.
		editor.commit();
	}
	
	/*
	 *    Loading view shown while the remote collection view widget items are loaded.
	 */
	@Override
	public RemoteViews getLoadingView() {				
		final RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_loading_item);

		// A zero max and progress with the indeterminate flag show a spinning bar rather than a
		// filled one.
		rv.setProgressBar(R.id.progressBar1Widget, 0, 0, true);

		return rv;
	}
	
	@Override
	public int getViewTypeCount() {	
		return 1;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are stable only while the list order stays the same.
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public void onDataSetChanged() {
		// Returns at once; the new list and count appear only after the task finishes.
		RequestNewsAsyncTask newsTask = new RequestNewsAsyncTask();
		newsTask.execute();
	}
	
	private class RequestNewsAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
				
		protected void onPreExecute() {
		}
		
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse httpResponse = null;
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/newsfeed/initread.json?region=" + REGION + "&category=" + CATEGORY);

			try {
				httpResponse = httpclient.execute(httpGet, localContext);
				Log.i(StackRemoteViewsFactory.class.getSimpleName(), httpResponse.getStatusLine().getReasonPhrase());

				// Any exception returns before this assignment, and a failed read (null) skips it,
				// leaving the previously stored list in place.
				LinkedList<NewsFeed> newsFeed = retrieveNewsFeed(httpResponse);
				if (newsFeed != null)
					StackWidgetService.newsFeedContainer.setNewsFeed(newsFeed);
			} catch (Exception e) {
				// Falls back to a message naming the region and category when the exception
				// carries none.
				Log.e(StackRemoteViewsFactory.class.getSimpleName(), e.getMessage() == null ? "InitRead error: " + REGION + ":" + CATEGORY : e.getMessage());
				return null;
			}

			return httpResponse;
		}
		
		protected void onPostExecute(HttpResponse result) {
			// Runs on the main thread after every fetch, including a failed one, in which case the
			// count becomes the size of the list still stored.
			mCount = StackWidgetService.newsFeedContainer.getNewsFeed().size();
		}
	}
	
	private LinkedList<NewsFeed> retrieveNewsFeed(final HttpResponse response) throws IllegalStateException, IOException{
		StringBuilder builder = new StringBuilder();	
		StatusLine statusLine = response.getStatusLine();
		// Any status other than 200 yields null, which the caller treats as "keep the current
		// list".
		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			HttpEntity httpEntity = response.getEntity();
			InputStream content = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			
			String line = new String();
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
			
			ObjectMapper mapper = new ObjectMapper();
			// Lines are joined without separators and the whole body is mapped to a
			// NewsFeedContainer whose list is returned.
			return ((NewsFeedContainer) mapper.readValue(builder.toString(), new TypeReference<NewsFeedContainer>() { })).getNewsFeed();
		} else {
			return null;
		}
	}
   
}
