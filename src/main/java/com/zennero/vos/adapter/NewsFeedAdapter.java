/*
 * Binds each NewsFeed item to a list row, reusing rows the list recycles and caching their child
 * views in a ViewHolder stored as the row's tag. The row layout is picked from HomeActivity.THEME
 * when a row is first inflated, and every bind then resets the row's text, photo, comment count,
 * video thumbnails and button states for the item at that position. Click listeners on the row's
 * parts each send an analytics event and then open WebViewActivity, build a share chooser, or call
 * the inherited comment, bookmark, follow, vote and ballot methods. It relies on state inherited
 * from BaseAdapter: context, sharedPrefs, imageLoader, animateFirstDisplayListener and
 * imageBgColors.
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

public class NewsFeedAdapter extends BaseAdapter<NewsFeed> {

	/**
	 * The same list handed to the base class; getView reads items from it directly by position, so
	 * a position must be within its size.
	 */
	private final List<NewsFeed> newsList;

	/**
	 * The layout passed to the base class is the dark compact one, but getView inflates its own
	 * layout according to the theme.
	 */
	public NewsFeedAdapter(Activity context, List<NewsFeed> newsList) {
		super(context, R.layout.feed_item_dark_compact, newsList);
		this.newsList = newsList;
	}


	/**
	 * Builds the view holder only on fresh inflation, then binds every field and listener on each
	 * call, because a recycled row still carries the previous item's values and listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row keeps the layout it was first inflated with, so a theme change only shows
		// in rows inflated after it.
		View rowView = convertView;
		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			if(HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())){
				rowView = inflater.inflate(R.layout.feed_item_light_compact, null);

			} else {
				rowView = inflater.inflate(R.layout.feed_item_dark_compact, null);
			}

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageViewNewsPhoto);
			viewHolder.category = (TextView) rowView.findViewById(R.id.textViewCategory);
			viewHolder.source = (TextView) rowView.findViewById(R.id.textViewSource);
			viewHolder.title = (TextView) rowView.findViewById(R.id.textViewTitle);
			viewHolder.dateTime = (TextView) rowView.findViewById(R.id.textViewDateTime);
			viewHolder.brief = (TextView) rowView.findViewById(R.id.textViewBrief);			
			viewHolder.bookmark = (ImageButton) rowView.findViewById(R.id.imageButtonBookmark);
			viewHolder.share = (ImageButton) rowView.findViewById(R.id.imageButtonShare);
			viewHolder.vote = (ImageButton) rowView.findViewById(R.id.imageButtonVote);
			viewHolder.ballot = (ImageButton) rowView.findViewById(R.id.imageButtonSetupBallot);
			viewHolder.follow = (ImageButton) rowView.findViewById(R.id.imageButtonFollow);
			viewHolder.comment = (ImageButton) rowView.findViewById(R.id.imageButtonComment);
			viewHolder.commentCount = (TextView) rowView.findViewById(R.id.textViewCommentCount);
			viewHolder.videoOne = (ImageView) rowView.findViewById(R.id.imageViewVideoOne);
			viewHolder.videoTwo = (ImageView) rowView.findViewById(R.id.imageViewVideoTwo);
			viewHolder.videoThree = (ImageView) rowView.findViewById(R.id.imageViewVideoThree);

			// Typefaces are loaded from assets once per newly inflated row; recycled rows keep the
			// ones already set.
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");

			viewHolder.source.setTypeface(tfb);
			viewHolder.dateTime.setTypeface(tfl);
			viewHolder.category.setTypeface(tfl);
			viewHolder.title.setTypeface(tfhl);
			viewHolder.brief.setTypeface(tfl);
			viewHolder.commentCount.setTypeface(tfb);

			// The tag is what lets a recycled row skip the findViewById lookups at the next bind.
			rowView.setTag(viewHolder);

		}
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final NewsFeed newsFeed = newsList.get(position);

		holder.source.setText(newsFeed.getSource());
		holder.category.setText(newsFeed.getCategory());
		holder.title.setText(newsFeed.getTitle());
		// Relative time with minute resolution; items older than a week get an absolute date and
		// time instead. getCreatedDate must not be null.
		String time =  DateUtils.getRelativeDateTimeString(context, newsFeed.getCreatedDate().getTime(), 
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		// Only the text before the first comma is shown, so a string with a comma is cut there and
		// one without a comma is kept whole.
		String[] minsAgo = time.split(",");
		holder.dateTime.setText(minsAgo[0]);
		holder.brief.setText(newsFeed.getBrief());

		// Clearing the bitmap first stops a recycled row from showing the previous item's photo
		// while the new one loads. imageBgColors must have an entry for every position.
		holder.photo.setImageBitmap(null);
		holder.photo.setBackgroundColor(Color.parseColor(imageBgColors[position]));
		imageLoader.displayImage(newsFeed.getPhotoUrl(), holder.photo, animateFirstDisplayListener);


		// Null comments show "0", 0 to 99 show the count, 100 or more show "99+"; for example 42
		// shows "42" and 150 shows "99+".
		if(newsFeed.getComments() != null && newsFeed.getComments().size() >= 100){
			holder.commentCount.setText("99+");
		}else if (newsFeed.getComments() != null && newsFeed.getComments().size() < 100){
			holder.commentCount.setText(String.valueOf(newsFeed.getComments().size()));
		}else{
			holder.commentCount.setText("0");
		}


		// Listeners are set again on every bind and capture this position's newsFeed and holder,
		// so a recycled row acts on its current item.
		holder.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("source_action",     // Event category (required)
						"button_press",  // Event action (required)
						"source_button",   // Event label
						null)            // Event value
						.build()
						);
				Intent intent = new Intent(context, WebViewActivity.class);
				// The preference defaults to false; when true the reference URL is appended as-is
				// to the READABILITY endpoint value, so the web view loads the article through
				// that service.
				if(sharedPrefs.getBoolean("readability", false))
					intent.setData(Uri.parse(ServiceEndPointEnum.READABILITY.getValue() + newsFeed.getReferenceUrl()));
				else	
					intent.setData(Uri.parse(newsFeed.getReferenceUrl()));
				context.startActivity(intent);

			}
		});

		holder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("comment_action",     // Event category (required)
						"button_press",  // Event action (required)
						"comment_button",   // Event label
						null)            // Event value
						.build()
						);
				comment(newsFeed);


			}
		});

		// Tapping the photo does the same as tapping the title and logs the same event label.
		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("source_action",     // Event category (required)
						"button_press",  // Event action (required)
						"source_button",   // Event label
						null)            // Event value
						.build()
						);
				Intent intent = new Intent(context, WebViewActivity.class);
				if(sharedPrefs.getBoolean("readability", false))
					intent.setData(Uri.parse(ServiceEndPointEnum.READABILITY.getValue() + newsFeed.getReferenceUrl()));
				else	
					intent.setData(Uri.parse(newsFeed.getReferenceUrl()));
				context.startActivity(intent);
			}
		});



		holder.bookmark.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("bookmark_action",     // Event category (required)
						"button_press",  // Event action (required)
						"bookmark_button",   // Event label
						null)            // Event value
						.build()
						);
				// The clicked bookmark button is passed along with the item.
				bookmarkSelected(newsFeed, holder.bookmark);
			}

		});

		holder.follow.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("follow_action",     // Event category (required)
						"follow_press",  // Event action (required)
						"follow_button",   // Event label
						null)            // Event value
						.build()
						);

				followSelected(newsFeed, holder.follow);
			}

		});

		// Builds a chooser whose base target is an email-typed send intent, then adds one explicit
		// text/plain send intent for each app that handles text/plain sends, each with text shaped
		// for that app.
		holder.share.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {


				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
						.createSocial("social_share", "button_press", "share_button")
						.build()
						);

				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_TEXT,  newsFeed.getReferenceUrl());
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + newsFeed.getTitle());
				emailIntent.setType("message/rfc822");

				PackageManager pm = context.getPackageManager();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);         
				sendIntent.setType("text/plain");


				// The chooser title comes from the share string resource.
				Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.share));

				// Flag 0 applies no filtering flags, so every activity that resolves the
				// plain-text send intent is returned.
				List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();      
				for (int i = 0; i < resInfo.size(); i++) {
					// Wrap a per-app share intent with the app's label and icon in a LabeledIntent
					ResolveInfo ri = resInfo.get(i);
					// The class name is combined with the package to make each target explicit, so
					// the entry opens that exact activity.
					String packageName = ri.activityInfo.packageName;
					Intent targetIntent = new Intent();
					targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					targetIntent.setAction(Intent.ACTION_SEND);
					targetIntent.setType("text/plain");
					// Packages are matched by substring of the package name. A match on
					// "android.email" only pins the base email intent, which carries the text, to
					// that package.
					if(packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
						continue;
					}else if(packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("tumblr") ||
							packageName.contains("whatsapp") || packageName.contains("android.gm") || packageName.contains("readitlater") || packageName.contains("com.google.android.apps.plus")) {

						// Text per matched package: some get the VOSNEWS prefix, title, a blank
						// line and the link; others get only the link; the "android.gm" match gets
						// the brief and link as body, a title subject, and the email MIME type.
						if(packageName.contains("twitter")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT,HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						}else if(packageName.contains("facebook")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT,newsFeed.getReferenceUrl());
						}else if (packageName.contains("android.gm")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, newsFeed.getBrief() + "\n\n" + newsFeed.getReferenceUrl());
							targetIntent.putExtra(Intent.EXTRA_SUBJECT,  HomeActivity.VOSNEWS + newsFeed.getTitle());
							targetIntent.setType("message/rfc822");
						}else if (packageName.contains("tumblr")) {
							targetIntent.putExtra(Intent.EXTRA_STREAM, newsFeed.getPhotoUrl());
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						}else if (packageName.contains("whatsapp")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						}else if (packageName.contains("readitlater")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
						}else if(packageName.contains("com.google.android.apps.plus")) {
							targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} 

					}else {
						// Packages matching none of the substrings get the default prefix, title,
						// blank line and link.
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
					}
					// Every other resolved handler gets an entry, with its own label and icon,
					// whether or not its package matched above.
					intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));

				}

				// convert intentList to array
				LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

				// The labelled intents are offered in the chooser alongside the handlers for the
				// base email intent.
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				context.startActivity(openInChooser);



			}

		});

		// Vote is enabled only when the item has a poll and the user is known (see the state logic
		// below).
		holder.vote.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("vote_ballot_action",     // Event category (required)
						"button_press",  // Event action (required)
						"vote_ballot_button",   // Event label
						null)            // Event value
						.build()
						);

				voteBallot(newsFeed);

			}

		});

		holder.ballot.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {


				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("create_ballot_action",     // Event category (required)
						"button_press",  // Event action (required)
						"create_ballot_button",   // Event label
						null)            // Event value
						.build()
						);
				createBallot(newsFeed);
				// Asks the list to rebind its visible rows, which runs the vote and ballot enable
				// logic again for this item.
				notifyDataSetChanged();
			}

		});


		// A thumbnail is shown only when both its image URL and video URL are non-null; empty
		// strings are not filtered out. A hidden slot keeps any old listener, but a GONE view
		// receives no taps.
		if(newsFeed.getThumbnailOneUrl() != null && newsFeed.getVideoOneUrl() != null){
			holder.videoOne.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailOneUrl(), holder.videoOne, animateFirstDisplayListener);
			holder.videoOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("video1_action",     // Event category (required)
							"button_press",  // Event action (required)
							"video1_button",   // Event label
							null)            // Event value
							.build()
							);

					// Each video link opens in WebViewActivity directly, with no readability
					// prefix.
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoOneUrl()));
					context.startActivity(intent);
				}
			});
		}else{
			holder.videoOne.setVisibility(View.GONE);
		}

		// Same rule as the first slot, for the second thumbnail and video URL.
		if(newsFeed.getThumbnailTwoUrl() != null && newsFeed.getVideoTwoUrl() != null){
			holder.videoTwo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailTwoUrl(), holder.videoTwo, animateFirstDisplayListener);
			holder.videoTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("video2_action",     // Event category (required)
							"button_press",  // Event action (required)
							"video2_button",   // Event label
							null)            // Event value
							.build()
							);

					Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoTwoUrl()));
					context.startActivity(intent);
				}
			});
		}else{
			holder.videoTwo.setVisibility(View.GONE);
		}

		// Same rule as the first slot, for the third thumbnail and video URL.
		if(newsFeed.getThumbnailThreeUrl() != null && newsFeed.getVideoThreeUrl() != null){
			holder.videoThree.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailThreeUrl(), holder.videoThree, animateFirstDisplayListener);
			holder.videoThree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("video3_action",     // Event category (required)
							"button_press",  // Event action (required)
							"video3_button",   // Event label
							null)            // Event value
							.build()
							);

					Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoThreeUrl()));
					context.startActivity(intent);
				}
			});
		}else{
			holder.videoThree.setVisibility(View.GONE);
		}

		// Three button states in each theme. An empty user GUID disables both buttons. A non-empty
		// poll question with non-empty ballots enables vote only. Otherwise ballot only is
		// enabled. In the light theme an enabled button uses the plain drawable and a disabled one
		// the _dark variant; the dark-theme branch reverses this. loadUserGuid must not return
		// null.
		if(HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())){
			if(UserUtils.loadUserGuid(context).isEmpty()){
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote_dark);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll_dark);
			}else if((newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty()) && (newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty())) {
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll_dark);
				holder.vote.setEnabled(true);
				holder.vote.setImageResource(R.drawable.vote);
			}else {
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote_dark);
				holder.ballot.setEnabled(true);
				holder.ballot.setImageResource(R.drawable.poll);
			}
			// The icon shows unbookmark when the stored user's bookmarks contain this item's id.
			// The user is loaded again for each check.
			if(UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) {
				holder.bookmark.setImageResource(R.drawable.unbookmark);
			}else {
				holder.bookmark.setImageResource(R.drawable.bookmark);
			}
			// Following is matched against the item's source string, not its id.
			if(UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) {
				holder.follow.setImageResource(R.drawable.unfollow);
			}else {
				holder.follow.setImageResource(R.drawable.follow);
			}
		}else {
			// Same three-state logic as the light branch, with the drawables swapped.
			if(UserUtils.loadUserGuid(context).isEmpty()){
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll);
			}else if((newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty()) && (newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty())) {
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll);
				holder.vote.setEnabled(true);
				holder.vote.setImageResource(R.drawable.vote_dark);
			}else {
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote);
				holder.ballot.setEnabled(true);
				holder.ballot.setImageResource(R.drawable.poll_dark);
			}
			// In the dark theme the unbookmark and unfollow drawables are the same as in the light
			// theme; only the unset icons use _dark variants.
			if(UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) {
				holder.bookmark.setImageResource(R.drawable.unbookmark);
			}else {
				holder.bookmark.setImageResource(R.drawable.bookmark_dark);
			}
			if(UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) {
				holder.follow.setImageResource(R.drawable.unfollow);
			}else {
				holder.follow.setImageResource(R.drawable.follow_dark);
			}
		}


		// The returned row may be the recycled convertView, now fully rebound for this position.
		return rowView;
	}


	/**
	 * Holds the row's child views so each inflated row does its findViewById lookups once. Fields
	 * are filled on inflation and read on every later bind.
	 */
	static class ViewHolder {
		public TextView source;
		public TextView category;
		public TextView title;
		public TextView brief;
		public ImageView photo;
		public TextView dateTime;
		public ImageButton bookmark;
		public ImageButton share;
		public ImageButton vote;
		public ImageButton ballot;
		public ImageButton follow;
		public ImageButton comment;
		public TextView commentCount;
		public ImageView videoOne;
		public ImageView videoTwo;
		public ImageView videoThree;
	}
}
