/*
 * Builds the settings screen from XML and mirrors two checkboxes into static flags on Constants.
 * Each click copies the checkbox state into its flag and switches the summary text to match. When
 * the screen opens, show_hidden_files is reloaded from its stored checkbox state, while
 * folders_first only shows its current flag. onSharedPreferenceChanged does nothing.
 */
package com.zalvoria.rootexplorer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_new);

		final CheckBoxPreference folders_first = (CheckBoxPreference) findPreference("folders_first");
		folders_first.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A CheckBoxPreference toggles before its click listener runs, so isChecked is
				// already the new state.
				Constants.folders_first = folders_first.isChecked();
				folders_first.setSummary(Constants.folders_first ? R.string.folders_first_title_desc : R.string.folders_first_title_desc2);
				// Returning true marks the click as handled.
				return true;
			}
		});
		// The summary follows the current static flag and does not read the checkbox here.
		folders_first.setSummary(Constants.folders_first ? R.string.folders_first_title_desc : R.string.folders_first_title_desc2);

		
		final CheckBoxPreference show_hidden_files = (CheckBoxPreference) findPreference("show_hidden_files");
		show_hidden_files.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Constants.show_hidden_files = show_hidden_files.isChecked();
				show_hidden_files.setSummary(Constants.show_hidden_files ? R.string.show_hidden_desc : R.string.show_hidden_desc2);
				return true;
			}
		});
		// Unlike folders_first, this flag is overwritten from the stored checkbox state each time
		// the screen opens.
		Constants.show_hidden_files = show_hidden_files.isChecked();
		show_hidden_files.setSummary(Constants.show_hidden_files ? R.string.show_hidden_desc : R.string.show_hidden_desc2);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

}
