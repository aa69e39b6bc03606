/*
 * Decides at launch whether the device already has a stored user guid and routes the start-up from
 * there. A new user gets default preferences derived from the device locale and a server
 * registration; an existing user gets a server reload. Either way a region-specific background
 * feed is fetched before HomeActivity opens. Three AsyncTasks do the network work off the main
 * thread, each writing its parsed 200 response either to shared preferences (the user, as Gson
 * JSON under "user") or to the static bgContainer. New users run the steps as a chain (register,
 * then fetch feed, then open home); for existing users the load and the feed fetch run
 * independently, and a feed already held in bgContainer skips the fetch.
 */
package com.zennero.vos.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.zennero.vos.R;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.constants.UnitEnum;
import com.zennero.vos.dto.BgFeedContainer;
import com.zennero.vos.dto.UserContainer;
import com.zennero.vos.model.User;
import com.zennero.vos.util.UserUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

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
 * Landing activity that hides various aspects of configuration setup
 */
public class LandingActivity extends ActionBarActivity {

	private TextView textViewGuid;
	private TextView textViewlandingTitle;
	private TextView textViewlandingSlogan;
	/**
	 * Edition name placed in the background feed URL; read from preferences in onCreate and
	 * replaced by setupDefaultConfig for new users.
	 */
	private String REGION;
	private SharedPreferences sharedPrefs;
	/**
	 * Static so a feed fetched once outlives this instance and is seen by later instances in the
	 * same process; onCreate goes straight to HomeActivity when it already holds a non-empty feed.
	 */
	public static BgFeedContainer bgContainer = new BgFeedContainer();
	private RequestUserInitAsyncTask userInitTask;
	private RequestUserLoadAsyncTask userLoadTask;
	private RequestBgAsyncTask bgTask;

