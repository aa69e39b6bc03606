/*
 * Binds a list of bookmarked news items to rows, inflating a light or dark row layout according to
 * the home screen's theme and caching each row's child views in a holder so that recycled rows
 * skip the lookups. Each bind refills the text, images, comment count and video thumbnails, then
 * rewires every button to send an analytics event before acting on the row's current item. The
 * context, image loader, preferences, background colour table and the newsFeed field come from
 * BaseAdapter. Unbookmarking stores the item in that field, starts an async task, then removes the
 * item from the list and refreshes the rows.
 */
package com.zennero.vos.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over NewsFeed items whose rows offer comment, source, unbookmark, follow, share, vote,
 * create-ballot and video actions.
 */
public class BookmarkAdapter extends BaseAdapter<NewsFeed> {

	/**
	 * Holds the caller's own list reference, so the removal done on unbookmark shrinks the
	 * caller's list as well.
	 */
	private final List<NewsFeed> newsList;

	public BookmarkAdapter(Activity context, List<NewsFeed> newsList) {
		// The layout passed up is always the light one, but getView inflates its own layout per
		// theme and does not use this id.
		super(context, R.layout.bookmark_item_light_compact, newsList);
		this.newsList = newsList;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A non-null view is a recycled row that already has its holder tag, so the inflate and
		// lookup block runs only for new rows.
		View rowView = view;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// The theme is compared case-insensitively, and any value other than light gets the
			// dark layout. A recycled row keeps the layout it was inflated with, even if the theme
			// changed since.
			if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
				rowView = inflater.inflate(R.layout.bookmark_item_light_compact, null);
			} else {
				rowView = inflater.inflate(R.layout.bookmark_item_dark_compact, null);
			}
			// Configure ViewHolder pattern
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageViewBookmarkLeft);
			viewHolder.title = (TextView) rowView.findViewById(R.id.textViewBookmarkTitle);
			viewHolder.brief = (TextView) rowView.findViewById(R.id.textViewBookmarkBrief);
			viewHolder.category = (TextView) rowView.findViewById(R.id.textViewBookmarkCategory);
			viewHolder.unbookmark = (ImageButton) rowView.findViewById(R.id.imageButtonUnbookmark);
			viewHolder.share = (ImageButton) rowView.findViewById(R.id.imageButtonBookmarkShare);
			viewHolder.vote = (ImageButton) rowView.findViewById(R.id.imageButtonBookmarkVote);
			viewHolder.ballot = (ImageButton) rowView.findViewById(R.id.imageButtonSetupBallot);
			viewHolder.dateTime = (TextView) rowView.findViewById(R.id.textViewBookmarkDateTime);
			viewHolder.source = (TextView) rowView.findViewById(R.id.textViewBookmarkSource);
			viewHolder.follow = (ImageButton) rowView.findViewById(R.id.imageButtonFollow);
			viewHolder.comment = (ImageButton) rowView.findViewById(R.id.imageButtonComment);
			viewHolder.commentCount = (TextView) rowView.findViewById(R.id.textViewCommentCount);
			viewHolder.videoOne = (ImageView) rowView.findViewById(R.id.imageViewVideoOne);
			viewHolder.videoTwo = (ImageView) rowView.findViewById(R.id.imageViewVideoTwo);
			viewHolder.videoThree = (ImageView) rowView.findViewById(R.id.imageViewVideoThree);

			// Fonts are loaded from assets once per newly inflated row, not on every bind.
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");

			viewHolder.source.setTypeface(tfb);
			viewHolder.dateTime.setTypeface(tfl);
			viewHolder.category.setTypeface(tfl);
			viewHolder.title.setTypeface(tfhl);
			viewHolder.brief.setTypeface(tfl);
			viewHolder.commentCount.setTypeface(tfb);

			// The tag is what the line after this block reads back, both for fresh and recycled
			// rows.
			rowView.setTag(viewHolder);
		}
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// Position indexes newsList directly, and the same position also indexes imageBgColors
		// below, so both must cover every row shown.
		final NewsFeed newsFeed = newsList.get(position);
		holder.title.setText(newsFeed.getTitle());
		// With a one-minute resolution and a one-week transition, recent items read like "5 mins
		// ago", while older ones get an absolute date and time. Splitting on commas and keeping
		// the first piece drops everything after the first comma.
		String time = DateUtils.getRelativeDateTimeString(context, newsFeed.getCreatedDate().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		String[] minsAgo = time.split(",");
		holder.dateTime.setText(minsAgo[0]);
		holder.source.setText(newsFeed.getSource());
		holder.brief.setText(newsFeed.getBrief());
		holder.category.setText(newsFeed.getCategory());
		// Clearing the bitmap stops a recycled row from showing the previous item's photo while
		// the new one loads.
		holder.photo.setImageBitmap(null);
		// set background color
		holder.photo.setBackgroundColor(Color.parseColor(imageBgColors[position]));
		imageLoader.displayImage(newsFeed.getPhotoUrl(), holder.photo, animateFirstDisplayListener);
		// The count is capped for display: 150 comments shows "99+", exactly 100 also shows "99+",
		// 42 shows "42", and a null list shows "0".
		if (newsFeed.getComments() != null && newsFeed.getComments().size() >= 100) {
			holder.commentCount.setText("99+");
		} else if (newsFeed.getComments() != null && newsFeed.getComments().size() < 100) {
			holder.commentCount.setText(String.valueOf(newsFeed.getComments().size()));
		} else {
			holder.commentCount.setText("0");
		}

		// Listeners are set again on every bind so that a recycled row acts on the item it now
		// shows, which is captured through the final newsFeed.
		holder.comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("comment_action", "button_press", "comment_button", null).build());
				comment(newsFeed);
			}
		});

		holder.photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("source_action", "button_press", "source_button", null).build());
				Intent intent = new Intent(context, WebViewActivity.class);
				// When the readability preference is on, the reference URL is appended as-is to
				// the endpoint string. It is not encoded as a query value.
				if (sharedPrefs.getBoolean("readability", false)) {
					intent.setData(Uri.parse(ServiceEndPointEnum.READABILITY.getValue() + newsFeed.getReferenceUrl()));
				} else {
					intent.setData(Uri.parse(newsFeed.getReferenceUrl()));
				}
				context.startActivity(intent);
			}
		});

		holder.unbookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("unbookmark_action", "button_press", "unbookmark_button", null).build());
				// The task is only started here. The item leaves the list right away, without
				// waiting for the task's outcome.
				unbookmark(newsFeed);
				// refresh the list
				newsList.remove(newsFeed);
				notifyDataSetChanged();
			}
		});

		holder.follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("follow_action", "follow_press", "follow_button", null).build());
				// The row's follow button is passed along together with the item.
				followSelected(newsFeed, holder.follow);
			}
		});

		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createSocial("social_share", "button_press", "share_button").build());
				// The base intent carries the URL as text and a subject built from the prefix and
				// the title. The chooser below is built around it, so it sets the chooser's main
				// target.
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + newsFeed.getTitle());
				emailIntent.setType("message/rfc822");

				PackageManager pm = context.getPackageManager();
				// This intent is never started; it only serves to find every activity that accepts
				// plain-text sends.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.share));

				// Each plain-text handler becomes an extra chooser entry with its own per-app
				// text, except packages that match the email check.
				List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					// Repackage each share target in a LabeledIntent
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;
					Intent targetIntent = new Intent();
					targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					targetIntent.setAction(Intent.ACTION_SEND);
					targetIntent.setType("text/plain");
					// Apps are matched by substring of the package name, and the first branch that
					// matches wins. A package that matches "android.email" only narrows the base
					// email intent, which carries the text, and gets no target intent of its own.
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
						continue;
					} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("tumblr") || packageName.contains("whatsapp")
							|| packageName.contains("android.gm") || packageName.contains("readitlater") || packageName.contains("com.google.android.apps.plus")) {
						if (packageName.contains("twitter")) {
							// Twitter gets the subject prefix, the title, a blank line and then
							// the URL.
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} else if (packageName.contains("facebook")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
						} else if (packageName.contains("android.gm")) {
							// Gmail gets the brief and the URL as text, with the title as subject,
							// and its type is switched to message/rfc822.
							targetIntent.putExtra(Intent.EXTRA_TEXT, newsFeed.getBrief() + "\n\n" + newsFeed.getReferenceUrl());
							targetIntent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + newsFeed.getTitle());
							targetIntent.setType("message/rfc822");
						} else if (packageName.contains("tumblr")) {
							// The photo URL is put in as a String extra for the stream, not as a
							// Uri.
							targetIntent.putExtra(Intent.EXTRA_STREAM, newsFeed.getPhotoUrl());
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} else if (packageName.contains("whatsapp")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} else if (packageName.contains("readitlater")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
						} else if (packageName.contains("com.google.android.apps.plus")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						}
					} else {
						// Packages that match none of the names above get the same prefix, title
						// and URL text that Twitter gets.
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
					}
					// Label and icon come from the resolved activity, so the entry looks like that
					// app in the chooser.
					intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
				}
				LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
				// The extra intents appear in the chooser alongside the targets found for the base
				// email intent.
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				context.startActivity(openInChooser);
			}
		});

		holder.vote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("vote_ballot_action", "button_press", "vote_ballot_button", null).build());
				// Vote and ballot clicks only fire when the buttons are enabled, which is decided
				// by the theme block at the end of this method.
				voteBallot(newsFeed);
			}
		});

		holder.ballot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("create_ballot_action", "button_press", "create_ballot_button", null).build());
				createBallot(newsFeed);
			}
		});

		// A video slot shows only when both its thumbnail and its video URL are non-null.
		// Otherwise it is set to GONE so that a recycled row does not keep the previous item's
		// video. The click listener is replaced only in the visible case.
		if (newsFeed.getThumbnailOneUrl() != null && newsFeed.getVideoOneUrl() != null) {
			holder.videoOne.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailOneUrl(), holder.videoOne, animateFirstDisplayListener);
			holder.videoOne.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("video1_action", "button_press", "video1_button", null).build());
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoOneUrl()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.videoOne.setVisibility(View.GONE);
		}
		// Same rule as the first slot, applied to the second thumbnail and video URL.
		if (newsFeed.getThumbnailTwoUrl() != null && newsFeed.getVideoTwoUrl() != null) {
			holder.videoTwo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailTwoUrl(), holder.videoTwo, animateFirstDisplayListener);
			holder.videoTwo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("video2_action", "button_press", "video2_button", null).build());
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoTwoUrl()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.videoTwo.setVisibility(View.GONE);
		}
		// Same rule again, applied to the third thumbnail and video URL.
		if (newsFeed.getThumbnailThreeUrl() != null && newsFeed.getVideoThreeUrl() != null) {
			holder.videoThree.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailThreeUrl(), holder.videoThree, animateFirstDisplayListener);
			holder.videoThree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("video3_action", "button_press", "video3_button", null).build());
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoThreeUrl()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.videoThree.setVisibility(View.GONE);
		}

		// Both theme branches share one rule. With an empty user GUID, vote and ballot are both
		// disabled. When logged in, an item with a non-empty poll question and a non-empty ballot
		// list enables vote only; any other item enables ballot only. The branches differ only in
		// which icon marks each state: the light theme shows the "_dark" icons on disabled
		// buttons, and the dark theme shows them on enabled ones.
		if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
			// check if user is logged in
			if (UserUtils.loadUserGuid(context).isEmpty()) {
				// disable vote and ballot options
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote_dark);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll_dark);
			} else {
				// take one of these actions
				if (newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty() && newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty()) {
					// enable vote button
					holder.ballot.setEnabled(false);
					holder.ballot.setImageResource(R.drawable.poll_dark);
					holder.vote.setEnabled(true);
					holder.vote.setImageResource(R.drawable.vote);
				} else {
					// enable create ballot button
					holder.vote.setEnabled(false);
					holder.vote.setImageResource(R.drawable.vote_dark);
					holder.ballot.setEnabled(true);
					holder.ballot.setImageResource(R.drawable.poll);
				}
			}

			// The follow icon reflects whether the stored user's following list contains this
			// item's source. The user is reloaded on every bind.
			if (UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) {
				holder.follow.setImageResource(R.drawable.unfollow);
			} else {
				holder.follow.setImageResource(R.drawable.follow);
			}
		} else {
			// check if user is logged in
			if (UserUtils.loadUserGuid(context).isEmpty()) {
				// disable vote and ballot options
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll);
			} else {
				// take one of these actions
				if (newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty() && newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty()) {
					// enable vote button
					holder.ballot.setEnabled(false);
					holder.ballot.setImageResource(R.drawable.poll);
					holder.vote.setEnabled(true);
					holder.vote.setImageResource(R.drawable.vote_dark);
				} else {
					// enable create ballot button
					holder.vote.setEnabled(false);
					holder.vote.setImageResource(R.drawable.vote);
					holder.ballot.setEnabled(true);
					holder.ballot.setImageResource(R.drawable.poll_dark);
				}
			}

			// The dark theme uses follow_dark for sources that are not followed, and the same
			// unfollow icon as the light theme for followed ones.
			if (UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) {
				holder.follow.setImageResource(R.drawable.unfollow);
			} else {
				holder.follow.setImageResource(R.drawable.follow_dark);
			}
		}
		return rowView;
	}

	/**
	 * Stores the item in the newsFeed field first, then executes the task, so the item must be set
	 * before the task starts.
	 */
	private void unbookmark(NewsFeed newsFeed){
		this.newsFeed = newsFeed;
		new UnbookmarkAsyncTask().execute();
	}

	/**
	 * Child views found once when a row is inflated and reused on every later bind of that row.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView brief;
		public TextView category;
		public ImageButton unbookmark;
		public ImageButton share;
		public ImageButton vote;
		public ImageButton ballot;
		public TextView dateTime;
		public TextView source;
		public ImageButton follow;
		public ImageButton comment;
		public TextView commentCount;
		public ImageView videoOne;
		public ImageView videoTwo;
		public ImageView videoThree;
	}
}
