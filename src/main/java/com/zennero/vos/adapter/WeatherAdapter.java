/*
 * Binds a list of BgFeed weather entries into rows that show city, region, condition, current
 * temperature, and high and low in Celsius or Fahrenheit. getView inflates a light or dark layout
 * only when no recycled view is given. It caches the child views in a ViewHolder kept as the row's
 * tag, then rewrites every text field from the item at the given position. The unit comes from the
 * static UNIT, which the constructor loads from the unit preference.
 */
package com.zennero.vos.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.constants.UnitEnum;
import com.zennero.vos.model.BgFeed;

import java.util.List;

public class WeatherAdapter extends BaseAdapter<BgFeed> {
	/**
	 * The same list given to the superclass constructor; getView reads it directly by position.
	 */
	private final List<BgFeed> bgList;
	/**
	 * Static, so it is shared by every WeatherAdapter and holds whatever the most recently
	 * constructed one read. Before any construction it holds CELSIUS's name, while the constructor
	 * and getView use CELSIUS's value.
	 */
	public static String UNIT = UnitEnum.CELSIUS.getName();

	public WeatherAdapter(Activity context, List<BgFeed> bgList) {
		super(context, R.layout.weather_item_light_compact, bgList);
		this.bgList = bgList;
		UNIT = sharedPrefs.getString("unit", UnitEnum.CELSIUS.getValue());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// The theme is read only when a row is inflated; recycled rows keep their first
			// layout.
			if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue()))
				rowView = inflater.inflate(R.layout.weather_item_light_compact, null);
			else
				rowView = inflater.inflate(R.layout.weather_item_dark_compact, null);

			/* configure view holder */
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageViewNewsPhoto);
			viewHolder.city = (TextView) rowView.findViewById(R.id.textViewCity);
			viewHolder.region = (TextView) rowView.findViewById(R.id.textViewRegion);
			viewHolder.cond = (TextView) rowView.findViewById(R.id.textViewCond);
			viewHolder.temp = (TextView) rowView.findViewById(R.id.textViewTemp);
			viewHolder.hi = (TextView) rowView.findViewById(R.id.textViewHi);
			viewHolder.lo = (TextView) rowView.findViewById(R.id.textViewLo);

			/* configure typefaces */
			Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
			Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
			viewHolder.city.setTypeface(tfhl);
			viewHolder.region.setTypeface(tfb);
			viewHolder.cond.setTypeface(tfl);
			viewHolder.temp.setTypeface(tfl);
			viewHolder.hi.setTypeface(tfl);
			viewHolder.lo.setTypeface(tfl);

			rowView.setTag(viewHolder);
		}

		// The tag set at inflation returns the cached child views for both new and recycled rows.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		final BgFeed bgFeed = bgList.get(position);
		holder.city.setText(bgFeed.getName());
		holder.region.setText(bgFeed.getRegion());
		holder.cond.setText(bgFeed.getCond());

		// Only a unit equal to CELSIUS's value, ignoring case, gives Celsius; any other stored
		// unit falls through to Fahrenheit. High and low are prefixed with H and L, so a high of
		// 25 reads H25.
		if (UNIT.equalsIgnoreCase(UnitEnum.CELSIUS.getValue())) {
			holder.temp.setText(bgFeed.getcNum() + bgFeed.getcDeg() + "C");
			holder.hi.setText("H" + bgFeed.getHiC());
			holder.lo.setText("L" + bgFeed.getLoC());
		} else {
			holder.temp.setText(bgFeed.getfNum() + bgFeed.getfDeg() + "F");
			holder.hi.setText("H" + bgFeed.getHiF());
			holder.lo.setText("L" + bgFeed.getLoF());
		}

		return rowView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row needs no lookups.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView city;
		public TextView region;
		public TextView cond;
		public TextView temp;
		public TextView hi;
		public TextView lo;
	}
}
