/*
 * Shows the global leaderboard: a list of users fetched with no per-user parameter. onCreateView
 * sets the title, spinner and alert helper, then starts TopScoresAsyncTask and a background-reload
 * task. TopScoresAsyncTask sends a GET request, gives the reply to retrieveLeaderboard, and stores
 * the parsed users in a static container. onPostExecute then swaps in a new adapter when users
 * exist. A non-200 reply raises an alert and stores null, which leaves the visible list alone. An
 * exception skips the store entirely. onStop cancels every task field that is set.
 */
package com.zennero.vos.fragment;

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

import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.adapter.LeaderboardAdapter;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.dto.LeaderboardContainer;
import com.zennero.vos.model.User;
import com.zennero.vos.util.PromptAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class LeaderboardFragment extends BaseListFragment {

    /**
     * Static, so a recreated fragment starts with the last users loaded. It is written from the
     * worker thread and read in onPostExecute.
     */
    private static LeaderboardContainer leaderboardContainer = new LeaderboardContainer();
    private LeaderboardAdapter leaderboardAdapter;
    private TopScoresAsyncTask task;
    private ProgressBar progressBar;

    private ReloadBgAsyncTask bgTask;
    /**
     * Used by retrieveLeaderboard on the worker thread when the status is not 200.
     */
    private PromptAlert promptAlert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // context is set first because getDefaultSharedPreferences and the task read it.
        context = getActivity();

        initImageLoader();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        View feedFragmentView = inflater.inflate(
                R.layout.top_scores_layout, container, false);

        screenTitle = (TextView) feedFragmentView.findViewById(R.id.textViewScreenTitle);
        // Sets the static title text that HomeActivity displays.
        HomeActivity.HEADER = getResources().getString(R.string.leaderboard);
        mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
        animateActionBarFireworks();

        progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarTopScores);

        // Must be created before the task runs, because retrieveLeaderboard calls it without a
        // null check.
        promptAlert = new PromptAlert();

        // execute runs onPreExecute immediately on this thread, so progressBar must already be
        // assigned.
        task = new TopScoresAsyncTask();
        task.execute();

        bgTask = new ReloadBgAsyncTask();
        bgTask.execute();

        setupProfileUI(inflater, feedFragmentView);

        return feedFragmentView;
    }

    @Override
    public void onStop() {
        super.onStop();

        //hide activity indicator
        progressBar.setVisibility(View.GONE);

        // After cancellation, AsyncTask calls onCancelled instead of onPostExecute, so a stopped
        // fragment does not get a new adapter.
        if (task != null) {
            task.cancel(true);
        }

        if (bgTask != null) {
            bgTask.cancel(true);
        }

        // These two tasks are checked for null because they may never have been started.
        if (sdnTask != null) {
            sdnTask.cancel(true);
        }

        if (upTask != null) {
            upTask.cancel(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupScroll();

        //disable search button
        HomeActivity.ACTIONBARMENU.findItem(R.id.actionSearchButton).setVisible(false);
    }

    private class TopScoresAsyncTask extends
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
            // A fixed URL: unlike the community request, no guid is sent.
            HttpGet httpGet = new HttpGet(
                    ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/community/leaderboard.json");

            try {
                response = httpClient.execute(httpGet, localContext);
                String reason = response.getStatusLine().getReasonPhrase();

                Log.i(LeaderboardFragment.class.getSimpleName(), reason);
                // setUsers runs only when both calls return normally. After an exception, the
                // container keeps its earlier users.
                leaderboardContainer.setUsers(retrieveLeaderboard(response));

            } catch (Exception e) {
                // When the exception has no message, REGION is logged instead.
                Log.e(LeaderboardFragment.class.getSimpleName(), e.getMessage() == null ? "InitRead error: " + REGION : e.getMessage());
                response = null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // Skips the rebuild when the fragment is detached or users is null. The spinner is
            // hidden either way.
            if (isAdded() && leaderboardContainer.getUsers() != null) {
                leaderboardAdapter = new LeaderboardAdapter(context, leaderboardContainer.getUsers());
                setListAdapter(leaderboardAdapter);
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }

            // hide activity indicator
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the parsed users for a status of 200. For any other status it shows an alert and
     * returns null. Exceptions from reading or parsing propagate to doInBackground.
     */
    private List<User> retrieveLeaderboard(HttpResponse response) throws IllegalStateException, IOException {

        StringBuilder builder = new StringBuilder();
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == 200) {
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            String line = new String();

            // readLine returns null at end of stream. Each line is appended without its
            // terminator, so the JSON text is joined into one string.
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }

            ObjectMapper mapper = new ObjectMapper();

            // Jackson maps the whole body onto LeaderboardContainer, and only its users are
            // returned.
            LeaderboardContainer container = mapper.readValue(builder.toString(), new TypeReference<LeaderboardContainer>() {});
            return container.getUsers();
        } else {
            // Called from doInBackground, so the alert is raised from the worker thread.
            promptAlert.promptAlertOK("Error", "Service unavailable.", context);
        }

        // Reached only on the non-200 path. The caller stores this null, and onPostExecute then
        // skips the adapter.
        return null;
    }
}
