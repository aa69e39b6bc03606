/*
 * Binds a list of NewsFeed items to the rows of a news list. It inflates a light or dark row
 * layout chosen by HomeActivity.THEME and keeps each row's child views in a ViewHolder stored as
 * the row's tag. Each getView call fills the row's text, photo, comment count and up to three
 * video thumbnails. It then installs click listeners that send an EasyTracker analytics event
 * before acting on the item bound in that call. The vote, ballot, bookmark and follow buttons get
 * their enabled state and icon from UserUtils, which is queried again on every bind.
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

/**
 * The list adapter for news.
 * 
 */
public class ActivitiesAdapter extends BaseAdapter<NewsFeed> {

	/**
	 * The caller's list itself, not a copy. getView reads items from it by position, so it must
	 * stay in step with the list the base adapter counts.
	 */
	private final List<NewsFeed> newsList;

	/**
	 * The light compact layout passed to the superclass is not necessarily the one shown. getView
	 * inflates its own row and picks light or dark by theme.
	 */
	public ActivitiesAdapter(final Activity context, final List<NewsFeed> newsList) {
		super(context, R.layout.activity_item_light_compact, newsList);
		this.newsList = newsList;
	}
	
	/**
	 * Holder element for a list item
	 *
	 */
	static class ViewHolder {
		/**
		 * Each field is filled once per inflated row from the layout ids in getView. They are then
		 * reused for every later item drawn in that row.
		 */
		public ImageView photo;
		public TextView category;
		public TextView title;
		public TextView brief;
		public TextView dateTime;
		public TextView source;
		public ImageButton vote;
		public ImageButton ballot;
		public ImageButton bookmark;
		public ImageButton follow;
		public ImageButton share;
		public ImageButton comment;
		public TextView commentCount;
		/**
		 * The three video thumbnails are shown or hidden per item. A recycled row can still carry
		 * the previous item's visibility, so getView sets it on every bind.
		 */
		public ImageView videoOne;
		public ImageView videoTwo;
		public ImageView videoThree;
	}