	/**
	 * Firstly determine if user exists, then create or load the user
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_layout);
		getSupportActionBar().hide();

		this.sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		this.textViewGuid = (TextView) this.findViewById(R.id.textViewGuid);
		this.textViewlandingTitle = (TextView) this
				.findViewById(R.id.textViewLandingTitle);
		this.textViewlandingSlogan = (TextView) this
				.findViewById(R.id.TextViewSlogan);

		Typeface fontLight = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");
		Typeface fontBold = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Bold.ttf");
		Typeface fontHeadingLight = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoSlab-Light.ttf");

		textViewlandingTitle.setTypeface(fontHeadingLight);
		textViewlandingSlogan.setTypeface(fontLight);
		textViewGuid.setTypeface(fontLight);
		// Falls back to the US edition name when no region preference has been written yet.
		REGION = this.sharedPrefs.getString("region",
				NewsEditionEnum.US.getName());

		// setupDefaultConfig runs before the init task is started, so REGION already holds the
		// locale-based edition when the chained feed fetch builds its URL.
		if (isNewUser()) {
			setupDefaultConfig();
			userInitTask = new RequestUserInitAsyncTask();
			userInitTask.execute();
		} else {
			// Nothing waits for this task: its onPostExecute is empty, so HomeActivity can open
			// before the refreshed user has been stored.
			userLoadTask = new RequestUserLoadAsyncTask();
			userLoadTask.execute();
			// A feed left in the static container by an earlier instance avoids a second request;
			// otherwise the fetch task opens HomeActivity when it finishes.
			if (bgContainer.getBgFeed() == null
					|| bgContainer.getBgFeed().isEmpty()) {
				startBGFetch();
			} else {
				startHomeActivity();
			}
		}
	}

	/**
	 * If a result of -1 is returned this activity will also be finished. Any
	 * other result code is effectively ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is passed on to this activity's caller and this activity closes too. There is
		// only one case, so no break is needed.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop reports are paired in onStart and onStop so the analytics tracker sees
		// exactly the span this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Deserialize User from HTTP response
	 * 
	 * @param response
	 *            HTTP response containing the user
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private void storeUser(HttpResponse response)
			throws IllegalStateException, IOException {
		BufferedReader reader;
		StringBuilder builder = new StringBuilder();
		// will be populated with JSON string sent from server
		String line = "";
		// will hold user data
		UserContainer userContainer;
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// Any status other than 200 is dropped without a write, leaving the stored user unchanged;
		// read or parse errors propagate to the calling task, which logs them.
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			reader = new BufferedReader(new InputStreamReader(content));
			line = new String();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			// initialize jackson JSON parser
			ObjectMapper objectMapper = new ObjectMapper();
			// parse JSON into UserContainer object
			userContainer = objectMapper.readValue(builder.toString(),
					new TypeReference<UserContainer>() {
					});
			// store user in shared preferences
			storeUserToSharedPerferences(userContainer.getUser());
		}
	}

	/**
	 * Setup default user configuration
	 */
	private void setupDefaultConfig() {
		// First-run defaults; readability starts false and is switched on below only for the first
		// five locales in the chain.
		SharedPreferences.Editor editor = this.sharedPrefs.edit();
		editor.putString("unit", UnitEnum.CELSIUS.getValue());
		editor.putString("theme", ThemeEnum.DARK.getValue());
		editor.putBoolean("readability", false);
		editor.putBoolean("trendingAlerts", false);
		editor.putString("alertKeywords", null);
		editor.putStringSet("alerted", new HashSet<String>());

		// Locale.toString gives the language and country joined by an underscore, for example
		// en_US, which is the form the chain compares.
		String locale = this.getResources().getConfiguration().locale
				.toString();
		// The field gets the result only after the whole chain has run.
		String region = NewsEditionEnum.US.getName();
		// Example: a device in fr_CA fails the first two tests, matches the third, gets the
		// French-Canadian edition and readability true; a device in de_DE matches further down and
		// keeps readability false.
		if (locale.equalsIgnoreCase("en_US")) {
			region = NewsEditionEnum.US.getName();
			editor.putBoolean("readability", true);
		} else if (locale.equalsIgnoreCase("en_CA")) {
			region = NewsEditionEnum.CANADAENGLISH.getName();
			editor.putBoolean("readability", true);
		} else if (locale.equalsIgnoreCase("fr_CA")) {
			region = NewsEditionEnum.CANADAFRANCAIS.getName();
			editor.putBoolean("readability", true);
		} else if (locale.equalsIgnoreCase("en_GB")) {
			region = NewsEditionEnum.UK.getName();
			editor.putBoolean("readability", true);
		} else if (locale.equalsIgnoreCase("fr_FR")) {
			region = NewsEditionEnum.FRANCE.getName();
			editor.putBoolean("readability", true);
		} else if (locale.equalsIgnoreCase("de_DE")) {
			region = NewsEditionEnum.DEUTSCHLAND.getName();
		} else if (locale.equalsIgnoreCase("en_AU")) {
			region = NewsEditionEnum.AUSTRALIA.getName();
		} else if (locale.equalsIgnoreCase("en_IN")) {
			region = NewsEditionEnum.INDIA.getName();
		} else if (locale.equalsIgnoreCase("pt_PT")) {
			region = NewsEditionEnum.PORTUGAL.getName();
		} else if (locale.equalsIgnoreCase("de_AT")) {
			region = NewsEditionEnum.OSTERREICH.getName();
		} else if (locale.equalsIgnoreCase("pt_BR")) {
			region = NewsEditionEnum.BRASIL.getName();
		} else if (locale.equalsIgnoreCase("he_IL")) {
			region = NewsEditionEnum.ISRAEL.getName();
		} else if (locale.equalsIgnoreCase("sv_SE")) {
			region = NewsEditionEnum.SVERIGE.getName();
		} else if (locale.equalsIgnoreCase("it_IT")) {
			region = NewsEditionEnum.ITALIA.getName();
		} else if (locale.equalsIgnoreCase("en_NZ")) {
			region = NewsEditionEnum.NEWZEALAND.getName();
		} else if (locale.equalsIgnoreCase("ar_EG")) {
			region = NewsEditionEnum.ARABWORLD.getName();
		} else if (locale.equalsIgnoreCase("zh_CN")
				|| locale.equalsIgnoreCase("zh_rCN")) {
			region = NewsEditionEnum.CHINA.getName();
		} else if (locale.equalsIgnoreCase("ko_KR")) {
			region = NewsEditionEnum.KOREA.getName();
		} else if (locale.equalsIgnoreCase("ja_JP")) {
			region = NewsEditionEnum.JAPAN.getName();
		} else if (locale.equalsIgnoreCase("zh_TW")
				|| locale.equalsIgnoreCase("zh_rTW")) {
			region = NewsEditionEnum.TAIWAN.getName();
		} else if (locale.equalsIgnoreCase("vi_VN")) {
			region = NewsEditionEnum.VIETNAM.getName();
		} else if (locale.equalsIgnoreCase("ru_RU")) {
			region = NewsEditionEnum.RUSSIA.getName();
		} else if (locale.equalsIgnoreCase("en_ZA")) {
			region = NewsEditionEnum.SOUTHAFRICA.getName();
		} else if (locale.equalsIgnoreCase("tl_PH")) {
			region = NewsEditionEnum.PHILIPPINES.getName();
		} else if (locale.equalsIgnoreCase("pl_PL")) {
			region = NewsEditionEnum.POLSKA.getName();
		} else if (locale.equalsIgnoreCase("en_SG")) {
			region = NewsEditionEnum.SINGAPORE.getName();
		} else if (locale.equalsIgnoreCase("nl_NL")) {
			region = NewsEditionEnum.NEDERLAND.getName();
		} else if (locale.equalsIgnoreCase("cs_CZ")) {
			region = NewsEditionEnum.CZECHREPUBLIC.getName();
		} else if (locale.equalsIgnoreCase("hu_HU")) {
			region = NewsEditionEnum.MAGYARORSZAG.getName();
		} else if (locale.equalsIgnoreCase("tr_TR")) {
			region = NewsEditionEnum.TURKIYE.getName();
		} else if (locale.equalsIgnoreCase("es_AR") || (locale.endsWith("AR"))) {
			region = NewsEditionEnum.ARGENTINA.getName();
		} else if (locale.equalsIgnoreCase("es_MX") || (locale.endsWith("MX"))) {
			region = NewsEditionEnum.MEXICO.getName();
		} else if (locale.equalsIgnoreCase("ur-PK") || (locale.endsWith("PK"))) {
			region = NewsEditionEnum.PAKISTAN.getName();
		} else if (locale.equalsIgnoreCase("es_CU") || (locale.endsWith("CU"))) {
			region = NewsEditionEnum.CUBA.getName();
		} else if (locale.equalsIgnoreCase("en_MY") || (locale.endsWith("MY"))) {
			region = NewsEditionEnum.MALAYSIA.getName();
		} else if (locale.equalsIgnoreCase("zh_Hant_HK")
				|| (locale.endsWith("HK"))) {
			region = NewsEditionEnum.HONGKONG.getName();
		} else if (locale.equalsIgnoreCase("hi_IN")) {
			region = NewsEditionEnum.INDIAHINDI.getName();
		} else {
			// Any locale not matched above gets the US edition, the same value region was
			// initialised with.
			region = NewsEditionEnum.US.getName();
		}
		this.REGION = region;
		editor.putString("region", region);
		// commit writes synchronously, so these preferences are in place before the registration
		// task starts.
		editor.commit();
	}

