package com.zennero.vos.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.zennero.vos.R;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.constants.UnitEnum;

/**
 * Settings for the preference keys the app reads: region (stored by edition name, shown by its
 * value), theme and unit (stored and shown by value), readability, trendingAlerts and
 * alertKeywords.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		NewsEditionEnum[] editions = NewsEditionEnum.values();
		String[] regionNames = new String[editions.length];
		String[] regionValues = new String[editions.length];
		for (int i = 0; i < editions.length; i++) {
			regionNames[i] = editions[i].getName();
			regionValues[i] = editions[i].getValue();
		}
		setEntries("region", regionValues, regionNames);

		ThemeEnum[] themes = ThemeEnum.values();
		String[] themeValues = new String[themes.length];
		for (int i = 0; i < themes.length; i++) {
			themeValues[i] = themes[i].getValue();
		}
		setEntries("theme", themeValues, themeValues);

		UnitEnum[] units = UnitEnum.values();
		String[] unitValues = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			unitValues[i] = units[i].getValue();
		}
		setEntries("unit", unitValues, unitValues);
	}

	@SuppressWarnings("deprecation")
	private void setEntries(String key, String[] entries, String[] entryValues) {
		ListPreference preference = (ListPreference) findPreference(key);
		preference.setEntries(entries);
		preference.setEntryValues(entryValues);
	}
}