	/**
	 * Standard view-holder recycling. A null convertView gets a new row with its holder and
	 * typefaces set up, and a recycled row reuses both. Every bind then overwrites text, images,
	 * visibility, button states and listeners. Anything left unset here would keep showing the
	 * previous item in that row.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// The theme is compared case-insensitively against the light value. Any other value,
			// including a differently spelled one, falls through to the dark layout.
			if(HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
				rowView = inflater.inflate(R.layout.activity_item_light_compact, null);
			} else {
				rowView = inflater.inflate(R.layout.activity_item_dark_compact, null);
			}
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageViewLeft);
			viewHolder.title = (TextView) rowView.findViewById(R.id.textViewActivityTitle);
			viewHolder.brief = (TextView) rowView.findViewById(R.id.textViewActivityBrief);
			viewHolder.category = (TextView) rowView.findViewById(R.id.textViewActivityCategory);
			viewHolder.bookmark = (ImageButton) rowView.findViewById(R.id.imageButtonActivityBookmark);
			viewHolder.share = (ImageButton) rowView.findViewById(R.id.imageButtonActivityShare);
			viewHolder.vote = (ImageButton) rowView.findViewById(R.id.imageButtonActivityVote);
			viewHolder.ballot = (ImageButton) rowView.findViewById(R.id.imageButtonSetupBallot);
			viewHolder.dateTime = (TextView) rowView.findViewById(R.id.textViewActivityDateTime);
			viewHolder.source = (TextView) rowView.findViewById(R.id.textViewActivitySource);
			viewHolder.follow = (ImageButton) rowView.findViewById(R.id.imageButtonFollow);
			viewHolder.comment = (ImageButton) rowView.findViewById(R.id.imageButtonComment);
			viewHolder.commentCount = (TextView) rowView.findViewById(R.id.textViewCommentCount);
			viewHolder.videoOne = (ImageView) rowView.findViewById(R.id.imageViewVideoOne);
			viewHolder.videoTwo = (ImageView) rowView.findViewById(R.id.imageViewVideoTwo);
			viewHolder.videoThree = (ImageView) rowView.findViewById(R.id.imageViewVideoThree);
			
			// Three typefaces are built from asset files only when a row is first created.
			// Recycled rows keep the typefaces already applied: bold for source and comment count,
			// light for date, category and brief, and a separate light face for the title.
			final Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			final Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			final Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
			viewHolder.source.setTypeface(tfb);
			viewHolder.dateTime.setTypeface(tfl);
			viewHolder.category.setTypeface(tfl);
			viewHolder.title.setTypeface(tfhl);
			viewHolder.brief.setTypeface(tfl);
			viewHolder.commentCount.setTypeface(tfb);

			// Storing the holder as the tag is what lets the getTag cast below work for both new
			// and recycled rows.
			rowView.setTag(viewHolder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		
		final NewsFeed newsFeed = newsList.get(position);
		holder.title.setText(newsFeed.getTitle());
		// The relative string is built at minute resolution, with items older than a week shown as
		// a date. It is then split at commas and only the first part is kept, so a value like "3
		// hours ago, 2:15 PM" shows "3 hours ago". split always returns at least one element, so
		// index 0 exists even without a comma.
		final String time = DateUtils.getRelativeDateTimeString(context, newsFeed.getCreatedDate().getTime(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		final String[] minsAgo = time.split(",");
		holder.dateTime.setText(minsAgo[0]);
		holder.source.setText(newsFeed.getSource());
		holder.brief.setText(newsFeed.getBrief());
		holder.category.setText(newsFeed.getCategory());
		
		// Set background color and loading images
		holder.photo.setImageBitmap(null);
		// The bitmap is cleared and a per-position background colour is set before loading. This
		// keeps a recycled row from briefly showing the previous item's photo while the new one
		// loads through the inherited imageLoader.
		holder.photo.setBackgroundColor(Color.parseColor(imageBgColors[position]));
		imageLoader.displayImage(newsFeed.getPhotoUrl(), holder.photo, animateFirstDisplayListener);
		
		// The count is capped for display. A list of 100 or more shows "99+", a list of 0 to 99
		// shows its size (42 shows "42"), and a null list shows "0".
		if(newsFeed.getComments() != null && newsFeed.getComments().size() >= 100) {
			holder.commentCount.setText("99+");
		} else if(newsFeed.getComments() != null && newsFeed.getComments().size() < 100) {
			holder.commentCount.setText(String.valueOf(newsFeed.getComments().size()));
		} else {
			holder.commentCount.setText("0");
		}
		
		// Listeners are set again on every bind because each anonymous class captures the newsFeed
		// of this call. Reusing an old listener would act on whatever item last used the row.
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
					    .createEvent("comment_action",     	// Event category (required)
					                "button_press",  		// Event action (required)
					                "comment_button",       // Event label
					                null)            		// Event value
					    .build());
				comment(newsFeed);
			}
		});
		
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
					    .createEvent("source_action",     	// Event category (required)
					                "button_press",  		// Event action (required)
					                "source_button",       // Event label
					                null)            		// Event value
					    .build());
				
				final Intent intent = new Intent(context, WebViewActivity.class);
				// Generate the Readbility URL; 
				final boolean readability = sharedPrefs.getBoolean("readability", false);
				if(readability) {
					intent.setData(Uri.parse(ServiceEndPointEnum.READABILITY.getValue()+newsFeed.getReferenceUrl()));
				} else {
					intent.setData(Uri.parse(newsFeed.getReferenceUrl()));
				}
				context.startActivity(intent);
			}
		});
		
		holder.bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
					    .createEvent("bookmark_action",     	// Event category (required)
					                "button_press",  		// Event action (required)
					                "bookmark_button",       // Event label
					                null)            		// Event value
					    .build());
				
				// The button is passed along with the item, so the inherited handler can change
				// that row's icon directly.
				bookmarkSelected(newsFeed, holder.bookmark);
			}
		});
		
		holder.follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
					    .createEvent("follow_action",     	// Event category (required)
					                "follow_press", 		// Event action (required)
					                "follow_button",       // Event label
					                null)            		// Event value
					    .build());
				
				followSelected(newsFeed, holder.follow);
			}
		});
		
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// add analytics
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				// Shares are logged as a social interaction rather than an event, and the share
				// then follows.
				easyTracker.send(MapBuilder
					    .createSocial("social_share",    // Social category (required)
					                    "button_press",  		// Social action (required)
					                    "share_button")       // Social target (required)
					    .build()); 
				
				// emailIntent becomes the chooser's main target, typed as an email message. It
				// carries the reference URL as text and the title, with the VOSNEWS prefix, as
				// subject.
				Intent emailIntent = new Intent();
		        emailIntent.setAction(Intent.ACTION_SEND);
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS+newsFeed.getTitle());
		        emailIntent.setType("message/rfc822");

		        final PackageManager pm = context.getPackageManager();
		        // sendIntent is never started. It only serves as the query for every activity that
		        // accepts plain-text ACTION_SEND, and each match is added to the chooser as an
		        // explicit extra entry.
		        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		        sendIntent.setType("text/plain");


		        final Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.share));         

		        final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		        final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
		        for (int i = 0; i < resInfo.size(); i++) {
		            // Extract the label, append it, and repackage it in a LabeledIntent
		            ResolveInfo ri = resInfo.get(i);
		            String packageName = ri.activityInfo.packageName;
		            Intent intent = new Intent();
		            // Each extra entry names its exact component, so choosing it starts that
		            // activity directly instead of resolving again.
		            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		            intent.setAction(Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            // Apps are recognised by a substring of the package name, and the first
		            // matching branch wins. An email app only becomes the package of emailIntent,
		            // which carries the text, and gets no entry of its own.
		            if(packageName.contains("android.email")) {
		            	emailIntent.setPackage(packageName);
		            	continue;
		            } else if(packageName.contains("twitter") || packageName.contains("facebook") ||
		            		packageName.contains("tumblr") || packageName.contains("whatsapp") ||
		            		packageName.contains("android.gm") || packageName.contains("readitlater") ||
		            		packageName.contains("com.google.android.apps.plus")) {
		            	
		            	// Inside this group the first matching substring decides the extras. Most
		            	// matches get the prefixed title, a blank line and the URL. The entries
		            	// that match "facebook" or "readitlater" get the bare URL. The entry
		            	// matching "tumblr" also gets the photo URL as a stream extra.
		            	if(packageName.contains("twitter")) {
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, HomeActivity.VOSNEWS+newsFeed.getTitle()+"\n\n"+newsFeed.getReferenceUrl());
		            	} else if(packageName.contains("facebook")) {
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
		            	} else if(packageName.contains("android.gm")) {
		            		// Packages containing android.gm get the brief instead of the title in
		            		// the body, plus a subject line, and are retyped as an email message.
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, newsFeed.getBrief()+"\n\n"+newsFeed.getReferenceUrl());
		            		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS+newsFeed.getTitle());
		            		intent.setType("message/rfc822");
		            	} else if(packageName.contains("tumblr")) {
		            		intent.putExtra(android.content.Intent.EXTRA_STREAM, newsFeed.getPhotoUrl());
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, HomeActivity.VOSNEWS+newsFeed.getTitle()+"\n\n"+newsFeed.getReferenceUrl());
		            	} else if(packageName.contains("whatsapp")) {
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, HomeActivity.VOSNEWS+newsFeed.getTitle()+"\n\n"+newsFeed.getReferenceUrl());
		            	} else if(packageName.contains("readitlater")) {
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, newsFeed.getReferenceUrl());
		            	} else if(packageName.contains("com.google.android.apps.plus")) {
		            		intent.putExtra(android.content.Intent.EXTRA_TEXT, HomeActivity.VOSNEWS+newsFeed.getTitle()+"\n\n"+newsFeed.getReferenceUrl());
		            	}
		            } else {
		            	// Any package that matches no listed substring falls back to the prefixed
		            	// title, a blank line and the URL.
		            	intent.putExtra(android.content.Intent.EXTRA_TEXT, HomeActivity.VOSNEWS+newsFeed.getTitle()+"\n\n"+newsFeed.getReferenceUrl());
		            }

		            // The package name is also passed as the LabeledIntent's source package. The
		            // chooser uses it with ri.icon to load the entry's icon, and ri.loadLabel
		            // supplies the entry's label.
		            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
		        }

		        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

		        // The labeled entries are added alongside the apps the chooser resolves for
		        // emailIntent itself.
		        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);   
		        context.startActivity(openInChooser);
			}
		});
		
		holder.vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
					    .createEvent("vote_ballot_action",     	// Event category (required)
					                "button_press",  		// Event action (required)
					                "vote_ballot_button",       // Event label
					                null)            		// Event value
					    .build());
				voteBallot(newsFeed);
			}
		});
		
		holder.ballot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder
					    .createEvent("create_ballot_action",     	// Event category (required)
					                "button_press",  		// Event action (required)
					                "create_ballot_button",       // Event label
					                null)            		// Event value
					    .build());
				createBallot(newsFeed);
				// Notifying the adapter after createBallot redraws the visible rows. This
				// recomputes the vote and ballot button states below from the items' current poll
				// data.
				notifyDataSetChanged();
			}
		});
		
		// A thumbnail is shown only when both its image URL and its video URL are non-null.
		// Tapping it opens the video URL in WebViewActivity. The same rule applies to the second
		// and third slots.
		if(newsFeed.getThumbnailOneUrl() != null && newsFeed.getVideoOneUrl() != null) {
			holder.videoOne.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailOneUrl(), holder.videoOne, animateFirstDisplayListener);
			holder.videoOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder
						    .createEvent("video1_action",     	// Event category (required)
						                "button_press",  		// Event action (required)
						                "video1_button",       // Event label
						                null)            		// Event value
						    .build());
					final Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoOneUrl()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.videoOne.setVisibility(View.GONE);
		}
		
		if(newsFeed.getThumbnailTwoUrl() != null && newsFeed.getVideoTwoUrl() != null) {
			holder.videoTwo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailTwoUrl(), holder.videoTwo, animateFirstDisplayListener);
			holder.videoTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder
						    .createEvent("video2_action",     	// Event category (required)
						                "button_press",  		// Event action (required)
						                "video2_button",       // Event label
						                null)            	   // Event value
						    .build());
					
					final Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoTwoUrl()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.videoTwo.setVisibility(View.GONE);
		}
		if(newsFeed.getThumbnailThreeUrl() != null && newsFeed.getVideoThreeUrl() != null) {
			holder.videoThree.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsFeed.getThumbnailThreeUrl(), holder.videoThree, animateFirstDisplayListener);
			holder.videoThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder
						    .createEvent("video3_action",     	// Event category (required)
						                "button_press",  		// Event action (required)
						                "video3_button",       // Event label
						                null)            		// Event value
						    .build());
					
					final Intent intent = new Intent(context, WebViewActivity.class);
					intent.setData(Uri.parse(newsFeed.getVideoThreeUrl()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.videoThree.setVisibility(View.GONE);
		}
		
		// Both theme branches enable the same buttons. They differ only in which drawable marks
		// which state: in the light theme disabled buttons take the _dark images, and in the dark
		// theme they take the plain ones.
		if(HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
			// An empty stored user guid disables both vote and ballot. A signed-in user gets
			// exactly one of the two enabled.
			if(UserUtils.loadUserGuid(context).isEmpty()) {
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote_dark);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll_dark);
			} else {
				// Voting is enabled only when the item has a non-empty poll question and a
				// non-empty ballot list. Otherwise creating a ballot is enabled instead. For
				// example, a question with an empty ballot list still enables the ballot button.
				if(newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty() && newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty()) {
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
			
			// The user's bookmarks are matched by item id, while following, checked next, is
			// matched by the item's source string. A matched bookmark or follow shows the
			// unbookmark or unfollow image in both themes.
			if(UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) {
				holder.bookmark.setImageResource(R.drawable.unbookmark);
			} else {
				holder.bookmark.setImageResource(R.drawable.bookmark);
			}
			
			if(UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) {
				holder.follow.setImageResource(R.drawable.unfollow);
			} else {
				holder.follow.setImageResource(R.drawable.follow);
			}
		} else {
			// Same rule as the light branch: no stored guid means neither vote nor ballot can be
			// pressed.
			if(UserUtils.loadUserGuid(context).isEmpty()) {
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.vote);
				holder.ballot.setEnabled(false);
				holder.ballot.setImageResource(R.drawable.poll);
			} else {
				if(newsFeed.getPollQuestion() != null && !newsFeed.getPollQuestion().isEmpty() && newsFeed.getBallots() != null && !newsFeed.getBallots().isEmpty()) {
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
			
			if(UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) {
				holder.bookmark.setImageResource(R.drawable.unbookmark);
			} else {
				// The unmarked bookmark and follow images are the only ones that switch to their
				// _dark variants in this theme.
				holder.bookmark.setImageResource(R.drawable.bookmark_dark);
			}
			
			if(UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) {
				holder.follow.setImageResource(R.drawable.unfollow);
			} else {
				holder.follow.setImageResource(R.drawable.follow_dark);
			}
		}
		// The same row view, whether new or recycled, is returned so the list can place it at this
		// position.
		return rowView;
	}
}
