/*
 * Fills leaderboard rows for a list of users. getView inflates a themed row only when no recycled
 * view is given, caches its child views and fonts in a ViewHolder stored as the row's tag, then
 * writes the user's numbered name, counts, rank and photo on every call. Each row's info icon
 * sends an analytics event and opens the profile screen, handing over the chosen user through
 * static fields on UserProfileFragment before the activity starts.
 */
package com.zennero.vos.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.UserProfileActivity;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.fragment.UserProfileFragment;
import com.zennero.vos.model.User;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter<User> {
	/**
	 * This is the same list passed to super; getView reads rows from it by position.
	 */
	private final List<User> topScores;

	public LeaderboardAdapter(Activity context, List<User> topScores) {
		super(context, R.layout.top_scores_item_light_compact, topScores);
		this.topScores = topScores;
	}
	
    /**
     * Holds the row's child views so a recycled row skips findViewById; it is saved with setTag
     * and read back with getTag.
     */
    static class ViewHolder {
    	public ImageView userPhoto;
        public TextView displayName;
        public TextView ballots;
        public TextView votes;
        public TextView points;
        public TextView ranking;
        public ImageView userInfo;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// configure view holder
			if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue())) {
				rowView = inflater.inflate(R.layout.top_scores_item_light_compact, null);
			} else {
				rowView = inflater.inflate(R.layout.top_scores_item_dark_compact, null);
			}			

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.userPhoto = (ImageView) rowView.findViewById(R.id.imageViewUserPhoto);
			viewHolder.displayName = (TextView) rowView.findViewById(R.id.textViewDisplayName);
			viewHolder.ballots = (TextView) rowView.findViewById(R.id.textViewBallotCount);
			viewHolder.votes = (TextView) rowView.findViewById(R.id.textViewVoteCount);
			viewHolder.points = (TextView) rowView.findViewById(R.id.textViewPointsCount);
			viewHolder.ranking = (TextView) rowView.findViewById(R.id.textViewRanking);
			viewHolder.userInfo = (ImageView) rowView.findViewById(R.id.imageViewItemUserInfo);
			
			// Fonts are loaded from assets only for new rows; recycled rows already carry them.
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
			
			viewHolder.displayName.setTypeface(tfhl);
			viewHolder.ballots.setTypeface(tfb);
			viewHolder.votes.setTypeface(tfb);
			viewHolder.points.setTypeface(tfl);
			viewHolder.ranking.setTypeface(tfl);
			
			rowView.setTag(viewHolder);
		}
		
		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		// The shown number is the position plus one: position 0 gives "1. " followed by the name,
		// or the anonymous string when the name is null or empty.
		final User user = topScores.get(position);
		if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
			holder.displayName.setText((position+1) + ". " + user.getDisplayName());
		} else {
			holder.displayName.setText((position+1) + ". " + context.getResources().getString(R.string.anonymous));
		}
		
		holder.ballots.setText(context.getResources().getString(R.string.polls) + " " + user.getBallots());
		holder.votes.setText(context.getResources().getString(R.string.votes) + " " + user.getVotes());
		holder.points.setText(context.getResources().getString(R.string.creds) + " " + user.getRatingPoints());
		// A null or empty rank falls back to the intern string after the rank label.
		if (user.getRank() != null && !user.getRank().isEmpty()) {
			holder.ranking.setText(context.getResources().getString(R.string.rank) + " " + user.getRank());
		} else {
			holder.ranking.setText(context.getResources().getString(R.string.rank) + " " + context.getResources().getString(R.string.intern));
		}
		
		// Without a photo URL the row shows the app drawable instead of loading an image.
		if (user.getPhotoUrl() != null && !user.getPhotoUrl().isEmpty()) {
			imageLoader.displayImage(user.getPhotoUrl(), holder.userPhoto, animateFirstDisplayListener);
		} else {
			holder.userPhoto.setImageResource(R.drawable.vos);
		}
		
		// The listener is set on every bind, so a recycled row opens the profile of the user it
		// now shows.
		holder.userInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUserProfile(user);
			}
		});

		return rowView;
	}
	
	protected void showUserProfile(User user) {
		// Get tracker.
	    EasyTracker easyTracker = EasyTracker.getInstance(context);
	    easyTracker.send(MapBuilder
	        .createEvent("user_profile_action",     // Event category (required)
	                     "button_press",  // Event action (required)
	                     "user_profile_button",   // Event label
	                     null)            // Event value
	        .build()
	   );
	    		
	    Intent intent = new Intent(context, UserProfileActivity.class);
	    // The profile screen gets its user through these static fields, so they must be set before
	    // startActivity, and each call overwrites the previous values.
	    UserProfileFragment.USERID = user.getId();
	    UserProfileFragment.USERDISPLAYNAME = user.getDisplayName();
	    UserProfileFragment.USERPHOTOURL = user.getPhotoUrl();
	    
	    context.startActivity(intent);
	}	
}
