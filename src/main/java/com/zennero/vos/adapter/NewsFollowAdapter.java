/*
 * Binds a list of followed news items to list rows and lets the user unfollow a source, which
 * drops every item from that source. getView inflates a light or dark row only when no recycled
 * view is given, and caches its child views in a ViewHolder. On each call it fills the row's text,
 * image, comment count and up to three video thumbnails, then attaches click handlers. Each
 * handler logs an analytics event, then opens a page, opens a share chooser or calls an inherited
 * action. The adapter and its superclass share one list instance, and unfollow edits that list in
 * place.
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
import java.util.ListIterator;

public class NewsFollowAdapter extends BaseAdapter<NewsFeed> {
	
	/**
	 * This is the same list instance passed to the superclass. getView reads rows from it by
	 * position and unfollow removes from it, so the caller must supply a mutable list; a
	 * fixed-size list such as one from Arrays.asList throws UnsupportedOperationException on
	 * remove.
	 */
	private final List<NewsFeed> newsList;
	/**
	 * Assigned only in unfollow. getView declares a local of the same name, which shadows this
	 * field inside that method and its listeners.
	 */
	private NewsFeed newsFeed;

	public NewsFollowAdapter(Activity context, List<NewsFeed> newsList) {
		super(context, R.layout.bookmark_item_light_compact, newsList);
		this.newsList = newsList;
	}
	
	/**
	 * Every call rebinds all content, button states and listeners, so a recycled row shows nothing
	 * left over from the item it displayed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Inflation, view lookups and font loading happen only for new rows. The theme is read
		// here at creation, so a recycled row keeps the layout of the theme it was inflated with.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
				rowView = inflater.inflate(R.layout.follow_item_light_compact, null);
			} else {
				rowView = inflater.inflate(R.layout.follow_item_dark_compact, null);
			}
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageViewFollowLeft);
			viewHolder.title = (TextView) rowView.findViewById(R.id.textViewFollowTitle);
			viewHolder.brief = (TextView) rowView.findViewById(R.id.textViewFollowBrief);
			viewHolder.category = (TextView) rowView.findViewById(R.id.textViewFollowCategory);
			viewHolder.bookmark = (ImageButton) rowView.findViewById(R.id.imageButtonFollowBookmark);
			viewHolder.share = (ImageButton) rowView.findViewById(R.id.imageButtonFollowShare);
			viewHolder.vote = (ImageButton) rowView.findViewById(R.id.imageButtonFollowVote);
			viewHolder.ballot = (ImageButton) rowView.findViewById(R.id.imageButtonSetupBallot);
			viewHolder.unfollow = (ImageButton) rowView.findViewById(R.id.imageButtonUnfollow);
			viewHolder.dateTime = (TextView) rowView.findViewById(R.id.textViewFollowDateTime);
			viewHolder.source = (TextView) rowView.findViewById(R.id.textViewFollowSource);
			viewHolder.comment = (ImageButton) rowView.findViewById(R.id.imageButtonComment);
			viewHolder.commentCount = (TextView) rowView.findViewById(R.id.textViewCommentCount);
			viewHolder.videoOne = (ImageView) rowView.findViewById(R.id.imageViewVideoOne);
			viewHolder.videoTwo = (ImageView) rowView.findViewById(R.id.imageViewVideoTwo);
			viewHolder.videoThree = (ImageView) rowView.findViewById(R.id.imageViewVideoThree);

			// Three typefaces are loaded from assets for every newly inflated row, not once per
			// adapter.
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");

			viewHolder.source.setTypeface(tfb);
			viewHolder.dateTime.setTypeface(tfl);
			viewHolder.category.setTypeface(tfl);
			viewHolder.title.setTypeface(tfhl);
			viewHolder.brief.setTypeface(tfl);
			viewHolder.commentCount.setTypeface(tfb);
			rowView.setTag(viewHolder);
		}
		// The holder stored by setTag is read back on every call, both for new and for recycled
		// rows.
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		// The local is final so each anonymous listener below captures this position's item.
		// Rebinding replaces the listeners, which stops a recycled row from acting on its old
		// item.
		final NewsFeed newsFeed = newsList.get(position);

		holder.title.setText(newsFeed.getTitle());

		// Times under a week old come back as a relative phrase plus a clock time after a comma,
		// for example "5 mins. ago, 10:15 AM". Splitting on the comma keeps only "5 mins. ago".
		// Older items yield an absolute date, and only its first comma-separated part is kept.
		String time = DateUtils.getRelativeDateTimeString(context, newsFeed.getCreatedDate().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		String minsAgo[] = time.split(",");
		holder.dateTime.setText(minsAgo[0]);
		holder.source.setText(newsFeed.getSource());
		holder.brief.setText(newsFeed.getBrief());
		holder.category.setText(newsFeed.getCategory());
		// The old bitmap is cleared first so a recycled row does not show the previous image while
		// the new one loads. imageBgColors must have an entry for every position, or indexing it
		// throws ArrayIndexOutOfBoundsException.
		holder.photo.setImageBitmap(null);
		holder.photo.setBackgroundColor(Color.parseColor(imageBgColors[position]));
		imageLoader.displayImage(newsFeed.getPhotoUrl(), holder.photo, animateFirstDisplayListener);

		// The count is capped for display. With 150 comments the row shows "99+", with 42 it shows
		// "42", and a null comment list shows "0".
		if (newsFeed.getComments() != null && newsFeed.getComments().size() >= 100) {
			holder.commentCount.setText("99+");
		} else if (newsFeed.getComments() != null && newsFeed.getComments().size() < 100) {
			holder.commentCount.setText(String.valueOf(newsFeed.getComments().size()));
		} else {
			holder.commentCount.setText("0");
		}
		holder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("comment_action", "button_press", "comment_button", null).build());
				comment(newsFeed);
			}
		});

		// When the "readability" preference is true, the reference URL is appended to the
		// READABILITY endpoint prefix. Otherwise the raw reference URL is loaded in
		// WebViewActivity.
		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("source_action", "button_press", "source_button", null).build());
				Intent intent = new Intent(context, WebViewActivity.class);
				if (sharedPrefs.getBoolean("readability", false)) {
					intent.setData(Uri.parse(ServiceEndPointEnum.READABILITY.getValue() + newsFeed.getReferenceUrl()));
				} else {
					intent.setData(Uri.parse(newsFeed.getReferenceUrl()));
				}
				context.startActivity(intent);
			}
		});

		holder.bookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("Bookmark_action", "button_press", "bookmark_button", null).build());
				bookmarkSelected(newsFeed, holder.bookmark);
			}
		});

		holder.unfollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("unfollow_action", "unfollow_press", "unfollow_button", null).build());
				unfollow(newsFeed);
			}
		});

		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createSocial("social_share", "button_press", "share_button").build());
				// The email intent is the chooser's base intent. The per-app intents built below
				// are added to the chooser as extra initial entries.
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + newsFeed.getTitle());
				emailIntent.setType("message/rfc822");

				PackageManager pm = context.getPackageManager();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.share));

				// Each text/plain ACTION_SEND handler gets an intent aimed explicitly at its
				// component. Each can then carry its own extras.
				List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Matching packages are not added to the list. setPackage is overwritten on
					// each match, so if several packages contain "android.email" the last one
					// found wins. If none match, the base intent stays open to every rfc822
					// handler.
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
						continue;
					} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("tumblr") || packageName.contains("whatsapp") || packageName.contains("android.gm") || packageName.contains("readitlater") || packageName.contains("com.google.android.apps.plus")) {
						if (packageName.contains("twitter")) {
							intent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} else if (packageName.contains("facebook")) {
							intent.putExtra(Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
						} else if (packageName.contains("android.gm")) {
							intent.putExtra(Intent.EXTRA_TEXT, newsFeed.getBrief() + "\n\n" + newsFeed.getReferenceUrl());
							intent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + newsFeed.getTitle());
							intent.setType("message/rfc822");
						} else if (packageName.contains("tumblr")) {
							intent.putExtra(Intent.EXTRA_STREAM, newsFeed.getPhotoUrl());
							intent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} else if (packageName.contains("whatsapp")) {
							intent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						} else if (packageName.contains("readitlater")) {
							intent.putExtra(Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
						} else if (packageName.contains("com.google.android.apps.plus")) {
							intent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());
						}
					} else {
						intent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + newsFeed.getTitle() + "\n\n" + newsFeed.getReferenceUrl());

					}
					// Every other resolved text/plain handler gets an entry, shown with its own
					// label and icon; the email app is reached through the email intent.
					intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
				}
				// Intents passed as EXTRA_INITIAL_INTENTS are listed in the chooser ahead of the
				// targets that resolve the base intent.
				LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				context.startActivity(openInChooser);
			}
		});

		holder.vote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("vote_ballot_action", "button_press", "vote_ballot_button", null).build());
				voteBallot(newsFeed);
			}
		});

		holder.ballot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("create_ballot_action", "button_press", "create_ballot_button", null).build());
				createBallot(newsFeed);
				// Notifying makes every visible row rebind, which recomputes the vote and ballot
				// button states from each feed.
				notifyDataSetChanged();
			}
		});

		// A video slot is shown only when both its thumbnail URL and its video URL are non-null;
		// otherwise it is GONE. The same rule applies to the second and third slots.
		if (newsFeed.getThumbnailOneUrl() != null && newsFeed.getVideoOneUrl() != null) {
			holder.videoOne.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailOneUrl(), holder.videoOne, animateFirstDisplayListener);
			holder.videoOne.setOnClickListener(new View.OnClickListener() {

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
		if (newsFeed.getThumbnailTwoUrl() != null && newsFeed.getVideoTwoUrl() != null) {
			holder.videoTwo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailTwoUrl(), holder.videoTwo, animateFirstDisplayListener);
			holder.videoTwo.setOnClickListener(new View.OnClickListener() {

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
		if (newsFeed.getThumbnailThreeUrl() != null && newsFeed.getVideoThreeUrl() != null) {
			holder.videoThree.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailThreeUrl(), holder.videoThree, animateFirstDisplayListener);
			holder.videoThree.setOnClickListener(new View.OnClickListener() {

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
		
		// The two theme branches use the same logic but swap drawables. For example, a disabled
		// vote button shows vote_dark in the light theme and vote in the dark theme.
		if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
			if (UserUtils.loadUserGuid(context).isEmpty()) {
				// Not logged in, disable vote and ballot buttons
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote_dark);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll_dark);
			} else {
				// A poll counts as set up only when the question and the ballot list are both
				// non-null and non-empty. In that case voting is enabled and creating a ballot is
				// disabled; otherwise it is the reverse. Both buttons are set on every bind, so
				// recycled rows never keep stale states.
				if (newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty() && newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty()) {
					holder.ballot.setEnabled(false);
					holder.ballot.setImageResource(R.drawable.poll_dark);
					holder.vote.setEnabled(true);
					holder.vote.setImageResource(R.drawable.vote);
				} else {
					holder.vote.setEnabled(false);
					holder.vote.setImageResource(R.drawable.vote_dark);
					holder.ballot.setEnabled(true);
					holder.ballot.setImageResource(R.drawable.poll);
				}
			}
			// The user is loaded on every bind. The row shows the unbookmark icon when the user's
			// bookmarks contain this feed's id.
			if (UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) {
				holder.bookmark.setImageResource(R.drawable.unbookmark);
			} else {
				holder.bookmark.setImageResource(R.drawable.bookmark);
			}
		} else {
			if (UserUtils.loadUserGuid(context).isEmpty()) {
				// Not logged in, disable vote and ballot buttons
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll);
			} else {
				if (newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty() && newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty()) {
					holder.ballot.setEnabled(false);
					holder.ballot.setImageResource(R.drawable.poll);
					holder.vote.setEnabled(true);
					holder.vote.setImageResource(R.drawable.vote_dark);
				} else {
					holder.vote.setEnabled(false);
					holder.vote.setImageResource(R.drawable.vote);
					holder.ballot.setEnabled(true);
					holder.ballot.setImageResource(R.drawable.poll_dark);
				}
			}
			if (UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) {
				holder.bookmark.setImageResource(R.drawable.unbookmark);
			} else {
				holder.bookmark.setImageResource(R.drawable.bookmark_dark);
			}
		}

		return rowView;
	}

	/**
	 * The server request is started with the source name and the local list is pruned at once,
	 * without waiting for the task's result. Every item from that source is removed, not just the
	 * tapped one. For sources [A, B, A, C], unfollowing A collects indexes [0, 2] and removes 2
	 * and then 0, leaving [B, C].
	 */
	private void unfollow(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
		new UnfollowAsyncTask(this.newsFeed.getSource()).execute();
		List<Integer> indexesToRemove = new ArrayList<Integer>();
		int i = 0;
		for (NewsFeed following : newsList) {
			// Each item in the list must have a non-null source, or equals throws
			// NullPointerException here.
			if (following.getSource().equals(this.newsFeed.getSource())) {
				indexesToRemove.add(i);
			}
			i++;
		}
		// Delete from the list in reverse order
		// Otherwise newsList.remove would shift the following elements around
		for (ListIterator<Integer> it = indexesToRemove.listIterator(indexesToRemove.size()); it.hasPrevious();) {
			// Unboxing to int makes the next call List.remove(int), which removes by position.
			// Passing the Integer would instead call remove(Object) and look for an element equal
			// to the number.
			int index = it.previous();
			newsList.remove(index);
		}
		notifyDataSetChanged();

	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated, so rebinding a recycled
	 * row needs no findViewById calls.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView brief;
		public TextView category;
		public ImageButton bookmark;
		public ImageButton share;
		public ImageButton vote;
		public ImageButton ballot;
		public ImageButton unfollow;
		public TextView dateTime;
		public TextView source;
		public ImageButton comment;
		public TextView commentCount;
		public ImageView videoOne;
		public ImageView videoTwo;
		public ImageView videoThree;
	}

}
