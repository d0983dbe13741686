/*
 * Builds a preference screen from R.xml.settings and wires three of its entries to actions.
 * onCreate inflates the preferences first, then findViewById looks them up by key and setListener
 * attaches click handlers. The order matters because the lookups find nothing before inflation.
 * Ticking the seek bar checkbox resets the slider to 50, and the version entry runs a
 * VersionUpdate check. The account entry opens login or account settings, depending on a stored
 * user name.
 */
package com.altavex.dTourist.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.altavex.dTourist.R;
import com.altavex.dTourist.login.LoginStartActivity;
import com.altavex.dTourist.settings.util.SeekBarPreference;

public class SettingsActivity extends PreferenceActivity {
	private PreferenceScreen accountIntent;
    private CheckBoxPreference seekBarCheck;
    private SeekBarPreference seekBar;
    private PreferenceScreen checkVersion;
    SharedPreferences sp;
    private SettingsActivity settingsActivity;
    private final String USER_INFO_TAG = "USER_INFO";
    private String mPassword;
    private String mUserName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Kept so the anonymous listeners can pass this activity to VersionUpdate and call
		// startActivity on it.
		settingsActivity = this;
		findViewById();
		setListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void findViewById() {
	    // The casts assume that the keys in R.xml.settings name preferences of these types; a
	    // mismatch throws ClassCastException here.
	    accountIntent = (PreferenceScreen) findPreference("account");
	    seekBarCheck = (CheckBoxPreference) findPreference("seekBarCheck");
	    seekBar = (SeekBarPreference) findPreference("seekBar");
	    checkVersion = (PreferenceScreen) findPreference("checkVersion");
	}
	
	/**
	 * 绑定事件
	 */
	private void setListener() {
		seekBarCheck.setOnPreferenceClickListener(
	        new Preference.OnPreferenceClickListener() {
	        	public boolean onPreferenceClick(Preference preference) {
	        		// Only the checked state resets the slider, and unchecking leaves its progress
	        		// as it was.
	        		if(seekBarCheck.isChecked()==true){
	        			seekBar.setProgress(50);
	        		}
					return true;
	        	}
           });
		checkVersion.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
			        public boolean onPreferenceClick(Preference preference) {
			    	 VersionUpdate versionUpdate = new VersionUpdate(settingsActivity);
			    	 versionUpdate.checkUpdate();
				     return true;
			         }
		});
		accountIntent.setOnPreferenceClickListener(
			new Preference.OnPreferenceClickListener() {
						       
			public boolean onPreferenceClick(Preference preference) {
				//判断用户是否登录
				sp = SettingsActivity.this.getSharedPreferences(USER_INFO_TAG, Context.MODE_PRIVATE);
				mUserName = sp.getString("name", null);
				mPassword = sp.getString("pass", null);
				//如果用户没有登录跳转到登录界面
				if(mUserName == null || "".equals(mUserName) ){
					Intent intent = new Intent(SettingsActivity.this, LoginStartActivity.class);
					settingsActivity.startActivity(intent);
				}else{
				//跳转到账户设置
				Intent intent = new Intent(SettingsActivity.this,AccountSetActivity.class);
				settingsActivity.startActivity(intent);
				}
				return true;
				
			}
 
				 
		  }
		 );
	}
}
