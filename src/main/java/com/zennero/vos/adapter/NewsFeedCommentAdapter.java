/*
 * Renders a list of news-feed comments as rows and handles each row's actions: reporting a
 * comment, opening the writer's profile or photo, and voting it up or down. getView binds each
 * NewsFeedComment into a recycled row through a ViewHolder, and the click listeners it attaches
 * call report, showUserProfile, showPhoto, voteUpSelected or voteDownSelected. Voting updates the
 * current user's commentVotes map and the comment's point count locally, saves the user, and sends
 * the new rating to the server in a background task. It then calls notifyDataSetChanged so that
 * getView redraws the icons and points. Reports and ratings go out as HTTP requests on AsyncTask
 * threads, and their responses are checked back on the UI thread.
 */
package com.zennero.vos.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.UserProfileActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.fragment.UserProfileFragment;
import com.zennero.vos.model.NewsFeedComment;
import com.zennero.vos.model.NewsFeedCommentRating;
import com.zennero.vos.util.UserUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Uses the inherited context, imageLoader, animateFirstDisplayListener, animAlpha and
 * successResponse.
 */
public class NewsFeedCommentAdapter extends BaseAdapter<NewsFeedComment> {

	/**
	 * getView reads rows from this reference by position, and the vote methods change point counts
	 * on its elements in place.
	 */
	private final List<NewsFeedComment> commentList;

	public NewsFeedCommentAdapter(Activity context,
			List<NewsFeedComment> commentList) {
		super(context, R.layout.feed_comment_item, commentList);
		this.commentList = commentList;

	}

