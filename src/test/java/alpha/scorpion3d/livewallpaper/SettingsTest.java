/*
 * Robolectric tests of the settings screen. They cover list rows whose summaries follow the chosen
 * entry, the vibrate option enabled only with shake, the rate row and up arrow, and a tilt-sensor
 * list built from the sensors present. Each lookup opens a fresh SettingsActivity, so a change to
 * stored preferences or sensors shows on the next open.
 */
package alpha.scorpion3d.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import app.renderer.AndroidUtils;
import app.renderer.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SettingsTest {
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
    }

    private <T extends Preference> T open(String key) {
        settings = AppTestSupport.open(SettingsActivity.class);
        // Launches a new SettingsActivity on each call and keeps it in the field that row and
        // choose search.
        return ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.prefFragment)).findPreference(key);
    }

    private View row(String title) {
        View v = AppTestSupport.findByText(settings, title);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Picks the list's entry at the index as a user does: the row opens the list dialog, a tap picks. */
    private void choose(String title, int index) {
        row(title).performClick();
        AppTestSupport.idle();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView();
        list.performItemClick(list, index, index);
        AppTestSupport.idle();
    }

    @Test
    public void listsShakeDependencyRateRowAndUpArrow() {
        // Stored before the screen opens, so the camera row starts on value "2", which is shown as
        // "Gizmo".
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("list_camera", "2").commit();
        Preference vibrate = open("checkbox_vibrate_on_shake");
        assertNotNull(row("Gizmo"));
        assertNotNull(row("Interact (die)"));
        choose("Camera", 4);
        choose("When a scorpion is touched", 2);
        assertNotNull(row("Top"));
        assertNotNull(row("Both"));
        // The fifth entry, at index 4, stores "4".
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("list_camera", null));

        // The vibrate option depends on shake, which starts off here, so vibrate starts disabled.
        assertFalse(vibrate.isEnabled());
        row("Shake").performClick();
        assertTrue(vibrate.isEnabled());

        row("Rate this wallpaper").performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.rate_url_free)), rate.getData());

        // The first ImageButton in the toolbar is the up arrow, and clicking it finishes the
        // activity.
        AndroidUtils.findChildrenOfType(settings.findViewById(R.id.my_toolbar), ImageButton.class).get(0).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void sensorListOffersGyroscopeOnlyWhereThereIsOne() {
        ListPreference sensor = open("list_sensor_type");
        // With no gyroscope registered, only Default is offered.
        assertArrayEquals(new CharSequence[] {"Default"}, sensor.getEntries());
        assertNotNull(row("Default"));

        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        SensorManager sensors = (SensorManager) AppTestSupport.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gyroscope);
        // Clearing the stored values lets the default apply, which is "4" once a gyroscope exists.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().clear().commit();
        sensor = open("list_sensor_type");
        assertArrayEquals(new CharSequence[] {"Default", "Gyroscope"}, sensor.getEntries());
        assertEquals("4", sensor.getValue());
        assertNotNull(row("Gyroscope"));
        choose("Tilt sensor", 0);
        assertNotNull(row("Default"));
        // This stores the gyroscope entry for the case below.
        choose("Tilt sensor", 1);

        // The gyroscope stored on a device that has none gives way to the default.
        shadowOf(sensors).removeSensor(gyroscope);
        sensor = open("list_sensor_type");
        // The stored gyroscope value is replaced with "0" when the screen opens on a device that
        // has no gyroscope.
        assertEquals("0", sensor.getValue());
        assertNotNull(row("Default"));
    }
}
