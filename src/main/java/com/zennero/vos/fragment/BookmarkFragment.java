/*
 * Shows the current user's bookmarked news feed in a list. onCreateView sets the screen title and
 * spinner, then starts two tasks. RequestMyBookmarksAsyncTask fetches the bookmarks for the user's
 * guid and stores them in a static container. ReloadBgAsyncTask runs alongside it. updateView
 * fills the header area with the background image, a scaled blurred copy and a headline that opens
 * its story. Because the container and adapter are static, a new instance starts with the last
 * list that was loaded. onStop cancels both tasks so their completion callbacks do not run after
 * the fragment stops.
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
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.adapter.BookmarkAdapter;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.util.UserUtils;

import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class BookmarkFragment extends BaseListFragment {

    /**
     * Static, so it outlives any single fragment instance. The worker thread writes it, and
     * onPostExecute later reads it. A failed load leaves the previous list in place.
     */
    private static NewsFeedContainer bookmarksContainer = new NewsFeedContainer();
    /**
     * Also static. Each completed load replaces it with a new adapter rather than updating the old
     * one.
     */
    private static BookmarkAdapter bookmarkAdapter;
    private RequestMyBookmarksAsyncTask task;
    private ProgressBar progressBar;

    private ReloadBgAsyncTask bgTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // permitAll turns off every StrictMode thread-policy check for the thread running this
        // method, so disk or network work on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Assigned first because getDefaultSharedPreferences below, the guid lookup in the task
        // and the click listeners all read context.
        context = getActivity();

        initImageLoader();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        View feedFragmentView = inflater.inflate(
                R.layout.bookmark_layout, container, false);

        screenTitle = (TextView) feedFragmentView.findViewById(R.id.textViewScreenTitle);
        // HEADER is a static field on HomeActivity, so whichever fragment created its view last
        // owns the action bar title.
        HomeActivity.HEADER = getResources().getString(R.string.my_bookmarks);
        mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
        animateActionBarFireworks();

        progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarBookmark);

        // execute runs onPreExecute on this thread before returning, and onPreExecute touches
        // progressBar, so progressBar must be assigned above.
        task = new RequestMyBookmarksAsyncTask();
        task.execute();

        setupUI(inflater, feedFragmentView);

        bgTask = new ReloadBgAsyncTask();
        bgTask.execute();

        return feedFragmentView;
    }

    @Override
    public void onStop() {
        super.onStop();

        //hide activity indicator
        progressBar.setVisibility(View.GONE);

        // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
        // adapter is built after stop. A request that is already running can still finish and
        // write the static container.
        if(task != null){
            task.cancel(true);
        }

        if(bgTask != null){
            bgTask.cancel(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupScroll();

        //disable search button
        HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton).setVisible(false);
    }

    /**
     * Does nothing while context is null, that is before onCreateView has run.
     */
    @Override
    public void updateView(int screenWidth, Bitmap bg) {

        if (context != null) {

            // decodeFile returns null when the file is missing or cannot be decoded. In that case
            // the blurred view is given a null bitmap further down.
            Bitmap bmpBlurred = BitmapFactory.decodeFile(context.getFilesDir() + BLURRED_IMG_PATH);

            if (bmpBlurred != null) {
                // Keeps the file's aspect ratio at the given width, computed in float and then
                // truncated. For example, a 720x1280 file at screenWidth 1080 gives 1280 * 1080 /
                // 720 = 1920.
                int screenHeight = (int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred.getWidth());
                bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, screenHeight, false);
            }

            Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
            headline.setTypeface(tfl);

            // Uses the same RAND index as both click handlers below, so the text shown and the
            // story opened always match.
            headline.setText(LandingActivity.bgContainer.getHeadlines().get(RAND).getNote());

            headline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(context);
                    easyTracker.send(MapBuilder.createEvent(
                            "headline_action",  // Event category (required)
                            "button_press",  // Event action (required)
                            "headline_button",  // Event label
                            null)            // Event value of type long
                            .build()
                    );

                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.setData(Uri.parse(LandingActivity.bgContainer.getHeadlines().get(RAND).getStoryUrl()));
                    context.startActivity(intent);
                }
            });

            // Sends its own analytics event but opens the same story as the headline.
            point.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(context);
                    easyTracker.send(MapBuilder.createEvent(
                            "by_action",  // Event category (required)
                            "button_press",  // Event action (required)
                            "by_button",  // Event label
                            null)            // Event value of type long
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
     * Fetches bookmarks on a worker thread. It returns the response only when no exception
     * occurred, but onPostExecute ignores the result and reads the static container instead.
     */
    private class RequestMyBookmarksAsyncTask extends
            AsyncTask<Void, Void, HttpResponse> {

        @Override
        protected void onPreExecute() {
            // show activity indicator
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {

            HttpResponse response = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The guid is concatenated into the query string without URL encoding.
            HttpGet httpGet = new HttpGet(
                    ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/activity/bookmark/load.json?guid=" + UserUtils.loadUserGuid(context));

            try {
                response = httpClient.execute(httpGet, localContext);
                // The reason phrase is logged for any status, including errors.
                String reason = response.getStatusLine().getReasonPhrase();

                Log.i(BookmarkFragment.class.getSimpleName(), reason);

                // Reached only when execute and retrieveNewsFeed both succeed; a non-200 reply
                // gives no list and keeps the feed.
                LinkedList<NewsFeed> bookmarks = retrieveNewsFeed(response);
                if (bookmarks != null) {
                    bookmarksContainer.setNewsFeed(bookmarks);
                }

            } catch (Exception e) {
                // Log.e is given the guid as a fallback when the exception has no message, so the
                // logged text is never null.
                Log.e(BookmarkFragment.class.getSimpleName(), e.getMessage() == null ? "Bookmark error:" + UserUtils.loadUserGuid(context) : e.getMessage());
                response = null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {

            // isAdded prevents building an adapter for a fragment that has been detached. The
            // adapter is rebuilt even after a failed request, so the list shows whatever the
            // container last held.
            if (isAdded()) {
                bookmarkAdapter = new BookmarkAdapter(context, bookmarksContainer.getNewsFeed());
                setListAdapter(bookmarkAdapter);
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }

            // hide activity indicator
            progressBar.setVisibility(View.GONE);
        }

    }
}