	/**
	 * Fills every row from the comment at position. A comment with a null text or a null created
	 * date gets the placeholder branch instead of the normal layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// View lookups and typefaces happen only on this path; recycled rows keep both through the
		// ViewHolder stored as their tag.
		if (rowView == null) {

			rowView = context.getLayoutInflater().inflate(
					R.layout.feed_comment_item, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.userInfo = (ImageView) rowView
					.findViewById(R.id.imageViewItemUserInfo);
			viewHolder.report = (ImageView) rowView
					.findViewById(R.id.imageViewItemReport);
			viewHolder.upvote = (ImageView) rowView
					.findViewById(R.id.imageViewItemUpVote);
			viewHolder.downvote = (ImageView) rowView
					.findViewById(R.id.imageViewItemDownVote);

			viewHolder.username = (TextView) rowView
					.findViewById(R.id.textViewItemDisplayName);

			viewHolder.userPhoto = (ImageView) rowView
					.findViewById(R.id.imageViewItemUserPhoto);
			viewHolder.image1 = (ImageView) rowView
					.findViewById(R.id.imageViewItemImage1);

			viewHolder.comment = (TextView) rowView
					.findViewById(R.id.textViewItemComment);
			viewHolder.time = (TextView) rowView
					.findViewById(R.id.textViewItemTimeAgo);

			viewHolder.points = (TextView) rowView
					.findViewById(R.id.textViewItemPoints);

			// Fonts are loaded from assets once per inflated row, not on every bind.
			Typeface tfl = Typeface.createFromAsset(context.getAssets(),
					"fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(),
					"fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(),
					"fonts/RobotoSlab-Light.ttf");

			viewHolder.username.setTypeface(tfb);
			viewHolder.comment.setTypeface(tfl);
			viewHolder.time.setTypeface(tfl);
			viewHolder.points.setTypeface(tfhl);

			// Every later getView on this row reads back the holder stored here as the tag instead
			// of calling findViewById again.
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// Declared final so the click listeners below capture this bind's comment; a recycled row
		// gets new listeners on each bind, and these replace the old ones.
		final NewsFeedComment newsFeedComment = commentList.get(position);

		if (newsFeedComment.getComment() != null
				&& newsFeedComment.getCreatedDate() != null) {
			// A row that showed the empty placeholder gets its views back.
			for (View view : new View[] { holder.username, holder.upvote, holder.downvote, holder.report,
					holder.userInfo, holder.userPhoto, holder.time, holder.points })
				view.setVisibility(View.VISIBLE);
			// An empty or a null display name both fall back to the anonymous string.
			if (newsFeedComment.getDisplayName() != null
					&& !newsFeedComment.getDisplayName().isEmpty()) {
				holder.username.setText(newsFeedComment.getDisplayName());

			} else {
				holder.username.setText(context.getResources().getString(
						R.string.anonymous));
			}

			// Writers whose user id is in the current user's community list are drawn in blue and
			// all others in white; both branches set a colour because the row may be recycled.
			if (UserUtils.loadUser(context).getCommunity()
					.contains(newsFeedComment.getWriterUserId())) {
				holder.username.setTextColor(Color.BLUE);
			} else {
				holder.username.setTextColor(Color.WHITE);
			}

			if (newsFeedComment.getWriterUserPhotoUrl() != null
					&& !newsFeedComment.getWriterUserPhotoUrl().isEmpty()) {
				imageLoader.displayImage(
						newsFeedComment.getWriterUserPhotoUrl(),
						holder.userPhoto, animateFirstDisplayListener);
			} else {
				// Cancelling first stops a pending load, started for this row's previous comment,
				// from later overwriting the default image.
				imageLoader.cancelDisplayTask(holder.userPhoto);
				holder.userPhoto.setImageResource(R.drawable.vos);
			}

			// Item Image 1
			// ----------------------------------------------------------------------------
			if (newsFeedComment.getPhotoUrl() != null
					&& !newsFeedComment.getPhotoUrl().isEmpty()) {

				imageLoader.displayImage(newsFeedComment.getPhotoUrl(),
						holder.image1, animateFirstDisplayListener);
				// Both branches set visibility, because a recycled or placeholder row may have
				// image1 hidden.
				holder.image1.setVisibility(View.VISIBLE);

			} else {
				holder.image1.setVisibility(View.GONE);
			}

			// Comment
			// ----------------------------------------------------------------------------------
			if (newsFeedComment.getComment() != null) {

				holder.comment.setText(Html.fromHtml(newsFeedComment
						.getComment()));
			}
			// LinkMovementMethod makes links in the HTML-rendered comment respond to taps.
			holder.comment.setMovementMethod(LinkMovementMethod.getInstance());

			// Item Points

			holder.points.setText(context.getResources().getString(R.string.creds)  +" "+ newsFeedComment
					.getNewsFeedCommentRatingPoints());

			// Item Time
			// ----------------------------------------------------------------------------------

			if (newsFeedComment.getCreatedDate() != null) {
				// Minute resolution is used for recent times, and the week threshold decides when
				// a date is shown instead of a relative age.
				String time = DateUtils
						.getRelativeDateTimeString(context,
								newsFeedComment.getCreatedDate().getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.WEEK_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE).toString();
				// The relative date-time string has a clock time after a comma, so only the text
				// before the first comma, the relative age, is shown.
				String[] minsAgo = time.split(",");
				holder.time.setText(minsAgo[0]);
			}

			holder.report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					report(newsFeedComment);
					// The alpha animation plays on the report icon as tap feedback once the
					// request has been started.
					v.startAnimation(animAlpha);
				}
			});
			holder.userInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserProfile(newsFeedComment);
				}
			});

			holder.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPhoto(newsFeedComment);
				}
			});

			// UpVote
			// --------------------------------------------------------------------------------------------------------

			holder.upvote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A comment whose guid matches the logged-in user's guid, ignoring case,
					// cannot be upvoted, and a toast says so instead.
					if (!(newsFeedComment.getGuid()
							.equalsIgnoreCase(UserUtils.loadUserGuid(context)))) {
						// The analytics event is sent before the vote is applied.
						EasyTracker easyTracker = EasyTracker
								.getInstance(context);
						easyTracker
								.send(MapBuilder.createEvent("upvote_action",
										"button_press", "upvote_button", null)
										.build());

						voteUpSelected(newsFeedComment);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.cant_upvote_self),
								Toast.LENGTH_SHORT).show();
					}

				}

			});

			// DownVote
			// --------------------------------------------------------------------------------------------------------

			holder.downvote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The same case-insensitive guid check blocks downvoting one's own comment.
					if (!(newsFeedComment.getGuid()
							.equalsIgnoreCase(UserUtils.loadUserGuid(context)))) {
						EasyTracker easyTracker = EasyTracker
								.getInstance(context);
						easyTracker.send(MapBuilder.createEvent(
								"downvote_action", "button_press",
								"downvote_button", null).build());

						voteDownSelected(newsFeedComment);
						
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.cant_downvote_self),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Update vote icons

			if (UserUtils.loadUser(context).getCommentVotes()
					.containsKey(newsFeedComment.getId())) {
				// A stored value of 1 lights the up icon and -1 lights the down icon; any other
				// value, or no entry, shows both off. Every branch sets both icons because rows
				// are recycled.
				if (UserUtils.loadUser(context).getCommentVotes()
						.get(newsFeedComment.getId()) == 1) {
					holder.upvote.setImageResource(R.drawable.upvote_on);
					holder.downvote.setImageResource(R.drawable.downvote);
				} else if (UserUtils.loadUser(context)
						.getCommentVotes().get(newsFeedComment.getId()) == -1) {
					holder.upvote.setImageResource(R.drawable.upvote);
					holder.downvote.setImageResource(R.drawable.downvote_on);
				} else {
					holder.upvote.setImageResource(R.drawable.upvote);
					holder.downvote.setImageResource(R.drawable.downvote);
				}
			} else {
				holder.upvote.setImageResource(R.drawable.upvote);
				holder.downvote.setImageResource(R.drawable.downvote);
			}
		} else {

			// Placeholder row: everything except the comment text is hidden, and the comment view
			// shows the no_comment string. The VISIBLE loop above restores these views when the
			// row is reused for a real comment, and the photo URL check there handles image1.
			holder.username.setVisibility(View.INVISIBLE);
			holder.upvote.setVisibility(View.INVISIBLE);
			holder.downvote.setVisibility(View.INVISIBLE);
			holder.report.setVisibility(View.INVISIBLE);
			holder.userInfo.setVisibility(View.INVISIBLE);
			holder.username.setVisibility(View.INVISIBLE);
			holder.userPhoto.setVisibility(View.INVISIBLE);
			holder.image1.setVisibility(View.INVISIBLE);

			holder.comment.setText(context.getResources().getString(
					R.string.no_comment));

			holder.time.setVisibility(View.INVISIBLE);

			holder.points.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

	/**
	 * Sends the report in the background under the current user's guid; no local state changes.
	 */
	protected void report(NewsFeedComment newsFeedComment) {

		new SubmitReportAsyncTask(
				UserUtils.loadUserGuid(context), newsFeedComment).execute();

	}

