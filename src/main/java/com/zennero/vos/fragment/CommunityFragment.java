/*
 * Loads the list of users in the current user's community and shows it with the leaderboard's
 * adapter. onCreateView sets the title, spinner and alert helper, then starts CommunityAsyncTask.
 * That task requests the list for the user's guid, passes the reply to retrieveCommunity for
 * reading and Jackson parsing, and writes the result into the static container. onPostExecute
 * builds a new adapter only when the container holds users. onStop cancels the four task fields it
 * checks, skipping any that are null.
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
import com.zennero.vos.util.UserUtils;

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

/**
 * Shows the current user's community, loaded per guid, using the same container and adapter types
 * as the leaderboard. The container is static and shared across instances.
 */
public class CommunityFragment extends BaseListFragment {

    /**
     * Static, so it survives recreation of the fragment. If the task throws, setUsers is skipped
     * and the previous users remain and are shown again.
     */
    private static LeaderboardContainer leaderboardContainer = new LeaderboardContainer();
    private LeaderboardAdapter leaderboardAdapter;
    private CommunityAsyncTask task;
    private ProgressBar progressBar;

    private ReloadBgAsyncTask bgTask;
    /**
     * Read by retrieveCommunity on the worker thread, so it must exist before the task starts.
     */
    private PromptAlert promptAlert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Same thread-policy relaxation as the other list screens. Every check is permitted.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        context = getActivity();

        initImageLoader();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        View feedFragmentView = inflater.inflate(
                R.layout.community_layout, container, false);

        screenTitle = (TextView) feedFragmentView.findViewById(R.id.textViewScreenTitle);
        // Overwrites the shared static header that HomeActivity shows.
        HomeActivity.HEADER = getResources().getString(R.string.my_community);
        mActionBarTitleSpannableString = new SpannableString(HomeActivity.HEADER);
        animateActionBarFireworks();

        progressBar = (ProgressBar) feedFragmentView.findViewById(R.id.progressBarTopScores);

        // Created before task.execute so that retrieveCommunity always finds it set.
        promptAlert = new PromptAlert();

        // onPreExecute runs synchronously inside execute and shows progressBar, so progressBar is
        // assigned before this line.
        task = new CommunityAsyncTask();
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

        // cancel(true) may interrupt the worker. After cancellation, onPostExecute does not run,
        // so the list is not replaced.
        if (task != null) {
            task.cancel(true);
        }

        if (bgTask != null) {
            bgTask.cancel(true);
        }

        // Null checks are needed because these tasks only exist if they were started elsewhere.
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

    private class CommunityAsyncTask extends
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
            // Per-user request: the guid is appended as a raw query parameter.
            HttpGet httpGet = new HttpGet(
                    ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/community/user/load.json?guid=" + UserUtils.loadUserGuid(context));

            try {
                response = httpClient.execute(httpGet, localContext);
                String reason = response.getStatusLine().getReasonPhrase();

                Log.i(CommunityFragment.class.getSimpleName(), reason);
                // Reached only when execute and retrieveCommunity both return normally. An
                // exception skips it and keeps the earlier users.
                leaderboardContainer.setUsers(retrieveCommunity(response));

            } catch (Exception e) {
                // When the exception has no message, REGION is logged instead so the message is
                // never null.
                Log.e(CommunityFragment.class.getSimpleName(), e.getMessage() == null ? "InitRead error: " + REGION : e.getMessage());
                response = null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // The null check skips the adapter when a non-200 reply has cleared the users. The
            // spinner is hidden in every case.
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
     * Returns the users parsed from a 200 response. Any other status raises a prompt and returns
     * null, which setUsers then stores; onPostExecute then leaves the list as it is.
     */
    private List<User> retrieveCommunity(HttpResponse response) throws IllegalStateException, IOException {

        StringBuilder builder = new StringBuilder();
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == 200) {
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            // InputStreamReader uses the platform default charset to decode the body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            String line = new String();

            // readLine strips line terminators, so the lines are joined without newlines. A body
            // split across lines still parses as the same JSON.
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }

            ObjectMapper mapper = new ObjectMapper();

            // A malformed body makes readValue throw. The exception propagates to doInBackground,
            // which catches it and leaves the container unchanged.
            LeaderboardContainer container = mapper.readValue(builder.toString(), new TypeReference<LeaderboardContainer>() {});
            return container.getUsers();

        } else {
            promptAlert.promptAlertOK("Error", "Service unavailable.", context);
        }

        return null;
    }
}
