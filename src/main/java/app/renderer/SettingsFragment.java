/*
 * Builds the wallpaper's settings screen from an XML resource and tailors it to the device. It
 * ties the vibrate-on-shake checkbox to the shake checkbox and trims the sensor-type list to
 * choices the hardware supports. It keeps each list's summary showing its selected entry, and the
 * rate item opens its intent and logs an analytics event. Everything is wired in
 * onCreatePreferences, and the preference keys used there must exist in the XML or the casts and
 * calls fail.
 */
package app.renderer;

import alpha.scorpion3d.livewallpaper.R;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat
{
    private FirebaseAnalytics analytics;

    /**
     * Sets the summary to the display text of the new value. The value must be one of the list's
     * entry values, because its index picks the entry. Returning true lets the change be saved.
     */
    public class SummaryUpdater implements Preference.OnPreferenceChangeListener
    {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue)
      {
        ListPreference lp = (ListPreference) preference;

        int newValueIndex = lp.findIndexOfValue(newValue.toString());

        lp.setSummary(lp.getEntries()[newValueIndex]);

        return true;
      }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      this.addPreferencesFromResource(R.xml.preference_screen);


      CheckBoxPreference checkboxVibrateOnShake = (CheckBoxPreference) findPreference("checkbox_vibrate_on_shake");
      CheckBoxPreference checkboxEnableShake = (CheckBoxPreference) findPreference("checkbox_enable_shake");

      // Vibrate-on-shake is disabled whenever the shake checkbox is unchecked.
      checkboxVibrateOnShake.setDependency(checkboxEnableShake.getKey());

      ListPreference listCamera = (ListPreference) findPreference("list_camera");
      SummaryUpdater cameraSummaryUpdater = new SummaryUpdater();
      // Calling the listener directly with the stored value fills the summary before any change
      // happens.
      cameraSummaryUpdater.onPreferenceChange(listCamera, listCamera.getValue());
      listCamera.setOnPreferenceChangeListener(cameraSummaryUpdater);

      ListPreference listSensorType = (ListPreference) findPreference("list_sensor_type");
      SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

      ArrayList<CharSequence> sensorTypeEntries      = new ArrayList<>();
      ArrayList<CharSequence> sensorTypeEntryValues  = new ArrayList<>();

      // Value 0 is added first and is the default. Value 4 is added, and becomes the default, only
      // when a gyroscope exists.
      sensorTypeEntries.add(listSensorType.getEntries()[listSensorType.findIndexOfValue(String.valueOf(0))]);
      sensorTypeEntryValues.add(listSensorType.getEntryValues()[listSensorType.findIndexOfValue(String.valueOf(0))]);
      String defaultValue = String.valueOf(0);

      if (sensorManager != null)
      {
        SensorSupport sensors = new SensorSupport(sensorManager);
        boolean hasGyroscope = sensors.isGyroscopeAvailable();

        if (hasGyroscope)
        {
          int sensorTypeIndex = listSensorType.findIndexOfValue(String.valueOf(4));
          sensorTypeEntries.add(listSensorType.getEntries()[sensorTypeIndex]);
          sensorTypeEntryValues.add(listSensorType.getEntryValues()[sensorTypeIndex]);
          defaultValue = String.valueOf(4);
        }
      }

      listSensorType.setEntries(sensorTypeEntries.toArray(new CharSequence[sensorTypeEntries.size()]));
      listSensorType.setEntryValues(sensorTypeEntryValues.toArray(new CharSequence[sensorTypeEntryValues.size()]));
      listSensorType.setDefaultValue(defaultValue);

      // A stored value that is no longer offered, such as 4 saved on a device without a gyroscope,
      // is replaced by the default. This lets the summary lookup below find an index.
      if (!sensorTypeEntryValues.contains(listSensorType.getValue()))
      {
        listSensorType.setValue(defaultValue);
      }

      SummaryUpdater sensorTypeSummaryUpdater = new SummaryUpdater();
      sensorTypeSummaryUpdater.onPreferenceChange(listSensorType, listSensorType.getValue());
      listSensorType.setOnPreferenceChangeListener(sensorTypeSummaryUpdater);

      ListPreference listOnTouchScorpion = (ListPreference) findPreference("list_on_touch_scorpion");
      SummaryUpdater onTouchSummaryUpdater = new SummaryUpdater();
      onTouchSummaryUpdater.onPreferenceChange(listOnTouchScorpion, listOnTouchScorpion.getValue());
      listOnTouchScorpion.setOnPreferenceChangeListener(onTouchSummaryUpdater);

      analytics = FirebaseAnalytics.getInstance(getActivity());

      // The rate item starts the intent the preference carries and logs onClickRate tagged
      // PrefsFragment; returning true marks the click handled.
      PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("intent_rate");
      preferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
          startActivity(preference.getIntent());
          Bundle bundle = new Bundle();
          bundle.putString("tag", "PrefsFragment");
          analytics.logEvent("onClickRate", bundle);

          return true;
        }
      });
    }
}