	/**
	 * Store local user in application shared preferences
	 * 
	 * @param user
	 */
	private void storeUserToSharedPerferences(User user) {
		SharedPreferences.Editor editor = this.sharedPrefs.edit();
		// Null collections are replaced with empty ones before serializing, so the six fields
		// appear in the stored JSON as empty collections; Gson leaves null fields out of its
		// output by default.
		if (user.getBallotsVotes() == null)
			user.setBallotsVotes(new HashSet<Integer>());
		if (user.getComments() == null)
			user.setComments(new HashSet<Integer>());
		if (user.getCommentVotes() == null)
			user.setCommentVotes(new HashMap<Integer, Integer>());
		if (user.getBookmarks() == null)
			user.setBookmarks(new HashSet<Integer>());
		if (user.getFollowing() == null)
			user.setFollowing(new HashSet<String>());
		if (user.getCommunity() == null)
			user.setCommunity(new HashSet<Integer>());
		Gson gson = new Gson();
		String jsonUser = gson.toJson(user);
		// The whole user is kept as one JSON string under the key user, replacing any earlier
		// copy.
		editor.putString("user", jsonUser);
		editor.commit();
	}

	/**
	 * Determine if a user guid has been stored
	 * 
	 * @return true if user not set, false if set
	 */
	private boolean isNewUser() {
		return UserUtils.loadUserGuid(this).isEmpty();
	}

	/**
	 * Retrieve the stored user guid
	 * 
	 * @return the user guid, or null if none is stored
	 */
	private String getUserGuid() {
		// The only caller is the load task, which onCreate starts only when isNewUser returned
		// false, so the null branch is not taken there.
		return (UserUtils.loadUserGuid(this).isEmpty()) ? null
				: UserUtils.loadUserGuid(this);
	}

	private void startBGFetch() {
		bgTask = new RequestBgAsyncTask();
		bgTask.execute();

	}

