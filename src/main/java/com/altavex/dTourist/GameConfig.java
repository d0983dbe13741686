/*
 * Settings screen with one checkbox that turns a stored switch on or off. onCreate loads the
 * screen from R.xml.gameset, finds the checkbox by a key taken from a string resource, and sets
 * its tick from the "state" value in the "photo_date" preferences. onPreferenceChange then writes
 * each change back to that value.
 */
package com.altavex.dTourist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.altavex.dTourist.util.Log;

public class GameConfig extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{
	
	/**
	 * Key of the checkbox, read from R.string.title_switch_preference; both listeners compare
	 * preferences against it.
	 */
	String  updateSwitchKey;
	CheckBoxPreference updateSwitchCheckPref;

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gameset);
        updateSwitchKey =getResources().getString(R.string.title_switch_preference);
        updateSwitchCheckPref =(CheckBoxPreference)findPreference(updateSwitchKey);
        // The checkbox starts from the stored value and is off when no value is stored yet.
        updateSwitchCheckPref.setChecked(getSharedPreferences("photo_date", Context.MODE_PRIVATE).getBoolean("state", false));
        updateSwitchCheckPref.setOnPreferenceChangeListener(this);
        updateSwitchCheckPref.setOnPreferenceClickListener(this);       
    }

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	
		super.onBackPressed();
	}
	/* (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handleResult =false;
		Log.v("SystemSetting", preference.getKey());
		String STORE_NAME = "photo_date";
		// The switch is stored as "state" in the "photo_date" file, which MainActivity reads for
		// the game button and AboutActivity also toggles.
		SharedPreferences settings = GameConfig.this.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The old value, read only for the log line below.
		boolean source =settings.getBoolean("state", false);
		if(preference.getKey().equals(updateSwitchKey)){
			// newValue holds the checkbox's new state, and commit writes it synchronously before
			// the method returns.
			editor.putBoolean("state", (Boolean) newValue);
			editor.commit();
			Log.v("SystemSetting", "source："+source);
			// Returning true lets the checkbox take the new state; a change to any other key is
			// refused.
			handleResult=true;
		}
		return handleResult;
	}
	
	/* (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		Log.v("SystemSetting", preference.getKey());
		boolean handResult=false;
		if(preference.getKey().equals(updateSwitchKey)){
			Log.v("SystemSetting", "checkbox preference is clicked");
			// True marks the click as handled, only for the switch key.
			handResult=true;
		}
		return handResult;
	}
}
