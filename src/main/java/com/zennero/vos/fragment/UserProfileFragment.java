/*
 * Shows one user's profile header (name, photo, creds, rank and a community toggle) above a list
 * of that user's comments. The user is chosen through the public static USERID, USERDISPLAYNAME
 * and USERPHOTOURL, which must be set before the view is created. onCreateView builds the header
 * from those statics and starts three tasks: a comments fetch, a profile fetch and
 * ReloadBgAsyncTask. Each fetch parses JSON with Jackson into a static container on the worker
 * thread, which its onPostExecute then reads on the main thread. onStop cancels all three tasks.
 */
package com.zennero.vos.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.adapter.ProfileCommentAdapter;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.NewsFeedCommentContainer;
import com.zennero.vos.dto.UserContainer;
import com.zennero.vos.model.NewsFeedComment;
import com.zennero.vos.model.User;
import com.zennero.vos.util.PromptAlert;
import com.zennero.vos.util.UserUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class UserProfileFragment extends BaseListFragment {
		
	private ProgressBar progressBar;
	
	/**
	 * Static, so it is shared by every instance; the fetch clears it on failure so that one
	 * profile's data is not shown for another.
	 */
	private static NewsFeedCommentContainer newsFeedCommentContainer = new NewsFeedCommentContainer();
	private static ProfileCommentAdapter profileCommentAdapter;
	private UserCommentsAsyncTask task;
	private UserProfileAsyncTask profileTask;
	private ReloadBgAsyncTask bgTask;
	private PromptAlert promptAlert;
	
	private static UserContainer userContainer = new UserContainer();
	
	/**
	 * Read by both request URLs and by the community toggle. It stays 0 if never assigned.
	 */
	public static int USERID;
	public static String USERDISPLAYNAME;
	public static String USERPHOTOURL;
	
	private ImageView imageViewUserPhoto;
  
  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		context = getActivity();
		initImageLoader();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		View feedFragmentView = inflater.inflate(R.layout.user_profile_layout, container, false);

		screenTitle = (TextView)feedFragmentView.findViewById(R.id.textViewScreenTitle);
		HomeActivity.HEADER = getResources().getString(R.string.profile);
		mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
		animateActionBarFireworks();
		progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarUserProfile);
		promptAlert = new PromptAlert();
		// Creates the day and headline views that UserProfileAsyncTask later overwrites with the
		// fetched creds and rank.
		setupProfileUI(inflater, feedFragmentView);

		// Both fetch tasks show the same progress bar, but only this task hides it again, unless
		// onStop does so first.
		task = new UserCommentsAsyncTask();
		task.execute();
		
		profileTask = new UserProfileAsyncTask();
		profileTask.execute();
		
		bgTask = new ReloadBgAsyncTask();
		bgTask.execute();
		
		return feedFragmentView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling skips onPostExecute, so none of the three tasks touches the views after the
		// fragment stops.
		progressBar.setVisibility(View.GONE);
		if (task != null) {
			task.cancel(true);
		}
		if (bgTask != null) {
			bgTask.cancel(true);
		}
		if (profileTask != null) {
			profileTask.cancel(true);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupScroll();
		HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton).setVisible(false);
	}
  
  /**
   * Joins the body line by line and reads it with Jackson into a new UserContainer. The local
   * variable hides the static field of the same name, so only the returned user reaches the static
   * container, through the caller. A non-200 reply shows an alert and returns null.
   */
  private User retrieveUserProfile(HttpResponse response) throws IllegalStateException, IOException {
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
	    
	    ObjectMapper mapper = new ObjectMapper();
	    UserContainer userContainer = mapper.readValue(builder.toString(), new TypeReference<UserContainer>(){});
	    
	    return userContainer.getUser();
		} else {
			promptAlert.promptAlertOK("Error", "Service unavailable.", context);
		}
		return null;
	}
  
  /**
   * Follows the same path as retrieveUserProfile, returning the parsed comment list, or null after
   * an alert when the status is not 200.
   */
  private List<NewsFeedComment> retrieveNewsFeedComment(HttpResponse response) throws IllegalStateException, IOException {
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
	    
	    ObjectMapper mapper = new ObjectMapper();
	    NewsFeedCommentContainer newsFeedCommentContainer = mapper.readValue(builder.toString(), new TypeReference<NewsFeedCommentContainer>(){});
	    
	    return newsFeedCommentContainer.getNewsFeedComments();
		} else {
			promptAlert.promptAlertOK("Error", "Service unavailable.", context);
		}
		return null;
	}
  
  @Override
	public void setupProfileUI(LayoutInflater inflater, View feedFragmentView) {
  	// On KitKat and later, the header height is forced to 800; on older versions, TOP_HEIGHT keeps
  	// whatever value it already had.
  	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
  		TOP_HEIGHT = 800;
  	}
  	// Inflated without a parent, so the layout params are set explicitly as AbsListView params,
  	// the kind a list header needs.
  	header = (RelativeLayout) inflater.inflate(R.layout.item_list_header, null);
  	header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
  	imageViewUserPhoto = (ImageView) header.findViewById(R.id.imageViewUserPhoto);
  	date = (TextView) header.findViewById(R.id.textViewDate);
  	day = (TextView) header.findViewById(R.id.textViewDay);
  	headline = (TextView) header.findViewById(R.id.textViewHeadline);
  	community = (ImageView) header.findViewById(R.id.imageViewCommunity);
  	
	  footer = (LinearLayout) inflater.inflate(R.layout.item_list_footer, null);
	  progressBarFooter = (ProgressBar) footer.findViewById(R.id.progressBarFooter);
	  imageViewUserPhoto.setVisibility(View.VISIBLE);
		community.setVisibility(View.VISIBLE);
		// The icon shows "on" when the stored user's community contains the viewed USERID. This
		// assumes loadUser returns a user.
		User user = UserUtils.loadUser(context);
		if (user.getCommunity().contains(USERID)) {
			community.setImageResource(R.drawable.community_on);
		} else {
			community.setImageResource(R.drawable.community);
		}
		
		// A null or empty name shows the anonymous label instead.
		if (USERDISPLAYNAME == null || USERDISPLAYNAME.isEmpty()) {
			date.setText(context.getResources().getString(R.string.anonymous));
  	} else {
  		date.setText(USERDISPLAYNAME);
  	}
		
  	// Placeholders of 0 creds and the intern rank stay in place until UserProfileAsyncTask
  	// replaces them with fetched values.
  	day.setText(context.getResources().getString(R.string.creds) + " " + 0);
  	headline.setText(context.getResources().getString(R.string.rank) + " " + context.getResources().getString(R.string.intern));
  	// Without a photo URL, the bundled image is shown instead of loading one.
  	if (USERPHOTOURL == null || USERPHOTOURL.isEmpty()) {
  		imageViewUserPhoto.setImageResource(R.drawable.vos);
  	} else {
  		imageLoader.displayImage(USERPHOTOURL, imageViewUserPhoto, animateFirstDisplayListener);
  	}
  	Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
  	date.setTypeface(tfhl);
  	day.setTypeface(tfhl);
  	community.setOnClickListener(new View.OnClickListener() {
   	
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
		        .createEvent("community_action",     // Event category (required)
		                     "button_press",  // Event action (required)
		                     "community_button",   // Event label
		                     null)            // Event value
		        .build()
		    );
				
				communitySelected(USERID, community);
			}
  	});
  	
  	// Tapping the rank text toggles the community exactly as the icon does, and logs the same
  	// analytics event.
  	headline.setOnClickListener(new View.OnClickListener() {
     	
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
		        .createEvent("community_action",     // Event category (required)
		                     "button_press",  // Event action (required)
		                     "community_button",   // Event label
		                     null)            // Event value
		        .build()
		    );
				
				communitySelected(USERID, community);
			}
  	});
	  mBlurredImage = (ImageView) feedFragmentView.findViewById(R.id.blurred_image);
		mNormalImage = (ImageView) feedFragmentView.findViewById(R.id.normal_image);
		// Applies the shared alpha value to the blurred image.
		mBlurredImage.setAlpha(alpha);
	}
  
  private class UserCommentsAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }
 
    @Override
    protected HttpResponse doInBackground(Void... params) {
      DefaultHttpClient httpClient = new DefaultHttpClient();
      HttpContext localContext = new BasicHttpContext();
      HttpGet httpGet = new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/comment/load/user.json?userId=" + USERID);
      HttpResponse response = null;
      try {
        response = httpClient.execute(httpGet, localContext);
        // A non-200 reply stores null here, which onPostExecute treats the same as an empty list.
        newsFeedCommentContainer.setNewsFeedComments(retrieveNewsFeedComment(response));
      } catch (Exception e) {
        // The previous profile's comments are not shown for this one.
        newsFeedCommentContainer.setNewsFeedComments(null);
        response = null;
      }
      return response;
    }
 
    @Override
    protected void onPostExecute(HttpResponse response) {
      // A non-empty list gets a fresh adapter. A null or empty one is replaced by a list holding a
      // single blank comment, so the list always ends up with exactly one row. For example, a
      // failed fetch shows one row built from an empty NewsFeedComment.
      if(isAdded()) {
      	if (newsFeedCommentContainer.getNewsFeedComments() != null && !newsFeedCommentContainer.getNewsFeedComments().isEmpty()) {
	      	profileCommentAdapter = new ProfileCommentAdapter(context, newsFeedCommentContainer.getNewsFeedComments()); 
	        setListAdapter(profileCommentAdapter); 
	        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
      	} else {
      		List<NewsFeedComment> nfc = new ArrayList<NewsFeedComment>();
      		NewsFeedComment c = new NewsFeedComment();
      		nfc.add(c);
      		newsFeedCommentContainer.setNewsFeedComments(nfc);
      		profileCommentAdapter = new ProfileCommentAdapter(context, newsFeedCommentContainer.getNewsFeedComments()); 
	        setListAdapter(profileCommentAdapter);
      	}
      }
      progressBar.setVisibility(View.GONE); 
    }
  }
  
  private class UserProfileAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }
 
    @Override
    protected HttpResponse doInBackground(Void... params) {
      DefaultHttpClient httpClient = new DefaultHttpClient();
      HttpContext localContext = new BasicHttpContext();
      // Fetches the viewed user's record by USERID, which is appended unencoded.
      HttpGet httpGet = new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/user/load/id.json?id=" + USERID);
      HttpResponse response = null;
      try {
        response = httpClient.execute(httpGet, localContext);
        
        userContainer.setUser(retrieveUserProfile(response));
      } catch (Exception e) {
        // The previous profile's creds and rank are not shown for this one.
        userContainer.setUser(null);
        response = null;
      }
      return response;
    }
 
    @Override
    protected void onPostExecute(HttpResponse response) {
    	// Runs without an isAdded check. A failed fetch leaves no user, so the placeholders stay.
    	if (userContainer.getUser() != null) {
	      // The creds value is the rating points joined onto the localized label with a space, for
	      // example the label followed by " 120".
	      day.setText(context.getResources().getString(R.string.creds) + " " + userContainer.getUser().getRatingPoints());
	    	headline.setText(context.getResources().getString(R.string.rank) + " " + userContainer.getUser().getRank());
    	}
    }
  }
}
