/*
 * Shows the settings screen: the activity loads SettingsFragment into fragmentFrame and gives its
 * toolbar a navigation action that closes the screen. The fragment fills summaries from stored
 * values, listens for preference changes only while resumed, and when a reminder time changes it
 * copies the new time into PrefsHelper and reschedules the notification alarms.
 */
package com.miberel.almatsurat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.miberel.almatsurat.notification.NotificationReceiver;
import com.miberel.almatsurat.util.PrefsHelper;
import com.miberel.almatsurat.util.TimePreference;

public class SettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getFragmentManager().beginTransaction().replace(R.id.fragmentFrame, new SettingsFragment()).commit();
        setupToolbar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
        private PrefsHelper prefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.setting_screen);

            ListPreference listPreference = (ListPreference) findPreference("selectUkuranFontArab");
            // The summary is set to 30 only when no value is stored; otherwise it comes from the
            // preference XML.
            if(listPreference.getValue() == null) listPreference.setSummary("30");

            //set summary TimePreference
            prefs = PrefsHelper.getInstance(getActivity().getApplicationContext());
            TimePreference pagiPreference = (TimePreference) findPreference("alarmPagi");
            TimePreference sorepreference= (TimePreference) findPreference("alarmPetang");
            // Summaries show the times PrefsHelper holds, falling back to 05:30 and 17:30 when
            // none is saved.
            pagiPreference.setSummary(prefs.getString("alarmPagi", "05:30"));
            sorepreference.setSummary(prefs.getString("alarmPetang", "17:30"));
        }

        @Override
        public void onPause() {
            // Unregistering here and registering in onResume limits callbacks to while the
            // fragment is resumed and keeps the listener from outliving it.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference preference = findPreference(key);

            if (preference instanceof EditTextPreference) {
                EditTextPreference etp = (EditTextPreference) preference;
                preference.setSummary(etp.getText());
            }else if(preference instanceof TimePreference){
                TimePreference tp = (TimePreference) preference;
                tp.setSummary(sharedPreferences.getString(key, "00:00"));

                prefs = PrefsHelper.getInstance(getActivity().getApplicationContext());
                TimePreference pagiPreference = (TimePreference) findPreference("alarmPagi");
                TimePreference sorepreference= (TimePreference) findPreference("alarmPetang");

                if(tp == pagiPreference){
                    prefs.putString("alarmPagi", sharedPreferences.getString(key, "05:50"));
                } else if( tp == sorepreference ){
                    prefs.putString("alarmPetang", sharedPreferences.getString(key, "17:30"));
                }
                NotificationReceiver receiver = new NotificationReceiver();
                receiver.scheduleAlarms(getActivity().getApplicationContext());
            }
        }
    }

    /**
     * The toolbar's navigation icon finishes the activity, as the back button does.
     */
    public void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pengaturan");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