	/**
	 * Profile data reaches UserProfileFragment through its static fields, not the intent, so they
	 * must be set before startActivity.
	 */
	protected void showUserProfile(NewsFeedComment newsFeedComment) {

		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker
				.send(MapBuilder.createEvent("user_profile_action",
						"button_press", "user_profile_button", null).build());

		Intent intent = new Intent(context, UserProfileActivity.class);
		UserProfileFragment.USERID = newsFeedComment.getWriterUserId();

		UserProfileFragment.USERDISPLAYNAME = newsFeedComment.getDisplayName();
		UserProfileFragment.USERPHOTOURL = newsFeedComment.getWriterUserPhotoUrl();
		context.startActivity(intent);
	}

	protected void showPhoto(NewsFeedComment newsFeedComment) {

		// The comment's photo URL becomes the intent's data URI for WebViewActivity.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.setData(Uri.parse(newsFeedComment.getPhotoUrl()));
		context.startActivity(intent);

	}

	/**
	 * Holds a row's child views so that binding does not repeat the lookups; one instance is
	 * attached to each inflated row as its tag.
	 */
	static class ViewHolder {

		public TextView username;
		public TextView time;
		public TextView comment;
		public ImageView userPhoto;
		public ImageView image1;
		public ImageView upvote;
		public ImageView downvote;
		public ImageView userInfo;
		public ImageView report;
		public TextView points;

	}

