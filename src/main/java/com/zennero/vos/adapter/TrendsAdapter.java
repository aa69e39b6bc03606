/*
 * Binds a list of TrendsFeed items into rows that show a photo, title, source, scale number and
 * five indicator bars, and wires each row's photo and share button to actions. getView inflates a
 * light or dark layout only when no recycled view is given. It caches the child views in a
 * ViewHolder kept as the row's tag, then rebinds every field from the item at the given position.
 * Tapping the photo logs an analytics event and opens the item's source URL in WebViewActivity.
 * Tapping share logs a social event and opens a chooser with an email intent plus one text intent
 * per app.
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.zennero.vos.model.TrendsFeed;

import java.util.ArrayList;
import java.util.List;

public class TrendsAdapter extends BaseAdapter<TrendsFeed> {
	/**
	 * The same list given to the superclass constructor; getView reads it directly by position.
	 */
	private final List<TrendsFeed> trendsList;

	public TrendsAdapter(Activity context, List<TrendsFeed> trendsList) {
		super(context, R.layout.trend_item_light_compact, trendsList);
		this.trendsList = trendsList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row, or null when a new one is needed; only the null case pays
		// for inflation, view lookups and font loading.
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// The theme is checked only at inflation, so a recycled row keeps the layout it was
			// first inflated with.
			if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue()))
				rowView = inflater.inflate(R.layout.trend_item_light_compact, null);
			else
				rowView = inflater.inflate(R.layout.trend_item_dark_compact, null);

			/* configure view holder */
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageViewNewsPhoto);
			viewHolder.title = (TextView) rowView.findViewById(R.id.textViewTitle);
			viewHolder.source = (TextView) rowView.findViewById(R.id.textViewSource);
			viewHolder.share = (ImageButton) rowView.findViewById(R.id.imageButtonShare);
			viewHolder.scaleNumber = (TextView) rowView.findViewById(R.id.textViewScaleNumber);
			viewHolder.scale1 = (ImageView) rowView.findViewById(R.id.imageViewScale1);
			viewHolder.scale2 = (ImageView) rowView.findViewById(R.id.imageViewScale2);
			viewHolder.scale3 = (ImageView) rowView.findViewById(R.id.imageViewScale3);
			viewHolder.scale4 = (ImageView) rowView.findViewById(R.id.imageViewScale4);
			viewHolder.scale5 = (ImageView) rowView.findViewById(R.id.imageViewScale5);
			// The layout's unlit bar colour, which every bar gets back before a bind colours it.
			viewHolder.barOff = ((ColorDrawable) viewHolder.scale1.getBackground()).getColor();

			/* configure typefaces */
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
			// Fonts are set only here, once per inflated row; rebinding a recycled row leaves them
			// in place.
			viewHolder.source.setTypeface(tfb);
			viewHolder.title.setTypeface(tfhl);
			viewHolder.scaleNumber.setTypeface(tfl);
			rowView.setTag(viewHolder);
		}

		// The tag set at inflation returns the cached child views, whether the row is new or
		// recycled.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Captured as final so the click listeners below act on this position's item; binding the
		// row to another position later replaces both listeners.
		final TrendsFeed trendsFeed = trendsList.get(position);
		holder.title.setText(trendsFeed.getTrendTitle());
		holder.source.setText(trendsFeed.getSource());
		holder.scaleNumber.setText(trendsFeed.getScaleNumber());

		// A bar is coloured only when its field is non-empty; a recycled row's bars are unlit first.
		for (ImageView bar : new ImageView[] { holder.scale1, holder.scale2, holder.scale3, holder.scale4, holder.scale5 })
			bar.setBackgroundColor(holder.barOff);
		// Example: with only bars 1 and 3 non-empty, scale1 and scale3 turn red and the other
		// three keep the unlit colour from the reset loop.
		if (!trendsFeed.getScaleBar1().isEmpty())
			holder.scale1.setBackgroundColor(Color.RED);
		if (!trendsFeed.getScaleBar2().isEmpty())
			holder.scale2.setBackgroundColor(Color.RED);
		if (!trendsFeed.getScaleBar3().isEmpty())
			holder.scale3.setBackgroundColor(Color.RED);
		if (!trendsFeed.getScaleBar4().isEmpty())
			holder.scale4.setBackgroundColor(Color.RED);
		if (!trendsFeed.getScaleBar5().isEmpty())
			holder.scale5.setBackgroundColor(Color.RED);

		// Clearing the bitmap stops a recycled row from keeping the previous item's image. The
		// placeholder colour is taken from imageBgColors at this position, so that array needs an
		// entry for every position.
		holder.photo.setImageBitmap(null);
		holder.photo.setBackgroundColor(Color.parseColor(imageBgColors[position]));

		// A URL beginning with two slashes has no scheme, so http: is prepended and stored back in
		// the item; later binds no longer see the leading slashes and do not prefix it twice.
		if (trendsFeed.getPhotoUrl().startsWith("//"))
			trendsFeed.setPhotoUrl("http:" + trendsFeed.getPhotoUrl());

		imageLoader.displayImage(trendsFeed.getPhotoUrl(), holder.photo, animateFirstDisplayListener);

		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Register and send events for Google Analytics
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("source_action", "button_press", "source_button", null).build());
				// Start WebViewActivity
				Intent intent = new Intent(context, WebViewActivity.class);
				// With the readability preference on (default off), the web view opens the
				// readability endpoint value with the source URL appended; otherwise it opens the
				// source URL itself.
				if (sharedPrefs.getBoolean("readability", false))
					intent.setData(Uri.parse(ServiceEndPointEnum.READABILITY.getValue() + trendsFeed.getSourceUrl()));
				else
					intent.setData(Uri.parse(trendsFeed.getSourceUrl()));

				context.startActivity(intent);
			}
		});

		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Register and send events for Google Analytics
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createSocial("trend_share", "button_press", "trend_share_button").build());

				// The chooser's main target: EXTRA_TEXT holds only the source URL, and the subject
				// puts HomeActivity.VOSNEWS before the title.
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_TEXT, trendsFeed.getSourceUrl());
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + trendsFeed.getTrendTitle());
				emailIntent.setType("message/rfc822");

				PackageManager pm = context.getPackageManager();
				// Never launched; it serves only as the query for the activities that accept a
				// plain-text ACTION_SEND.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.share));

				List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					// Build a share intent per target app and wrap it in a LabeledIntent
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;

					Intent targetIntent = new Intent();
					// Setting the component pins each intent to the one resolved activity, so its
					// chooser entry opens exactly that app.
					targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					targetIntent.setAction(Intent.ACTION_SEND);
					// The package-name substrings then choose the extras. Apps matching none of
					// twitter, facebook, tumblr, whatsapp, readitlater or
					// com.google.android.apps.plus get VOSNEWS, the title, a blank line and the
					// URL. Facebook and readitlater get the URL alone.
					targetIntent.setType("text/plain");

					// For the email client, only the package of the main email intent, which
					// carries the text, is set. It gets no target intent of its own.
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
						continue;
					} else if (!packageName.contains("twitter") && !packageName.contains("facebook")
							&& !packageName.contains("tumblr") && !packageName.contains("whatsapp")
							&& !packageName.contains("readitlater") && !packageName.contains("com.google.android.apps.plus"))
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS + trendsFeed.getTrendTitle() + "\n\n" +
								trendsFeed.getSourceUrl());
					else if (packageName.contains("twitter"))
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS
								+ trendsFeed.getTrendTitle() + "\n\n" + trendsFeed.getSourceUrl());
					else if (packageName.contains("facebook") || packageName.contains("readitlater"))
						targetIntent.putExtra(Intent.EXTRA_TEXT, trendsFeed.getSourceUrl());
					else if (packageName.contains("android.gm")) {
						targetIntent.putExtra(Intent.EXTRA_TEXT, trendsFeed.getTrendTitle()
								+ "\n\n" + trendsFeed.getSourceUrl());
						targetIntent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.VOSNEWS + trendsFeed.getTrendTitle());
						targetIntent.setType("message/rfc822");
					} else if (packageName.contains("tumblr")) {
						// Only the tumblr branch also adds the photo URL, passed as a plain string
						// in EXTRA_STREAM.
						targetIntent.putExtra(Intent.EXTRA_STREAM, trendsFeed.getPhotoUrl());
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS
								+ trendsFeed.getTrendTitle() + "\n\n" + trendsFeed.getSourceUrl());
					} else if (packageName.contains("whatsapp"))
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS
								+ trendsFeed.getTrendTitle() + "\n\n" + trendsFeed.getSourceUrl());
					else if (packageName.contains("com.google.android.apps.plus"))
						targetIntent.putExtra(Intent.EXTRA_TEXT, HomeActivity.VOSNEWS
								+ trendsFeed.getTrendTitle() + "\n\n" + trendsFeed.getSourceUrl());

					// Every other resolved app is added, each labelled with that app's own name.
					intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
				}

				// The per-app intents go in EXTRA_INITIAL_INTENTS, which the chooser shows
				// alongside the apps that handle the message/rfc822 email intent; with an empty
				// list, only those appear.
				LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				context.startActivity(openInChooser);
			}
		});

		return rowView;
	}

	/**
	 * Caches a row's child views and its unlit bar colour, so rebinding needs no findViewById
	 * calls.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView source;
		public ImageButton share;
		public TextView scaleNumber;
		public ImageView scale1;
		public ImageView scale2;
		public ImageView scale3;
		public ImageView scale4;
		public ImageView scale5;
		public int barOff;
	}
}