	private void startHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		// Copies the stack widget item extra from the intent that launched this activity to
		// HomeActivity, passing 0 when the extra is absent.
		intent.putExtra("com.zennero.vos.stackwidget.EXTRA_ITEM", getIntent().getIntExtra(
				"com.zennero.vos.stackwidget.EXTRA_ITEM", 0));
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		// Finishing takes the landing screen off the back stack, so Back from HomeActivity does
		// not return here.
		this.finish();
	}

	/**
	 * Retrieve background media feed
	 * 
	 * @param response
	 * @return the parsed feed, or null if the status is not 200
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private BgFeedContainer retrieveBgFeed(HttpResponse response)
			throws IllegalStateException, IOException {
		// Returns null for any status other than 200. The caller then keeps the static bgContainer
		// it had.
		BufferedReader reader = null;
		BgFeedContainer bgFeedContainer = null;
		StringBuilder builder = new StringBuilder();
		String content = null;
		String line = "";
		StatusLine statusLine = response.getStatusLine();
		// get status code
		int statusCode = statusLine.getStatusCode();

		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream input = entity.getContent();
			// Lines are joined without their line breaks; JSON does not need whitespace between
			// tokens.
			reader = new BufferedReader(new InputStreamReader(input));
			line = new String();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			content = builder.toString();
			Gson gson = new Gson();
			// Gson maps the whole body onto BgFeedContainer; a malformed body throws, and the
			// catch in the fetch task leaves the previous container in place.
			bgFeedContainer = gson.fromJson(content, BgFeedContainer.class);
		}
		return bgFeedContainer;
	}

	/**
	 * Register a new anonymous user within HTTP connection in a new thread
	 * 
	 */
	private class RequestUserInitAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HttpResponse doInBackground(Void... voids) {
			// generate Random integer for random pin
			Random r = new SecureRandom();
			// The pin lies between 0 and 999999998 and goes to the server as the randomPin query
			// parameter of the registration request.
			int randomPin = r.nextInt(999999999);
			// instantiate HTTP client
			DefaultHttpClient http = new DefaultHttpClient();
			// instantiate cookie storage
			HttpContext httpContext = new BasicHttpContext();

			HttpGet request = new HttpGet(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/user/register.json?randomPin="
							+ String.valueOf(randomPin));
			HttpResponse response = null;
			try {
				response = http.execute(request, httpContext);
				// storeUser runs on this worker thread, so the user is already written when
				// onPostExecute runs.
				storeUser(response);
			} catch (Exception e) {
				// Any failure yields a null response; when the exception has no message, the log
				// line names the pin that was sent instead.
				Log.e(LandingActivity.class.getSimpleName(), (e.getMessage() == null) ? "Register error:"
						+ randomPin
						: e.getMessage());
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// Starts the feed fetch whether or not registration succeeded, so even with no network
			// the chain still ends in HomeActivity.
			startBGFetch();
		}
	}

	/**
	 * Load the existing user within HTTP connection in a new thread
	 * 
	 */
	private class RequestUserLoadAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HttpResponse doInBackground(Void... voids) {
			String guid = getUserGuid();
			// instantiate HTTP client
			DefaultHttpClient http = new DefaultHttpClient();
			// instantiate cookie storage
			HttpContext httpContext = new BasicHttpContext();

			HttpGet request = new HttpGet(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/user/load.json?guid=" + guid);
			HttpResponse response = null;
			try {
				response = http.execute(request, httpContext);
				// On a 200 response the server copy replaces the stored user; on any other status
				// or failure the stored copy stays as it was.
				storeUser(response);
			} catch (Exception e) {
				Log.e(LandingActivity.class.getSimpleName(), (e.getMessage() == null) ? "Load user error" : e
						.getMessage());
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {

		}
	}

	/**
	 * Initialize HTTP request in new thread to fetch the background media
	 * feed, then start the home activity
	 * 
	 */
	private class RequestBgAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HttpResponse doInBackground(Void... voids) {
			// instantiate HTTP client
			DefaultHttpClient http = new DefaultHttpClient();
			// instantiate cookie storage
			HttpContext http_context = new BasicHttpContext();
			// parameters
			HttpGet request = new HttpGet(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/bgfeed/initread.json?region=" + REGION);
			// create new http response object
			HttpResponse response = null;
			// REGION is read on this worker thread after the main thread set it, before execute
			// was called.
			try {
				// execute HTTP GET request
				response = http.execute(request, http_context);
				// Http request code
				StatusLine status = response.getStatusLine();
				// Logs the reason phrase for whatever status came back; retrieveBgFeed then parses
				// only a 200.
				Log.i(LandingActivity.class.getSimpleName(), status.getReasonPhrase());
				// Assigns the static field from the worker thread. Later instances read it in
				// onCreate. A failed read (null) keeps the previous container.
				BgFeedContainer bgFeed = retrieveBgFeed(response);
				if (bgFeed != null)
					bgContainer = bgFeed;
			} catch (Exception e) {
				Log.e(LandingActivity.class.getSimpleName(), (e.getMessage() == null) ? "InitRead error: " + REGION
						: e.getMessage());
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// Opens the home screen whatever the outcome; after a failure HomeActivity sees
			// whatever bgContainer held before, which may be the initial empty container.
			startHomeActivity();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide animation to the transition caused by the finish in
		// super.onBackPressed.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