	/**
	 * Reports one comment with a GET whose query carries the reporter's guid and the comment id;
	 * onPostExecute receives the response, or null after any exception.
	 */
	private class SubmitReportAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {
		String guid;

		NewsFeedComment comment;

		public SubmitReportAsyncTask(String guid, NewsFeedComment newsFeedComment) {
			this.guid = guid;

			this.comment = newsFeedComment;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HttpResponse doInBackground(Void... params) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/comment/report.json?guid=" + guid
							+ "&newsFeedCommentId=" + comment.getId());
			HttpResponse response = null;

			try {
				// Any exception is logged and leaves response null; the log falls back to a fixed
				// text when the exception has no message.
				response = httpClient.execute(httpGet, httpContext);
			} catch (Exception e) {
				Log.e(LandingActivity.class.getSimpleName(),
						e.getMessage() == null ? "Report error" : e
								.getMessage());
			}

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// The thank-you toast appears only when successResponse accepts the response, so a
			// failed report shows nothing.
			if (successResponse(response)) {

				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.thanks_for_report), Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	// Rating
	// ----------------------------------------------------------------------------------

	private void voteUpSelected(NewsFeedComment newsFeedComment) {

		// Works out the new vote from the stored one: 1 becomes 0 and points drop by 1; -1 becomes
		// 1 and points rise by 2, undoing the downvote and adding an upvote; any other value, or
		// no entry, becomes 1 and points rise by 1. For example, a downvoted comment at 5 points
		// goes to 7 and rating 1 is sent.
		if (UserUtils.loadUser(context).getCommentVotes()
				.containsKey(newsFeedComment.getId())) {

			int existingVote = UserUtils.loadUser(context).getCommentVotes()
					.get(newsFeedComment.getId());

			if (existingVote == 1) {
				// voted up: 1, voted down: -1, default 0
				HomeActivity.USER.getCommentVotes().put(
						newsFeedComment.getId(), 0);
				// Each branch updates the map on HomeActivity.USER and persists it with saveUser
				// before adjusting points and starting the server call.
				UserUtils.saveUser(context, HomeActivity.USER);

				// Update in server
				newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
						.getNewsFeedCommentRatingPoints() - 1);
				// Rating 0 is sent when a vote is toggled off.
				new SubmitRatingAsyncTask(0, newsFeedComment).execute();

			} else if (existingVote == -1) {
				HomeActivity.USER.getCommentVotes().put(
						newsFeedComment.getId(), 1);
				UserUtils.saveUser(context, HomeActivity.USER);

				// Update in server
				newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
						.getNewsFeedCommentRatingPoints() + 2);
				new SubmitRatingAsyncTask(1, newsFeedComment).execute();
			} else {
				HomeActivity.USER.getCommentVotes().put(
						newsFeedComment.getId(), 1);
				UserUtils.saveUser(context, HomeActivity.USER);
				// Update in server
				newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
						.getNewsFeedCommentRatingPoints() + 1);
				new SubmitRatingAsyncTask(1, newsFeedComment).execute();

			}

		} else {
			HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), 1);
			UserUtils.saveUser(context, HomeActivity.USER);

			// Update in server
			newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
					.getNewsFeedCommentRatingPoints() + 1);
			new SubmitRatingAsyncTask(1, newsFeedComment).execute();

		}
		// Redraws the rows so the vote icons and point text show the new state without waiting for
		// the server reply.
		notifyDataSetChanged();
	}

	private void voteDownSelected(NewsFeedComment newsFeedComment) {

		// Mirrors voteUpSelected: -1 becomes 0 and points rise by 1; 1 becomes -1 and points drop
		// by 2; any other value, or no entry, becomes -1 and points drop by 1. For example, an
		// upvoted comment at 5 points drops to 3 and rating -1 is sent.
		if (UserUtils.loadUser(context).getCommentVotes()
				.containsKey(newsFeedComment.getId())) {
			int existingVote = UserUtils.loadUser(context).getCommentVotes()
					.get(newsFeedComment.getId());
			if (existingVote == -1) { // voted down already, default = 0
				HomeActivity.USER.getCommentVotes().put(
						newsFeedComment.getId(), 0);
				UserUtils.saveUser(context, HomeActivity.USER);

				// Update in server
				newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
						.getNewsFeedCommentRatingPoints() + 1);
				new SubmitRatingAsyncTask(0, newsFeedComment).execute();

			} else if (existingVote == 1) {
				HomeActivity.USER.getCommentVotes().put(
						newsFeedComment.getId(), -1);
				UserUtils.saveUser(context, HomeActivity.USER);

				// Update in server
				newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
						.getNewsFeedCommentRatingPoints() - 2);
				new SubmitRatingAsyncTask(-1, newsFeedComment).execute();
			} else { // existingVote is 0, not voted

				HomeActivity.USER.getCommentVotes().put(
						newsFeedComment.getId(), -1);
				UserUtils.saveUser(context, HomeActivity.USER);

				// Update in server
				newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
						.getNewsFeedCommentRatingPoints() - 1);
				new SubmitRatingAsyncTask(-1, newsFeedComment).execute();

			}

		} else { // 0 for existing vote

			HomeActivity.USER.getCommentVotes()
					.put(newsFeedComment.getId(), -1);
			UserUtils.saveUser(context, HomeActivity.USER);

			// Update in server
			newsFeedComment.setNewsFeedCommentRatingPoints(newsFeedComment
					.getNewsFeedCommentRatingPoints() - 1);
			new SubmitRatingAsyncTask(-1, newsFeedComment).execute();

		}
		notifyDataSetChanged();
	}

	/**
	 * Sends one rating of 1, -1 or 0 for a comment as a JSON PUT. The body names the comment, its
	 * news feed, the comment's guid and the current user as reviewer.
	 */
	private class SubmitRatingAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		int rating;

		NewsFeedComment comment;
		NewsFeedCommentRating newsFeedCommentRating;

		public SubmitRatingAsyncTask(int rating, NewsFeedComment newsFeedComment) {

			this.rating = rating;
			this.comment = newsFeedComment;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HttpResponse doInBackground(Void... params) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPut httpPut = new HttpPut(
					ServiceEndPointEnum.VEEDER_END_POINT.getValue()
							+ "/comment/rate.json");
			HttpResponse response = null;

			try {
				Gson gson = new GsonBuilder().create();

				// A fresh rating object is built on each run from the fields captured in the
				// constructor.
				newsFeedCommentRating = new NewsFeedCommentRating();
				newsFeedCommentRating.setNewsFeedCommentRating(rating);
				newsFeedCommentRating.setNewsFeedId(comment.getNewsFeedId());
				newsFeedCommentRating.setNewsFeedCommentId(comment.getId());
				newsFeedCommentRating.setGuid(comment.getGuid());
				newsFeedCommentRating.setReviewerGuid(UserUtils
						.loadUserGuid(context));

				StringEntity entity = new StringEntity(
						gson.toJson(newsFeedCommentRating));
				entity.setContentType("application/json");
				// The content type is set both on the entity and as its encoding header.
				entity.setContentEncoding(new BasicHeader("Content-Type",
						"application/json"));

				httpPut.setEntity(entity);

				response = httpClient.execute(httpPut, httpContext);

			} catch (Exception e) {

				// Failures are only logged; when the exception has no message, the log shows the
				// comment id and the user's guid instead.
				Log.e(NewsFeedCommentAdapter.class.getSimpleName(), e
						.getMessage() == null ? "Rating error:"
						+ comment.getId() + ":"
						+ UserUtils.loadUserGuid(context) : e.getMessage());
			}

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// The result of successResponse is not used here, since points and icons were already
			// changed before the request.
			successResponse(response);
		}
	}

}
