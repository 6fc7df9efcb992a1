/*
 * Network settings screen built from R.xml.netpreferences, with a Wi-Fi checkbox and a host
 * checkbox. Turning Wi-Fi off sets the Wi-Fi set-dialog flag in PrefsManager. Turning host on
 * opens DmConnotifyActivity for a result, and onActivityResult then sets or clears the host
 * checkbox from the code it returns. The back icon closes the screen.
 */
package com.brivanix.zapya.activity.preference;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBasePrefenceActivity;

public class DmNetPreferenceActivity extends DmBasePrefenceActivity implements Preference.OnPreferenceChangeListener{
	private PrefsManager setting = null;
	private CheckBoxPreference wifiPref;
	private CheckBoxPreference hostPref;
	private ImageView backBtn;
	/**
	 * Request code for the confirmation dialog; the next two values are its confirm and cancel
	 * result codes.
	 */
	private static final int CON_NOTIFY_FLAG=10;
	private static final int CON_NOTIFY_FLAG_ONE=11;
	private static final int CON_NOTIFY_FLAG_TWO=12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dm_netset_title);
		addPreferencesFromResource(R.xml.netpreferences);
		setting = PrefsManager.getInstance();
		this.backBtn = (ImageView) this.findViewById(R.id.hot_recommend_back);
		wifiPref = (CheckBoxPreference) findPreference("dm_pref_wifi_set");
		wifiPref.setOnPreferenceChangeListener(this);
		hostPref =(CheckBoxPreference) findPreference("dm_pref_host_set");
		hostPref.setOnPreferenceChangeListener(this);
		// The host option is disabled on API level 8 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			hostPref.setEnabled(false);
		}
		backBtn.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
         // Returning false leaves the click to default handling, which toggles the checkbox and
         // calls onPreferenceChange.
         return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	if (preference == wifiPref) {
    		// Any value that is not Boolean true counts as off, including null.
    		if (newValue == null || !(newValue instanceof Boolean) || !((Boolean)newValue)) {
    			PrefsManager.getInstance().setWifiSetDialog(true);
    		}
    	}else if (preference == hostPref) {
    		// Only switching host on asks for confirmation; switching it off needs no prompt.
    		if (newValue != null && newValue instanceof Boolean && ((Boolean)newValue)) {
    			// The change is accepted at once below, so host is saved as checked while the
    			// dialog is open; a cancel result unchecks it afterwards.
    			startActivityForResult((new Intent(getApplicationContext(),DmConnotifyActivity.class)), CON_NOTIFY_FLAG);
    		}
    		
    	}
    	return true;//here return true prepare for allow save state
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode){
    	case CON_NOTIFY_FLAG:
    		// 11 keeps the checkbox checked and 12 clears it; any other code leaves it as the
    		// change set it.
    		if(resultCode==CON_NOTIFY_FLAG_ONE){
    			hostPref.setChecked(true);
    		}else if(resultCode==CON_NOTIFY_FLAG_TWO){
    			hostPref.setChecked(false);
    		}
    		break;
    	}
      
    }

}
